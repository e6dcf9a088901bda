/*
 * Stores drill arguments from setArgs, then performDrill either opens the object itself through
 * goTo or builds a nested navigator URL for a child and waits for it to open.
 */
package oracle.dbtools.raptor.controls.grid;

import java.net.URL;

import oracle.dbtools.parser.plsql.Item;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.oviewer.base.NavSelectionListener;

public class DefaultDrillLink extends Item implements IDrillLink {
	protected String _conn;

	@Override
	public void performDrill() {
		if(null==childType){
			goTo(_conn);
		}else{
			drillToChild();
		}
	}

	private void drillToChild() {
		// Builds the URL inside out: connection, owner and object type first, then object name,
		// then child type, then child name.
		URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getEnclosedTypeURL(DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", _conn , null, owner, objType), objName), childType ), childName);
		NavSelectionListener.getInstance().waitOnOpen(url, 0, 0);		
	}

	@Override
	public void setConnName(String connName) {
		this._conn=connName;
	}

	@Override
	public void setArgs(String[] args) {
		owner = args[0];
		objType = args[1];
		objName = args[2];
		childType = null;
		// child type and name
		if (args.length == 6 ){
			childType = args[3];
			childName = args[4];
		}
		// Seven arguments carry a line and column instead of a child; parseInt throws on
		// non-numeric text.
		if (args.length == 7 ){
			// line and column
			this.line=Integer.parseInt(args[3].trim());
			this.col=Integer.parseInt(args[4].trim());
		}		
		if (args.length == 8 ){
			childType = args[3];
			childName = args[4];
		}
	}

	private String childType;
	private String childName;
}
