/*
 * Holds the settings for a cart deployment: target, DDL and data formats plus the source extract
 * objects. Callers set each value and read it back unchanged, except whether data is included,
 * which is worked out from the source list on each call.
 */
package oracle.dbtools.raptor.export;

import java.util.List;

import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.ddl.TargetFormat;
import oracle.dbtools.raptor.extract.models.ExtractDataFormat;
import oracle.dbtools.raptor.extract.models.ExtractObject;

public class DbCartDeployOptions {
	private TargetFormat _targetFormat;
	private DDLFormat _ddlFormat;
	private ExtractDataFormat _dataFormat; 
	
	private List<ExtractObject> _SourceEOList;
	private List<ExtractObject> _DestEOList;

	private String _destConnName;
	private String _cartName;
	
	public TargetFormat getTargetFormat() {
		return _targetFormat;
	}
	public void setTargetFormat(TargetFormat _targetFormat) {
		this._targetFormat = _targetFormat;
	}
	
	public DDLFormat getDDLFormat() {
		return _ddlFormat;
	}
	public void setDDLFormat(DDLFormat _ddlFormat) {
		this._ddlFormat = _ddlFormat;
	}
	
	/**
	 * True as soon as any source object is flagged for data extraction. A null or empty list, or
	 * one with no flagged object, gives false.
	 */
	public boolean isIncludeData(){
		if(_SourceEOList!=null && !_SourceEOList.isEmpty()){
			for (ExtractObject eo : _SourceEOList) {
				if(eo.isExtractData()){
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	public List<ExtractObject> getSourceExtractObjectList() {
		return _SourceEOList;
	}

	/**
	 * Stores the caller's list itself, so later edits to that list change what isIncludeData
	 * returns.
	 */
	public void setSourceExtractObjectList(List<ExtractObject> list) {
		this._SourceEOList = list;
	}

	
	public ExtractDataFormat getDataFormat() {
		return _dataFormat;
	}
	public void setDataFormat(ExtractDataFormat _dataFormat) {
		this._dataFormat = _dataFormat;
	}

}
