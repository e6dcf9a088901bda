package oracle.dbtools.raptor.databasecopy;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.dialogs.databasecopy.DatabaseCopyArb;

public class TablespaceCopy extends CopyAPI {

	public TablespaceCopy(HashMap<String, Boolean> tablespaceMap) {
		super(tablespaceMap);
	}
	
	@Override
	public void setDDLFormat() {
		DDLFormat ddlformat = new DDLFormat();
		ddlformat.setPretty(false);
		ddlformat.setSchema(true);
		ddlformat.setConstraint(true);
		ddlformat.setRefConstraint(true);
		ddlformat.setCascade(true);
		ddlformat.setDrop(true);
		ddlformat.setAlter(false);

		ddlformat.setSegments(false);
		ddlformat.setPartitioning(false);
		ddlformat.setTablespace(false);  

		ddlformat.isExtractEnabled(isCopyDDL());   
		getExtractListModel().setDDLFormat(ddlformat);
		isMaintainSchemas(true);    //maintain schema for tablespaces
	}

	@Override  
	public void databaseCopyData() {    
		if (isTruncateData()) {
			getExtractListAndExecuteDDL(ExtractListModel.TYPE_DISABLE_CONSTRAINTS, ExtractListModel.OPT_EXISTS_DEST, getDestinationConn()); 
			getExtractListAndExecuteDDL(ExtractListModel.TYPE_TRUNCATE, ExtractListModel.OPT_EXISTS_DEST, getDestinationConn());              
		}
		getExtractListAndCopyData(ExtractListModel.TYPE_DATA, getSourceConn(), getDestinationConn(), MAINTAIN_SCHEMAS_DATACOPY);
		getExtractListAndExecuteDDL(ExtractListModel.TYPE_CREATE_POST_DATA, 0, getDestinationConn());        
		if (isTruncateData()) {
			getExtractListAndExecuteDDL(ExtractListModel.TYPE_ENABLE_CONSTRAINTS, ExtractListModel.OPT_EXISTS_DEST, getDestinationConn());                   
		}
	}

	//Run DDLs with the destination tablespace appended.
	@Override
	protected void getExtractListAndExecuteDDL(int i, int ddlConstraints, Connection destConn) {
		List list = null;        
		ExtractObject extractobject = null;
		StringBuffer buffer = null;
		if (ddlConstraints == 0) {
			list = getExtractListModel().getList(i);
		} else {
			list = getExtractListModel().getList(i, new int[] {ddlConstraints});
		}
		// One progress line covers the whole list, not each object.
		lineStart();
		try {  
			// Any exception ends the loop and skips the later objects. A DDL that fails on the
			// destination asks, as in CopyAPI, whether to go on with the remaining objects.
			for (Iterator it = list.iterator(); it.hasNext();) {
				extractobject = (ExtractObject)it.next();
				checkCancelled();
				setProg(DatabaseCopyArb.getString("CREATING_OBJ")+" "+extractobject.getDBObject().getObjectName());
				// A null DDL throws here and ends the loop.
				buffer = new StringBuffer(extractobject.getDDL(i, ExtractObject.COPY_DDL));
				if (!executeSql(getTablespaceAppendScript(buffer, extractobject), destConn) && !m_ignoreAllErrors) {
					try {
						// Rollback cancels the copy, yes stops asking for the rest of the run.
						int choice = new DatabaseCopyException().askContinueOnError(CopyPanelArb.format("DDL_ERROR_OBJECT", extractobject.getDBObject().getObjectType(), extractobject.getDBObject().getObjectName()) + getTerm() + CopyPanelArb.getString("DBCOPY_PROGRESS_CONTINUE"));
						if (choice == DatabaseCopyException.CONFIRM_ROLLBACK) {
							cancel();
						} else if (choice == DatabaseCopyException.CONFIRM_YES) {
							m_ignoreAllErrors = true;
						}
					} catch (Throwable t) {
						Logger.getLogger(getClass().getName()).log(Level.WARNING, t.getStackTrace()[0].toString(), t);
					}
				}
			} 
		}catch (Exception ex) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);  
		}
		lineEnd();
	}  
	
	//Insert the destination tablespace clause just before the end of the CREATE TABLE or CREATE INDEX statement.
	private String getTablespaceAppendScript(StringBuffer buffer, ExtractObject extractobject) {
		int beginIndex = 0;  
		
		// Tables are changed only when the text contains CREATE TABLE. Other object types are
		// returned unchanged.
		if (extractobject.getDBObject().getObjectType().equals("TABLE") && buffer.indexOf("CREATE TABLE")!= -1) { 
			beginIndex = buffer.indexOf("CREATE TABLE"); 
			// The clause goes just before the first ';' after the statement start. With no ';' the
			// offset is negative and insert throws.
			buffer = buffer.insert(buffer.indexOf(";",beginIndex), getDestinationTablespaceString());
		}else if (extractobject.getDBObject().getObjectType().equals("INDEX")) {
			beginIndex = buffer.indexOf("CREATE INDEX"); 
			if (beginIndex == -1) {
				// Unique indexes are matched by this second search.
				beginIndex = buffer.indexOf("CREATE UNIQUE INDEX");  
			}
			// Spatial index DDL is passed through without a tablespace clause.
			if (buffer.indexOf("\"MDSYS\".\"SPATIAL_INDEX") == -1) { //ignore spatial index  
				buffer = buffer.insert(buffer.indexOf(";",beginIndex), getDestinationTablespaceString());
			}	
		}
		return buffer.toString();
	}

}
