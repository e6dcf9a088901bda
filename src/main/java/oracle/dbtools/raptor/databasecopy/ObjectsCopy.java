/*
 * Moves data for a set of objects given as a String-to-Boolean map passed to CopyAPI. When
 * truncation is on, destination constraints are disabled and tables truncated first. Data then
 * moves in object mode, post-data DDL runs without a filter, and constraints are re-enabled.
 */
package oracle.dbtools.raptor.databasecopy;

import java.util.HashMap;

import oracle.dbtools.raptor.extract.models.ExtractListModel;

public class ObjectsCopy extends CopyAPI {
	
	public ObjectsCopy(HashMap<String, Boolean> objectsMap) {
		super(objectsMap);
	}
	
	@Override
	public void databaseCopyData() {    
		if (isTruncateData()) {
			getExtractListAndExecuteDDL(ExtractListModel.TYPE_DISABLE_CONSTRAINTS, ExtractListModel.OPT_EXISTS_DEST, getDestinationConn()); 
			getExtractListAndExecuteDDL(ExtractListModel.TYPE_TRUNCATE, ExtractListModel.OPT_EXISTS_DEST, getDestinationConn());              
		}		
		getExtractListAndCopyData(ExtractListModel.TYPE_DATA, getSourceConn(), getDestinationConn(), OBJECTS_DATACOPY);
		getExtractListAndExecuteDDL(ExtractListModel.TYPE_CREATE_POST_DATA, 0, getDestinationConn());        
		if (isTruncateData()) {
			getExtractListAndExecuteDDL(ExtractListModel.TYPE_ENABLE_CONSTRAINTS, ExtractListModel.OPT_EXISTS_DEST, getDestinationConn());                   
		}
	}

}
