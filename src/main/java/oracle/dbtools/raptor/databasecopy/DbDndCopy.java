/*
 * Runs a database copy of objects or schema folders that were dragged onto a target connection.
 * Callers first set the dragged extract objects, the target connection name and the copy options.
 * They then call setDbDndCopy(), which builds an ExtractListModel, fixes its DDL and data formats,
 * logs the choices and starts the copy through the inherited dialog. The overridden
 * startDatabaseCopy may switch the destination session's current schema before the DDL and data
 * passes, and endDatabaseCopy switches it back. The shared isSessionAltered flag allows only one
 * schema switch per run.
 */
package oracle.dbtools.raptor.databasecopy;

import java.net.URL;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.ddl.DDLTypes;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.extract.models.ExtractDataFormat;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.extract.models.ExtractScript;
import oracle.dbtools.raptor.databasecopy.wizard.CopyWizArb;
import oracle.dbtools.raptor.dialogs.databasecopy.DatabaseCopyArb;
import oracle.dbtools.raptor.export.data.DataMover;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.MnemonicUtil;
import oracle.javatools.db.DBException;

/**
 * Copy from DnD.  Schema folder and replace information are already set 
 *
 */
public class DbDndCopy extends CopyAPI {
	/**
	 * Objects the user dropped. Both setExtractListModel and the logging loop in setDbDndCopy read
	 * this list, so it must be set through setExtractObjectList before either setDbDndCopy call.
	 */
	private List<ExtractObject> m_EOList ;
	
	/**
	 * Builds a fresh model and destination connection, then runs the full setup.
	 * setTargetConnection and setExtractObjectList must be called first.
	 */
	public void setDbDndCopy() {
		setExtractListModel();
		setDbDndCopy(m_listModel);
	}
	
	public void setDbDndCopy(ExtractListModel listModel) {
		openLog();
		initELogger(); 
		eLog(CopyPanelArb.getString("OPTION") +" "+ CopyPanelArb.getString("DND_COPY"));
        // The model must be stored before setDDLFormat, because that method writes its DDL format
        // into m_listModel.
        m_listModel = listModel;
		setDDLFormat();
		setDataFormat();
       
        // user wants only these objects, so let's extract all of them
		DDLTypes ddltypes = m_listModel.getDDLTypes();
		// Replaces the DDL types, then forces constraints and referential constraints on.
		ddltypes.setTypes(m_listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS, new int[] { ExtractListModel.OPT_PRESELECTED }));
		ddltypes.setShowConstraint(true);
		ddltypes.setShowRefConstraint(true);		
		m_listModel.setDDLTypes(ddltypes);
		
		// Add selected object through DragAndDrop to m_listModel and log them
		log(CopyPanelArb.getString("DRAGGED"));
		// Every object gets the same shared model. The source connection name is set again on each
		// pass, so when objects come from several connections the model keeps the name from the
		// last one, and that is the name the source log line below shows.
		for (ExtractObject extractobject : getExtractObjectList()) {
			BasicDBObject dbObject = extractobject.getDBObject();
			// An object with a name logs as connection.schema.type.name: a TABLE EMP in SCOTT on a
			// connection displayed as dev gives dev.SCOTT.TABLE.EMP. A folder drop has no object
			// name, so it logs the folder type followed by the FOLDER label.
			String sObjectName = (dbObject.getObjectName() != null && !dbObject.getObjectName().isEmpty()) ? 
			        Connections.getDisplayName(dbObject.getConnectionName())+"."
					+dbObject.getSchemaName()+"."
					+dbObject.getObjectType()+"."
					+dbObject.getObjectName()	
					: Connections.getDisplayName(dbObject.getConnectionName())+"."
					+dbObject.getSchemaName()+"."
					+dbObject.getObjectFolderType()+" "+CopyPanelArb.getString("FOLDER");	

			log(sObjectName);
			m_listModel.setSourceConnName(extractobject.getSourceConnName());
			m_listModel.setDestConnName(getTargetConnection());
			// Copying into a schema folder limits the model to the single destination schema.
			if (getCopyToSchemaFolder()) { 
				String[] schemaName = { getDestinationSchemaName() };
				m_listModel.setSchemas(schemaName);
			}
			extractobject.setListModel(m_listModel);
		}
			
		String sSelectedSource = CopyPanelArb.getString("SELECTED_SOURCE")+" "+Connections.getDisplayName(m_listModel.getSourceConnName());
		log(sSelectedSource);		

		eLog(sSelectedSource);
		String sTargetSchema;
		// With no destination schema, the target line shows only the connection display name.
		if (getDestinationSchemaName() == null) 
			sTargetSchema = CopyPanelArb.getString("DROP_TARGET")+" "+Connections.getDisplayName(getTargetConnection());
		else
			sTargetSchema = CopyPanelArb.getString("DROP_TARGET")+" "+Connections.getDisplayName(getTargetConnection())+"."+getDestinationSchemaName();
		log(sTargetSchema);
		eLog(sTargetSchema);

		log(MnemonicUtil.extractLabelTextWithoutMnemonic(CopyWizArb.getString("COPY_DDL_OPTION"))+": "
				+((isCopyDDL()) ? CopyPanelArb.getString("YES") : CopyPanelArb.getString("NO")));
		if (isCopyDDL()) {
			log(((isReplaceDest()) ? CopyPanelArb.getString("REPLACE") : CopyPanelArb.getString("DO_NOT_REPLACE"))+" "+CopyPanelArb.getString("EXISTING_OBJECTS"));
		}
		log(MnemonicUtil.extractLabelTextWithoutMnemonic(CopyWizArb.getString("COPY_DATA_OPTION"))+": "
				+((isCopyData()) ? CopyPanelArb.getString("YES") : CopyPanelArb.getString("NO")));
		// The handling of existing objects is logged only when they are not being replaced. The
		// label starts as skip, append overrides skip, and truncate overrides append when both are
		// set.
		if (isCopyData() && !isReplaceDest()){
			String sSkipNoDDL = CopyPanelArb.getString("SKIP_DATA");
			if (isAppendDest())
				sSkipNoDDL = CopyPanelArb.getString("APPEND");					
			if (isTruncateData())		
				sSkipNoDDL = CopyPanelArb.getString("TRUNCATE");
			log(sSkipNoDDL+" "+CopyPanelArb.getString("EXISTING_OBJECTS"));
		}
		ExtractDataFormat dataFormat = m_listModel.getDataFormat();
		// The truncate choice is stored in the model's data format so the data extract sees it.
		dataFormat.isTruncate( isTruncateData());   
		m_listModel.setDataFormat(dataFormat);   
		isReconcileTypesAndObjects(false);
		// Reset so that alterSessionSetCurrentSchema runs again for this copy.
		isSessionAltered = false;
		startDatabaseCopyWithDialog();
	}
	
	/**
	 * The model starts with the dragged objects as its selection. If the target connection name
	 * cannot be resolved, the method throws IllegalStateException.
	 */
	public void setExtractListModel() {
		m_listModel = new ExtractListModel();
		m_listModel.setSelectedExtractObjects(getExtractObjectList());  
		try 
		{
			setDestinationConn(Connections.getInstance().getConnection(getTargetConnection()));
		} 
		catch (DBException e) 
		{	
			// A lookup failure is logged and stops the copy.
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			throw new IllegalStateException(e);
		}   
	}

	@Override
	protected void setDDLFormat() {
		// Builds the format for all extracted DDL. Segment, partitioning, tablespace and schema
		// clauses are off, while constraints, referential constraints, cascade and drop are on.
		// Extraction itself is enabled only when DDL copying is chosen.
		DDLFormat ddlformat = new DDLFormat();
		ddlformat.setPretty(false);
		// Both branches below overwrite this. A schema-folder target keeps other-schema on and
		// does not ignore schema names, and any other target turns other-schema off.
		ddlformat.setUseOtherSchema(true); 
		if (getCopyToSchemaFolder()) {
			ddlformat.setUseOtherSchema(true); 
			ddlformat.setIgnoreSchema(false);   
		} 
		else {
			ddlformat.setUseOtherSchema(false);     
		}
		
		ddlformat.setSegments(false);
		ddlformat.setPartitioning(false);
		ddlformat.setTablespace(false);
		ddlformat.setSchema(false);
		ddlformat.setConstraint(true);
		ddlformat.setRefConstraint(true);
		ddlformat.setCascade(true);
		ddlformat.setDrop(true);
		ddlformat.setAlter(false);
		
		ddlformat.isExtractEnabled(isCopyDDL()); 
		m_listModel.setDDLFormat(ddlformat);
	}

	@Override
	protected void startDatabaseCopy() {
		// When copying into a schema folder, the destination session's current schema is switched
		// before any DDL or data runs, so unqualified names resolve to that schema.
		alterSessionSetCurrentSchema(getDestinationConn());
		// A DDL-only copy takes its own inherited path. Otherwise DDL runs first, and data follows
		// unless the DDL pass cancelled the copy.
		if (isCopyDDL() && !isCopyData()) {
			databaseCopyDDLOnly();
		} else {
			if (isCopyDDL()) {
				databaseCopyDDL();
			}
			if (isCopyData() && !m_cancel) {
				databaseCopyData();
			}
		}
	}	
	
	@Override
	protected void endDatabaseCopy() {
		// Restores the current schema to the destination connection's user.
		resetSessionSetCurrentSchema(getDestinationConn());
	}	
		
	public void setTargetConnection(String destinationConName) { 
		m_destinationConnName = destinationConName; 
	}	
	
	public String getTargetConnection() { 
		return m_destinationConnName; 
	}	

	public List<ExtractObject> getExtractObjectList() {
		return m_EOList;
	}         

	public void setExtractObjectList(List<ExtractObject> m_EOList) {
		this.m_EOList = m_EOList;
	}		
	
	@Override
	public void databaseCopyData() {    
		// Truncation runs its two passes before the data move only when the destination is not
		// being replaced.
		if (!isReplaceDest() && isTruncateData()) {
			// Constraints are disabled before truncation and are turned back on at the end of this
			// method when truncation is on.
			getExtractListAndExecuteDDL(ExtractListModel.TYPE_DISABLE_CONSTRAINTS, ExtractListModel.OPT_EXISTS_DEST, getDestinationConn()); 
			getExtractListAndExecuteDDL(ExtractListModel.TYPE_TRUNCATE, ExtractListModel.OPT_EXISTS_DEST, getDestinationConn());              
		}
		// Only tables that exist at the source and have data selected are moved.
		getExtractListAndCopyData(ExtractListModel.TYPE_DATA, getDestinationConn());
		if (isCopyDDL()) {
            // The post-data list runs after the data move. It is filtered unless replacing, in
            // which case 0 means no filter.
            if (!isReplaceDest()) {                                               
    			getExtractListAndExecuteDDL(ExtractListModel.TYPE_CREATE_POST_DATA, ExtractListModel.OPT_EXISTS_SOURCE_ONLY, getDestinationConn());      
            } 
            else {                                               
    			getExtractListAndExecuteDDL(ExtractListModel.TYPE_CREATE_POST_DATA, 0, getDestinationConn());      
            } 
		}
		if (isTruncateData()) {
			// Re-enables the destination constraints after the data and post-data passes.
			getExtractListAndExecuteDDL(ExtractListModel.TYPE_ENABLE_CONSTRAINTS, ExtractListModel.OPT_EXISTS_DEST, getDestinationConn());                   
		}
	} 
	
	// Runs the DDL of each listed object; on error asks whether to go on or cancel
	@Override
	protected void getExtractListAndExecuteDDL(int i, int ddlConstraints, Connection destConn) {
		// A ddlConstraints value of 0 takes the whole list for type i. Any other value is used as
		// the single filter option.
		List list = null;        
		if (ddlConstraints == 0) {
			list = m_listModel.getList(i);
		} else {
			list = m_listModel.getList(i, new int[] {ddlConstraints});
		}
		boolean lineStarted = false;
		try {  
			boolean doDBMSoutput = false;
			for (ExtractObject extractobject : (List<ExtractObject>) list) {
				String sDDL = extractobject.getDDL(i, ExtractObject.COPY_DDL);
				// A DDL ending in set define off is skipped, with no progress or output line, when
				// the object has no script for type i.
				doDBMSoutput = (sDDL != null && sDDL.endsWith("set define off;")) ? true : false;
				ExtractScript script = extractobject.getScript(i);
				checkCancelled();
				if (!(doDBMSoutput && script == null)) {				
					// The progress text names the pass. Other list types do not update the
					// progress text.
					if (i == ExtractListModel.TYPE_CREATE_PRE_DATA) {
						setProg(DatabaseCopyArb.getString("CREATING_OBJ")+" "+extractobject.getDBObject().getObjectName());
					} 
					else if (i == ExtractListModel.TYPE_CREATE_POST_DATA) {
						setProg(DatabaseCopyArb.getString("CREATING_SUPPORTING_OBJ")+" "+extractobject.getDBObject().getObjectName());
					}
					else if (i == ExtractListModel.TYPE_DROP) {
						setProg(DatabaseCopyArb.getString("DROP_OBJ")+" "+extractobject.getDBObject().getObjectName());
					}
					try {
						// For pre-data creation, the before-create script, the DDL and the
						// after-create script run in that order, and an output line is started
						// before they run.
						if (i == ExtractListModel.TYPE_CREATE_PRE_DATA && script != null) { 
							if (!lineStarted) {
								lineStart();
								lineStarted = true;
							}
							getExecutionScript(extractobject, ExtractScript.EXEC_BEFORE_CREATE);
						}
						
						if (sDDL != null && !sDDL.isEmpty()) {												
							lineStart();							
							lineStarted = true;
							executeSql(sDDL, destConn);
						}
						if (i == ExtractListModel.TYPE_CREATE_PRE_DATA && script != null) { 
							if (!lineStarted) {
								lineStart();
								lineStarted = true;
							}
							getExecutionScript(extractobject, ExtractScript.EXEC_AFTER_CREATE);
						}
					} catch (Exception e) {
						// Only the first error prompts. Rollback stops the copy. Any other choice
						// sets m_ignoreAllErrors, and later errors pass silently because this
						// method never clears it.
						if (!m_ignoreAllErrors) {
							DatabaseCopyException dce = new DatabaseCopyException();
							int choice = 0;
							try {
								choice = dce.askContinueOnError(CopyPanelArb.getString("DBCOPY_PROGRESS_CONTINUE"));
								if (choice == DatabaseCopyException.CONFIRM_ROLLBACK) {
									cancel();   
								} else {
									m_ignoreAllErrors = true;
								}
							} catch (Throwable e1) {
								Logger.getLogger(getClass().getName()).log(Level.WARNING, e1.getStackTrace()[0].toString(), e1);
							}
						}
					}
					
					// Closes the line only if something ran, then resets the flag for the next
					// object.
					if (lineStarted) {
						lineEnd();
					}
					lineStarted = false;
				}
			} 
		}catch (Exception ex) {
			// An exception raised outside the per-object handler ends the whole pass and is only
			// logged.
			Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
		}
	}	
	
	/*
	 * Moves the data of the selected tables from their source connection to destinationConnection
	 */		
	private void getExtractListAndCopyData(int i, Connection destinationConnection) {
		// Only objects that exist at the source are considered.
		List list = m_listModel.getList(i, new int[] {ExtractListModel.OPT_EXISTS_SOURCE});     
		BasicDBObject dbObject = null;
		try {  
			for (ExtractObject extractObject : (List<ExtractObject>) list) {
				dbObject = extractObject.getDBObject();
				// Without DDL copying, a table missing at the destination cannot be loaded, so it
				// is written to both logs and skipped.
				if (!extractObject.isExistsDest() && !isCopyDDL()) { //object does not exist and Copy DDL is false
					log(DatabaseCopyArb.format("OBJECT_NOT_EXISTS", dbObject.getObjectName()));
					eLog(DatabaseCopyArb.format("OBJECT_NOT_EXISTS", dbObject.getObjectName()));
				}
				else if (extractObject.isSelectedData() && dbObject.getObjectType().equals("TABLE")) {
					checkCancelled();
					lineStart();
					String whereClause = extractObject.getFinalWhere();                							
					// Each table reads from its own source connection, so objects dragged from
					// different connections each load from where they came from.
					DataMover dataMover = new DataMover(Connections.getInstance().getConnection(extractObject.getSourceConnName()), destinationConnection);
					dataMover.setLogFile(m_out);
					setProg(DatabaseCopyArb.getString("MOVING_DATA")+" "+dbObject.getObjectName());
					log(CopyPanelArb.getString("MOVING_DATA_MESSAGE")+ dbObject.getObjectName());
					// The before-load and after-load scripts wrap the move only for the data list
					// type.
					if (i==ExtractListModel.TYPE_DATA) {
						getExecutionScript(extractObject,ExtractScript.EXEC_BEFORE_LOAD);
					}
					// A failed move cancels the copy and returns. Later tables are not moved, and
					// the after-load script and lineEnd for this table do not run.
					boolean moveTable = dataMover.move(dbObject, whereClause, 0,true); 
					
					if (moveTable == false) {
						cancel();
						checkCancelled(); 
						return;
					}	
					if (i==ExtractListModel.TYPE_DATA) {
						getExecutionScript(extractObject,ExtractScript.EXEC_AFTER_LOAD);
					}	
					lineEnd();
				}
			}
		}catch (Exception e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
	}		

    private void getExecutionScript(ExtractObject extractobject,int executionType) {
    	// If there is no script of the given type, nothing runs. Script failures are logged and
    	// not rethrown.
    	ExtractScript script = extractobject.getScript(executionType);
    	if (script != null) {
    		try {
    			String objectType = "INITIAL";
    			if (extractobject.getType() == ExtractObject.TYPE_DBO) {
    				objectType = extractobject.getDBObject().getObjectName();
    			} else if (executionType != ExtractScript.EXEC_INITIAL) {
    				objectType = "FINAL";   
    			}
    			executeSqlScript(script.getUrl());
    		}catch (Exception e) {
    			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
    		}   
    	}
    }    
    
	private boolean alterSessionSetCurrentSchema(Connection conn) {
		try {
			// Runs at most once per copy, and only for schema-folder targets. The schema name
			// passes through DBUtil.addDoubleQuote before it goes into the statement. Failures are
			// logged, and the method still returns true.
			if (!isSessionAltered && getCopyToSchemaFolder()) {               				
				String sqlAlterSessionSetCurrentSchema = "ALTER SESSION SET CURRENT_SCHEMA = "+
						(DBUtil.addDoubleQuote(getDestinationSchemaName()))+";";
				executeSql(sqlAlterSessionSetCurrentSchema, conn);	
				isSessionAltered = true;
			}
		}catch (Exception e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}  
		return true;
	}  
	
	private boolean resetSessionSetCurrentSchema(Connection conn) {
		try {
			// Only undoes a switch made by alterSessionSetCurrentSchema, making the destination
			// connection's login user the current schema again.
			if (isSessionAltered && getCopyToSchemaFolder()) {               				
				String sqlAlterSessionSetCurrentSchema = "ALTER SESSION SET CURRENT_SCHEMA = "+
						(DBUtil.addDoubleQuote(Connections.getInstance().getDatabase(m_destinationConnName).getUserName()))+";";
				executeSql(sqlAlterSessionSetCurrentSchema, conn);
				isSessionAltered = true;
			}
		}catch (Exception e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		return true;
	}

    private void executeSqlScript(URL scriptUrl) 
    {
        ScriptExecutor worker;
        // Scripts run against the destination connection.
        worker = new ScriptExecutor(scriptUrl, getDestinationConn());        
    	try {
			log (getTerm()+MessageFormat.format(CopyPanelArb.getString("SQLEXECUTION_STARTED"),scriptUrl.getFile()));
            ScriptRunnerContext toStop = new ScriptRunnerContext();
            toStop.setSqlError(4);                        
            ScriptExecutor.enableDbmsOutput( getDestinationConn(), 20000); 
        	worker.setScriptRunnerContext(toStop);
			worker.run();
			log (getTerm()+CopyPanelArb.getString("SQLEXECUTION_SUCCESSFULL"));
    	} catch (Exception e) {
    		log (getTerm()+CopyPanelArb.getString("SQLEXECUTION_FAILED"));
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			// The finally block still writes the end line after this return.
			return;    
		} finally {
			log (getTerm()+MessageFormat.format(CopyPanelArb.getString("SQLEXECUTION_ENDEDED"),scriptUrl.getFile())+getTerm());   
		}
    }

	public boolean getCopyToSchemaFolder() {
		return isCopyToSchemaFolder;
	}

	public void setCopyToSchemaFolder(boolean isCopyToSchemaFolder) {
		this.isCopyToSchemaFolder = isCopyToSchemaFolder;
	}
	/**
	 * Drives the DDL format, the schema filter in the model and the session schema switch.
	 */
	private boolean isCopyToSchemaFolder = false;
	/**
	 * True once the current schema has been switched for this copy. setDbDndCopy resets it to
	 * false.
	 */
	private boolean isSessionAltered = false;
}
