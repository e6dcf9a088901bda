/*
 * Adds cart-diff settings to the deploy options: the destination object list, whether the
 * destination is a cart, and the source and destination names. DBDiffApi.setDeploy reads all four.
 */
package oracle.dbtools.raptor.dbdiff;

import java.util.List;

import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.export.DbCartDeployOptions;

public class DbCartDiffOptions extends DbCartDeployOptions {

	private List<ExtractObject> _DestEOList;
	private boolean _isDestCart;
	private String _sourceName;
	private String _destName;

	public List<ExtractObject> getDestExtractObjectList() {
		return _DestEOList;
	}

	public void setDestExtractObjectList(List<ExtractObject> eos) {
		_DestEOList = eos;
	}
	
	public String getSourceName() {
		return _sourceName;
	}
	
	public void setSourceName(String conName) {
		_sourceName = conName;
	}

	public String getDestName() {
		return _destName;
	}
	
	public void setDestName(String conName) {
		_destName = conName;
	}
	
	public boolean isDestCart() {
		return _isDestCart;
	}
	
	/**
	 * Setter for the cart flag, despite its getter-like name.
	 */
	public void isDestCart(boolean isCart) {
		_isDestCart = isCart;
	}
	
}
