/*
 * Copies a list of cart objects to a target connection by building an ExtractListModel, setting
 * its DDL and data formats and attaching it to every object, then starting the copy either with a
 * dialog (setDbCartCopy) or without one (setDbCartCopyHeadless). Callers must call
 * setExtractObjectList and setTargetConnection first, because setExtractListModel reads both. The
 * databaseCopyData override runs the copy passes in a fixed order: optional constraint and
 * truncate passes on objects already in the destination, a data move per selected object,
 * post-data DDL, then an optional enable-constraints pass. DDL and data steps can run scripts
 * attached to an object, through a ScriptExecutor on the destination connection. A DDL failure
 * asks the user whether to go on, and a failed data move cancels the copy.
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
 *  This class copies database objects from a Cart to a target schema 
 */
public class DbCartCopy extends CopyAPI{
    
    /**
     * Cart objects from setExtractObjectList. This same list reference becomes the model's
     * selection and is walked to give each object the shared model.
     */
    private List<ExtractObject> m_EOList;
    /**
     * Used only in the source log line of the dialog path.
     */
    private String _cartName;

    public void setCartName(String cartName){
        _cartName = cartName;
    }

    /**
     * Builds a fresh model from the current object list, then runs the dialog path with it.
     */
    public void setDbCartCopy(){
        setExtractListModel();
        setDbCartCopy(m_listModel);
    }	

    /**
     * m_listModel is assigned before setDDLFormat and setDataFormat because both write into it.
     */
    public void setDbCartCopy(ExtractListModel elm){
        openLog();//Create the Log File and initialize OutputStream m_out
        initELogger();
        eLog(CopyPanelArb.getString("OPTION")+" "+
             CopyPanelArb.getString("CART_COPY"));
		m_listModel = elm;
		setDDLFormat();		
	    setDataFormat();
	    
	    // The DDL types are the preselected objects of every type. They are read from the model,
	    // changed and stored back.
	    DDLTypes dtypes = m_listModel.getDDLTypes();
		// Constraints and referential constraints are forced on, matching setDDLFormat.
		dtypes.setTypes(m_listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS, new int[] {ExtractListModel.OPT_PRESELECTED}));
	    dtypes.setShowConstraint(true);
	    dtypes.setShowRefConstraint(true);
	    m_listModel.setDDLTypes(dtypes);
	
	    final String msg1 = CopyPanelArb.getString("SOURCE_CART")+" "+_cartName;
	    log(msg1);
	    eLog(msg1);
        log(CopyPanelArb.getString("CART_OBJS"));
			
        // Database objects are logged as connection display name, schema, type and name joined by
        // dots, for example conn1.APP.TABLE.ORDERS. An object whose name is null or empty is
        // treated as a folder and logged as connection.schema.folderType followed by the folder
        // label. Other objects are logged by URL.
        for (ExtractObject currentObj : getExtractObjectList()) {
            BasicDBObject dbObj = currentObj.getDBObject();
            if(currentObj.isTypeDBO()){
                String objName = null;
                if(dbObj != null && 
                   dbObj.getObjectName() != null && 
                   !dbObj.getObjectName().isEmpty()){
                    objName = 
                        Connections.getDisplayName(dbObj.getConnectionName()) +
                        "." + dbObj.getSchemaName() + "." + 
                        dbObj.getObjectType() + "." + dbObj.getObjectName();
                }
                else{
                    String folderType = dbObj.getObjectFolderType();
                    objName = 
                        Connections.getDisplayName(dbObj.getConnectionName()) + 
                        "." + dbObj.getSchemaName() + "." + folderType + " " +
                        CopyPanelArb.getString("FOLDER");
                }
                log(objName);
            }
            else{
                log(currentObj.getUrl().toString());
            }
            // The model is shared, so after the loop it holds the last object's source connection
            // name. The data pass opens each object's own source connection instead.
            m_listModel.setSourceConnName(currentObj.getSourceConnName());
            m_listModel.setDestConnName(getTargetConnection());
            currentObj.setListModel(m_listModel);
        }

        // The schema is appended to the destination only when one is set.
        if(getDestinationSchemaName() != null){
            final String msg2 = CopyPanelArb.getString("DEST")+" "+
                Connections.getDisplayName(getTargetConnection()) + "." + 
                getDestinationSchemaName();
            log(msg2);
            eLog(msg2);
        }
        else{
            final String msg2 = CopyPanelArb.getString("DEST")+" "+
                Connections.getDisplayName(getTargetConnection());
            log(msg2);
            eLog(msg2);
        }
        // The option label is logged without its mnemonic marker, followed by the yes or no text.
        log(MnemonicUtil.extractLabelTextWithoutMnemonic(CopyWizArb.getString("COPY_DDL_OPTION")) +": "+ (isCopyDDL()?CopyPanelArb.getString("YES"):CopyPanelArb.getString("NO")));
        if(isCopyDDL()){
            log((isReplaceDest()?CopyPanelArb.getString("REPLACE"):CopyPanelArb.getString("DO_NOT_REPLACE"))+" "+
            CopyPanelArb.getString("EXISTING_OBJECTS"));
        }
        log(MnemonicUtil.extractLabelTextWithoutMnemonic(CopyWizArb.getString("COPY_DATA_OPTION"))+": "+
        (isCopyData()?CopyPanelArb.getString("YES"):CopyPanelArb.getString("NO")));
        // The existing-object mode is logged only when not replacing. Truncate wins over append,
        // and skip is logged when neither is set.
        if(isCopyData()){
            if(!isReplaceDest()){
                final String msg2 = 
                    (isTruncateData() ? (CopyPanelArb.getString("TRUNCATE")) :
                     (isAppendDest() ? (CopyPanelArb.getString("APPEND")) :
                      (CopyPanelArb.getString("SKIP_DATA")))) + " " + 
                      CopyPanelArb.getString("EXISTING_OBJECTS");
                log(msg2);
            }
        }
        // The truncate flag is copied into the model's data format so the data pass sees the same
        // choice.
        ExtractDataFormat dataFormat = m_listModel.getDataFormat();
        dataFormat.isTruncate(isTruncateData());
        m_listModel.setDataFormat(dataFormat);
	    isReconcileTypesAndObjects(false);
        startDatabaseCopyWithDialog();
    }

    /**
     * Same model setup as the dialog path, but without opening the log, writing log lines or
     * calling isReconcileTypesAndObjects, and it starts via startDatabaseCopy.
     */
    public void setDbCartCopyHeadless(){
        
 		setExtractListModel();
        setDDLFormat();
        setDataFormat();
        
        DDLTypes dtypes = m_listModel.getDDLTypes();
		dtypes.setTypes(m_listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS, new int[] {ExtractListModel.OPT_PRESELECTED}));
	    dtypes.setShowConstraint(true);
	    dtypes.setShowRefConstraint(true);
	    m_listModel.setDDLTypes(dtypes);
        for (ExtractObject eo : getExtractObjectList()) {
            m_listModel.setSourceConnName(eo.getSourceConnName());
            m_listModel.setDestConnName(getTargetConnection());
            eo.setListModel(m_listModel);
        }
        ExtractDataFormat dataFormat = m_listModel.getDataFormat();
        dataFormat.isTruncate(isTruncateData());
        m_listModel.setDataFormat(dataFormat);
        startDatabaseCopy();
        
    }
    
    /**
     * This builds a fresh model from the current object list, so setExtractObjectList and
     * setTargetConnection must be called first. If the destination connection cannot be opened,
     * a warning is logged and an IllegalStateException is thrown.
     */
    public void setExtractListModel(){
        // A new model on each call, so any earlier model and its settings are discarded.
        m_listModel = new ExtractListModel();
        m_listModel.setSelectedExtractObjects(getExtractObjectList());
        m_listModel.setSchemas();
        try {
            // The destination connection is looked up by the stored target name. Failure is logged
            // and rethrown unchecked, so the copy never starts without a destination connection.
            setDestinationConn(Connections.getInstance().getConnection(getTargetConnection()));
        } catch (DBException e) {
             Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
             throw new IllegalStateException(e);
        }
    }        
    
    /**
     * Turns off pretty printing, schema prefixes, ALTER output, segments, partitioning and
     * tablespace clauses. Constraints, referential constraints, cascade and drop stay on.
     * m_listModel must already exist, so this runs after setExtractListModel.
     */
    @Override
    protected void setDDLFormat(){
        DDLFormat format;
        format = new DDLFormat();
        format.setPretty(false);
        format.setSchema(false);
        format.setConstraint(true);
        format.setRefConstraint(true);
        format.setCascade(true);
        format.setDrop(true);
        format.setAlter(false);
        format.setSegments(false);
        format.setPartitioning(false);
        format.setTablespace(false);
        //isExtractEnabled implies ddlExtraction=enabled
        format.isExtractEnabled(isCopyDDL());
        m_listModel.setDDLFormat(format);        
    }

    /**
     * Stores the name in the inherited field that getTargetConnection and setExtractListModel
     * read.
     */
    public void setTargetConnection(String target){
        m_destinationConnName = target;
    }
    
    public String getTargetConnection() {
        return m_destinationConnName;
    }
    
    /**
     * Returns the stored reference itself, so changes to the list are seen by the model built from
     * it.
     */
    public List<ExtractObject> getExtractObjectList() {
        return m_EOList;
    }

    public void setExtractObjectList(List<ExtractObject> eoList) {
        this.m_EOList = eoList;
    }
    
    /**
     * Keep this order. When truncating, the two destination passes run before the data copy and
     * the closing destination pass runs after it. The unfiltered post-data pass always runs after
     * the data load.
     */
    @Override
    public void databaseCopyData(){
        // Both passes are filtered by OPT_EXISTS_DEST, so only objects already present in the
        // destination are touched. The first pass takes the disable-constraints list and the
        // second takes the truncate list, so constraints are off while tables are truncated.
        if (isTruncateData()) {
            getExtractListAndExecuteDDL(ExtractListModel.TYPE_DISABLE_CONSTRAINTS,
                    ExtractListModel.OPT_EXISTS_DEST,
                    getDestinationConn());//Truncate pre-data load
            //Disable Constraints pre-data load
            getExtractListAndExecuteDDL(ExtractListModel.TYPE_TRUNCATE,
                    ExtractListModel.OPT_EXISTS_DEST,
                    getDestinationConn());
        }
        // Moves rows only for objects that exist in the source.
        getExtractListAndCopyData(ExtractListModel.TYPE_DATA,
                                  getDestinationConn());
        //Create Indexes and Enable Constraints post-data load
        getExtractListAndExecuteDDL(ExtractListModel.TYPE_CREATE_POST_DATA, 0 ,getDestinationConn());

        // Matches the disable pass, again limited to objects that exist in the destination.
        if (isTruncateData()) {
            getExtractListAndExecuteDDL(ExtractListModel.TYPE_ENABLE_CONSTRAINTS,
                    ExtractListModel.OPT_EXISTS_DEST,
                    getDestinationConn());//Enable Constraints after data load
        }
    }

    @Override
    protected void getExtractListAndExecuteDDL(final int DBProcess, final int dbObjectType,
    		final Connection destConn) {
        
        ExtractObject extractObj = null; 
        List<ExtractObject> extrObjList;
        
        // The option argument 0 means no filter, which is how databaseCopyData asks for the full
        // post-data list. Any other value, such as OPT_EXISTS_DEST, is passed as a single option
        // filter.
        if(dbObjectType == 0){
        	extrObjList=m_listModel.getList(DBProcess);
        } else {        
       		extrObjList = m_listModel.getList(DBProcess, new int[] {dbObjectType});
        }    
        
        // lineStart is called once, before the first object, and lineEnd is called at the end only
        // if it was started. An empty list produces neither.
        boolean lineStarted = false;
        
        try{
            for (ExtractObject currentObj : extrObjList){
                if (!lineStarted){
                    lineStart();
                    lineStarted = true;
                }
                    
    			// An exception thrown here or by setProg is outside the inner try. It ends the
    			// whole loop through the outer catch, but lineEnd still runs.
    			checkCancelled();
    			setProg(DatabaseCopyArb.getString("CREATING_OBJ")+" "+currentObj.getDBObject().getObjectName());
    			
    			try{
    			    //Get the ExtractScript for Pre-DDL for Cart Objects
                    if (DBProcess == ExtractListModel.TYPE_CREATE_PRE_DATA) {
                        getExecutionScript(currentObj, ExtractScript.EXEC_BEFORE_CREATE);
                    }
                    // The DDL is fetched to test for a trailing "set define off;", and executeSql
                    // then fetches it again. A null DDL is not skipped and is still passed to
                    // executeSql.
                    String ddl = currentObj.getDDL(DBProcess, ExtractObject.COPY_DDL);
                    //DDL ending with "set define off;" is skipped
                    if(!(ddl != null && ddl.endsWith("set define off;"))){
                        executeSql(currentObj.getDDL(DBProcess, 
                            ExtractObject.COPY_DDL), destConn);
                    }

                    //Get the ExtractScript for Post-DDL for Cart Objects
                    if(DBProcess == ExtractListModel.TYPE_CREATE_PRE_DATA){
                        getExecutionScript(currentObj, ExtractScript.EXEC_AFTER_CREATE);
                    }
                }
                catch(Exception e){
                    // The user is asked only at the first failure. A rollback answer cancels the
                    // copy. Any other answer sets m_ignoreAllErrors, and that field stays set for
                    // every later pass of this copy, not just this list.
                    if(!m_ignoreAllErrors){
                        DatabaseCopyException dbCopyEx = 
                            new DatabaseCopyException ();
                        int result;
                        try {
                            result = dbCopyEx.askContinueOnError(
                                CopyPanelArb.getString("DBCOPY_PROGRESS_CONTINUE"));
                            //Rollback stops the copy, any other answer ignores further errors
                            if(result == DatabaseCopyException.CONFIRM_ROLLBACK){
                                cancel();
                            }
                            else{
                                m_ignoreAllErrors = true;
                            }
                        } catch (Throwable e1) {
                            // If the question itself fails, the error is only logged and
                            // m_ignoreAllErrors stays false, so the next failure asks again.
                            Logger.getLogger(getClass().getName()).log(Level.WARNING, e1.getStackTrace()[0].toString(), e1);
                        }
                    }//Ignore All Errors has been requested, so continue onto next Extract Object
                }
            }
        }catch (Exception e) {
       	   Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        
        if (lineStarted){
            lineEnd();
        }
    }        
    
    /**
     * Lists only objects that exist in the source, and moves rows only for objects marked
     * isSelectedData. Each moved object gets its own DataMover from its own source connection to
     * destConn, and all of them write to the shared log stream m_out.
     */
    private void getExtractListAndCopyData(final int DBProcess, final Connection destConn){
        List<ExtractObject> extrObjList = 
            m_listModel.getList(DBProcess, 
                                new int[]{ExtractListModel.OPT_EXISTS_SOURCE});
        ExtractObject extractObj = null;
        BasicDBObject dbObj;
        try {
			for (ExtractObject currentObj : extrObjList) {
			    dbObj = currentObj.getDBObject();
			    // For example, an object missing from the destination while DDL copying is off is
			    // logged twice (log and eLog) and skipped. With DDL copying on, it continues on
			    // the basis that the DDL pass created it.
			    if (!currentObj.isExistsDest() && !isCopyDDL()){
			        log(DatabaseCopyArb.format("OBJECT_NOT_EXISTS", 
			        dbObj.getObjectName()));
			        eLog(DatabaseCopyArb.format("OBJECT_NOT_EXISTS", 
			        dbObj.getObjectName()));
			        continue;
			    }
			    
			    if(currentObj.isSelectedData()){
			        
			        checkCancelled();
			        // The object's final WHERE clause limits which source rows are moved.
			        String where = currentObj.getFinalWhere();
			        
			        DataMover dataMover = 
			            new DataMover(Connections.getInstance().getConnection(currentObj.getSourceConnName()), 
			                          destConn);
        			dataMover.setLogFile(m_out);

			        // lineStart here pairs with lineEnd at the end of this object, so each moved
			        // object gets its own log line.
			        setProg(DatabaseCopyArb.getString("MOVING_DATA")+" "+dbObj.getObjectName());
			        lineStart();
			        log(CopyPanelArb.getString("MOVING_DATA_MESSAGE")+dbObj.getObjectName());
			        //Get the ExtractScript for Pre-Data Load for Cart Objects
			        if(DBProcess == ExtractListModel.TYPE_DATA){
			            // Before-load and after-load scripts run only in the TYPE_DATA pass,
			            // around the move itself.
			            getExecutionScript(currentObj, ExtractScript.EXEC_BEFORE_LOAD);
			        }
			        
			        if(!dataMover.move(dbObj, where, 0, true)){
			            //The move did not complete, so the whole copy is cancelled
			            cancel();
			            checkCancelled();
			            return;
			        }
			        
			        //Get the ExtractScript for Post-Data Load for Cart Objects
			        if(DBProcess == ExtractListModel.TYPE_DATA){
			            getExecutionScript(currentObj, ExtractScript.EXEC_AFTER_LOAD);
			        }
			        lineEnd();
			    }
			}
		} catch (Exception e) {
		   	   // Any exception, including a failure to open a source connection, stops the
		   	   // remaining objects and is only logged.
		   	   Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
    }
    
    /** This method gets the ExtractScript for the particular ExtractObject and ExtractScript Tag
     * and executes that ExtractScript
     * @param extractObj
     * @param SCRIPT_TYPE */
    private void getExecutionScript(final ExtractObject extractObj, 
                                        final int SCRIPT_TYPE){
        // A null result means no script is attached for this type, and nothing runs.
        ExtractScript execScript = extractObj.getScript(SCRIPT_TYPE);
        if(execScript != null){
            try {
                String objectName = 
                    (extractObj.getType() == ExtractObject.TYPE_DBO ? 
                     (extractObj.getDBObject().getObjectName()) : 
                     (SCRIPT_TYPE == ExtractScript.EXEC_INITIAL) ? 
                    ("INITIAL") : ("FINAL"));
                // The script runs on the destination connection. A failure is logged here and does
                // not stop the caller's loop.
                executeSqlScript(execScript.getUrl());
            } catch (Exception e) {
       	   		Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            } 
        }
    }

    /** This method uses a ScriptRunner to execute a sql/sqlplus script,
     * identified by scriptFile
     * @param scriptFile */
    private void executeSqlScript(URL scriptFile){
                
        // The executor is bound to the destination connection, so script statements run against
        // the copy target, not the source.
        ScriptExecutor scriptExecutor = 
            new ScriptExecutor(scriptFile, getDestinationConn());
        try {
            log(this.getTerm()+
                    MessageFormat.format
                        (CopyPanelArb.getString("SQLEXECUTION_STARTED"), 
                                scriptFile.getFile()));
            ScriptRunnerContext ctx = new ScriptRunnerContext();
            ctx.setSqlError(4);
            // DBMS output is switched on for the destination connection before the run, so the
            // script's server output can be captured.
            ScriptExecutor.enableDbmsOutput(
                    this.getDestinationConn(), 20000);	
            scriptExecutor.setScriptRunnerContext(ctx);
            
            scriptExecutor.run();
            // Success is logged only when run returns normally. An exception logs the failure and
            // is swallowed, and the finally block always logs the end line with the path from
            // URL.getFile.
            log(this.getTerm()+CopyPanelArb.getString("SQLEXECUTION_SUCCESSFULL"));
        } catch (Exception e) {
            log(this.getTerm()+CopyPanelArb.getString("SQLEXECUTION_FAILED"));
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        finally{
            log(this.getTerm()+MessageFormat.format
                    (CopyPanelArb.getString("SQLEXECUTION_ENDEDED"), 
                            scriptFile.getFile()).toString()+this.getTerm());
        }

    }

}
