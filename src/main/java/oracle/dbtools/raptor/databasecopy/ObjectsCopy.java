package oracle.dbtools.raptor.databasecopy;

import java.util.HashMap;

public class ObjectsCopy extends CopyAPI {
	
	public ObjectsCopy(HashMap<String, Boolean> objectsMap) {
		super(objectsMap);
	}
	
	/**
	 * Unlike the drag-and-drop copy, truncation here ignores the replace option, and list 3 always
	 * runs unfiltered.
	 */
	@Override
	public void databaseCopyData() {    
		if (isTruncateData()) {
			getExtractListAndExecuteDDL(7, 104, getDestinationConn()); 
			getExtractListAndExecuteDDL(5, 104, getDestinationConn());              
		}		
		getExtractListAndCopyData(8, getSourceConn(), getDestinationConn(), 0);
		getExtractListAndExecuteDDL(3, 0, getDestinationConn());        
		if (isTruncateData()) {
			getExtractListAndExecuteDDL(6, 104, getDestinationConn());                   
		}
	}

}
