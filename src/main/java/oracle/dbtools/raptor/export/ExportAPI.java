package oracle.dbtools.raptor.export;

import java.awt.Component;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.ddl.DDLGenerator;
import oracle.dbtools.raptor.ddl.DDLTypes;
import oracle.dbtools.raptor.ddl.TargetFormat;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.export.ExportResources;
import oracle.dbtools.raptor.extract.models.ExtractReconciler;
import oracle.dbtools.raptor.extract.ExtractResources;
import oracle.dbtools.raptor.extract.models.ExtractDataFormat;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.extract.models.ExtractScript;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.writers.ImportGenFile;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.controls.grid.IResultSetTableModel;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.controls.grid.ResultSetTableModel;
import oracle.dbtools.raptor.ddl.DDLResources;
import oracle.dbtools.raptor.ddl.TargetFormatHelper;
import oracle.dbtools.raptor.export.wizard.ExportWizArb;
import oracle.dbtools.raptor.extract.ExtractLogger;
import oracle.dbtools.raptor.extract.ExtractMessagePage;
import oracle.dbtools.raptor.format.ResultSetFormatterWrapper;
import oracle.dbtools.raptor.format.ResultsFormatter;
import oracle.dbtools.raptor.format.ResultsFormatterWrapper;
import oracle.dbtools.raptor.format.SQLFormatterWrapper;
import oracle.dbtools.raptor.format.ui.TableFormatterWrapper;
import oracle.dbtools.raptor.sftp.SftpUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.raptor.utils.TableSorter;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.config.EnvironOptions;

/**
 <p>This is the base class for Export and Deploy to Oracle Cloud. It provides the
 common framework and utility methods.
 *
 */


public class ExportAPI {
	
	public static final int TYPE_DB_OBJECTS = 0;
	public static final int TYPE_QUERY = 1;
	public static final String SPACE = " ";
	
    /**
     * Gives a 14-digit timestamp, from year down to seconds, used to tag the preamble.
     */
    protected static final SimpleDateFormat S_DATEFORMAT = new SimpleDateFormat("yyyyMMddHHmmss");

	/**
	 * Builds an anonymous PL/SQL block ending with "/". The loop leaves sgid at the last workspace
	 * listed, or 0 when there is none, and the application id is the first free one.
	 */
	private final String INIT_APEX_SQL() {
		StringBuilder sb = new StringBuilder();
		sb.append("declare\n");
		sb.append("sgid number := 0;\n");
		sb.append("appid number := wwv_flow_utilities.minimum_free_flow;\n");
		sb.append("begin\n");
		sb.append("for r in ( select workspace_id,schema from apex_workspace_schemas ) loop\n");
		sb.append("wwv_flow_application_install.set_workspace_id(r.workspace_id);\n");
		sb.append("wwv_flow_application_install.set_schema(r.schema);\n");
		sb.append("wwv_flow_application_install.set_image_prefix( wwv_flow_global.g_image_prefix );\n");
		sb.append("sgid := r.workspace_id;\n");
		sb.append("end loop;\n");
		sb.append("wwv_flow_application_install.set_application_id(appid);\n");
		sb.append("wwv_flow_api.set_security_group_id( sgid);\n");
		sb.append("wwv_flow_application_install.set_application_alias(appid);\n");
		sb.append("wwv_flow_application_install.generate_offset;\n");
		sb.append("end;\n");
		sb.append("/\n");
		return sb.toString();
	}

	private DatabaseQueryTask<Void> _task = null;
	private IRaptorTaskProgressUpdater _progressUpdater;
	private String _connName;
	private DDLFormat _ddlFormat;
	private ExtractDataFormat _dataFormat;
	private TargetFormat _targetFormat; 
	private DDLTypes _ddlType;
	private String _eol;
	private ExtractListModel _listModel;
	private ExtractLogger _eLogger;
	private boolean _showElog = true;
	private boolean _cancel;
	private boolean _cleanCloudNLS = false;
	private String badSetup;
	ResultsFormatter _formatter = null;   
    ResultSet _rs;

    private boolean _isExportOwnedResultSet;
	private boolean _isGridResultSet;
	private oracle.dbtools.raptor.export.ExportGenerationOutputStream _genOutputStream; 

	 private Map<String,HashMap<String,String>> nlsHashMap;

	public ExportAPI() {
		setTerm();
	}

	/**
	 * Sets the ExtractListModel that defines the objects and data 
	 * to export. Also sets the connection, formats and types 
	 * taken from the model.
	 *
	 * @param model the model defining the objects and data to
	 * export.
	 */
	public void setExtractListModel(ExtractListModel model) {
		// The model must be non-null; its connection, formats and types are copied here.
		_listModel = model;
		
			// now set common variables
			setConnection(_listModel.getSourceConnName());
			_ddlFormat = _listModel.getDDLFormat();
			_dataFormat = _listModel.getDataFormat();
			_ddlType = _listModel.getDDLTypes();
	}

	/**
	 * Sets the Connection where the export will take place.
	 * 
	 * @param connName the name of the Connection
	 */
	private void setConnection(String connName) {
		_connName = connName;
	}
	
	/** 
	 * Sets the TargetFormat prior to calling ExportAPI.start()
	 * 
	 * @param format
	 */
	public void setTargetFormat(TargetFormat format) {
	  _targetFormat =   format;
	}
	
	public void setQuickDDL(ExtractListModel model, int saveAsType, String saveAs) {
		
		try {
			_listModel = model;

			// create a new DDLFormat for the model
			DDLFormat ddlFormat = new DDLFormat();
				
			// enable extract and set it in
			ddlFormat.isExtractEnabled(true);			
			_listModel.setDDLFormat(ddlFormat);
			
			// add the types
			DDLTypes ddlTypes = _listModel.getDDLTypes();
			int[] types = new int[1];
			types[0] = ExtractListModel.OPT_PRESELECTED;
			ddlTypes.setTypes(_listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS, types));					
			_listModel.setDDLTypes(ddlTypes);
			
			// Called after the DDL format and types are stored, so it picks up the new values.
			setExtractListModel(model);

            // no data
			model.clearSelectExtractData();
			
			TargetFormat tf = new TargetFormat(1, 1);					
			tf.isCompressed(false); // QuickDDL never compressed
			tf.setSaveAsType(saveAsType);

			// Worksheet and clipboard targets get a localized label instead of a path.
			if (saveAsType == 4) { // worksheet
				tf.setSaveAs(DDLResources.getString("SAVE_AS_WORKSHEET"));				
			}
			else if  (saveAsType == 5) { // clipboard
				tf.setSaveAs(DDLResources.getString("SAVE_AS_CLIPBOARD"));
			}
			else {
				tf.setSaveAs(saveAs);
			}
			setTargetFormat(tf);
		}
		catch(Exception e) {
			// Errors are logged, not thrown; before initELogger runs only Logger records them.
			Logger.warn(ExportAPI.class, e);
			eLogException(e);
		}
	}

    /**
     * Package for Cloud Deploy.   
     * @param options the deploy options holding the selected objects and formats
     */
    public void setDeploy(DbCartDeployOptions options) {
        
    	_listModel = new ExtractListModel();		
				 
		// get the selected objects
		List<ExtractObject> selObjs = options.getSourceExtractObjectList();		
		_listModel.setSelectedExtractObjects(selObjs); 
	    _listModel.setSchemas(); //populate schema list
	    
	    // get list model now populated and save it back
				
		setExtractListModel(_listModel); // gets connection, model, formats and various options 
		
		// Replaces the DDL format just taken from the fresh model with the deploy option's format.
		_ddlFormat = options.getDDLFormat();
		
		_listModel.setDDLFormat(_ddlFormat);
				
        // update original DDLType and re-save it        
        DDLTypes ddlTypes = _listModel.getDDLTypes();
        
        // get original list
        List l1 = _listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS, new int[] { ExtractListModel.OPT_EXTRACT_METADATA, ExtractListModel.OPT_EXTRACT_DATA } );        
        // Narrows the list to the type filter before storing it in the DDL types.
        ddlTypes.setTypes(  ExtractListModel.getList(l1 , new int[] {ExtractListModel.OPT_PRESELECTED}));
        
        
        // set the rest back on
        ddlTypes.setShowConstraint(true);
        ddlTypes.setShowRefConstraint(true);
        ddlTypes.setConstraint (_ddlFormat.getConstraint());
        ddlTypes.setRefConstraint(_ddlFormat.getRefConstraint());        
        _listModel.setDDLTypes(ddlTypes);

        // update DataFormat and re-save it
        _dataFormat = options.getDataFormat();
        _dataFormat.isExportEnabled(options.isIncludeData());
        _listModel.setDataFormat(_dataFormat);        

		// load the gen file of data file objects that export meta data or data
		for (ExtractObject eo : selObjs) {
			if (eo.isTypeDataFile() && (eo.isExtractMetaData() || eo.isExtractData()))   {
				// Called to load the gen file; the returned value is not used here.
				eo.getGenFile();
			}
			// Links each object to the new model; writeDataUsingFormatter later reads it through
			// obj.getListModel().
			eo.setListModel(_listModel);
		}
        
		setTargetFormat(options.getTargetFormat());
		
		// reconcile objects only
		_listModel.setReconcileType(ExtractReconciler.ReconcileType.OBJECTS);
		
		// Cloud deploy writes to a named logger with the target encoding instead of the extract
		// view.
		_showElog = (!_targetFormat.isDeployCloud());
	}
    

	/**
	 * Set up the Extract Logger. Log a Start message showing
	 * the parameters (SaveAs and Save As Type)
	 */
	private void initELogger() {
		// _targetFormat must be set first; it picks the logger and supplies the start message.
		_eLogger = (_showElog?new ExtractLogger(ExtractMessagePage.EXTRACT_VIEW_ID):new ExtractLogger(getELoggerName(), _targetFormat.getEncoding()));		
		_eLogger.logToolStart(getELoggerName());
		
   	 	// Save-as types below STRING_TYPE are real files, so their path is shown; the others show the type
   	 	// name.
   	 	String saveAsPara = (_targetFormat.getSaveAsType() < TargetFormat.STRING_TYPE ?_targetFormat.getSaveAs(): 
   	 		_targetFormat.getSaveAsTypeString());
	
   		String note = ExportWizArb.format("UNLOADING2", _targetFormat.getSaveAsTypeString(),
   				saveAsPara );
		_eLogger.log(note);
	}
	
	/**
	 * Return the Extract Logger
	 */
	protected ExtractLogger getELogger() {
		return _eLogger;
	}
	
	/**
	 * Return the Extract Logger name
	 */
	protected String getELoggerName() {
		return Messages.getString("EXPORT_TOOL");
	}

	
	/**
	 * Return the ExtractDataFormat for the Export.
	 */
	protected ExtractDataFormat getDataFormat() {
		return _dataFormat;
	}
	
	/**
	 * Return the TargetFormat for the Export.
	 */
	protected TargetFormat getTargetFormat() {
		return _targetFormat;
	}	
	


	/**
	 * Quick Validate the options for minimum necessary
	 */
	public static String validateOptions(DDLFormat ddlFormat, ExtractDataFormat dataFormat,  TargetFormat targetFormat, Component wizardComponent) {
		
		int returnt = 0;
		int returnd = 0;
		String msg = ""; //$NON-NLS-1$
		
		// A single file or pseudo file with meta data can only hold data
		// produced by an Insert formatter
		if ( !( (targetFormat.getSaveAsType() != TargetFormat.SINGLE_FILE) 
						&& (targetFormat.getSaveAsType() < TargetFormat.STRING_TYPE) )
						&& (dataFormat.isExportEnabled()) 
						&& (ddlFormat.isExtractEnabled()) 						
						&& ( !ImportDataFormat.isInsert(dataFormat.getFormat())) ) {
			
			return ExportWizArb.format("SINGLE_FILE_NOT_SUPPORTED", targetFormat.getSaveAsTypeString(), dataFormat.getFormat());			
		}
		else if ((targetFormat.getSaveAsType() == TargetFormat.SINGLE_FILE) 
						&& (dataFormat.isExportEnabled())
						&& (ImportDataFormat.isLoader(dataFormat.getFormat())) 
						&& (dataFormat.isSeparateDataFile()) ){	
			
			return ExportWizArb.format("SAVE_AS_NOT_SUPPORTED_FOR_FMT_WITH_OPT", targetFormat.getSaveAsTypeString(), 
					dataFormat.getFormat(), ExportWizArb.getString("SEPARATE_DATA_FILE"));
			
		}
		// does formatter produce its own stream
		else if ((targetFormat.isCompressed()) 
						&& (dataFormat.isExportEnabled()) 
						&& (((ResultsFormatter) dataFormat.getFormatter()).isStreamHandler())) {							

			return ExportWizArb.format("SAVE_AS_NOT_SUPPORTED_FOR_FMT", ExportWizArb.getString("COMPRESSED"), dataFormat.getFormat());

		}
		else if (targetFormat.getSaveAsType() < TargetFormat.STRING_TYPE) {
			// A result of 1 returns the target's message at once, and 2 returns "" to stop without
			// a message.
			returnt = targetFormat.validateSaveAs(wizardComponent);
			
			if (returnt == 1) {
				return targetFormat.getValidationMessage();
			}
			else if (returnt == 2) {
				return "";
			} 
		}
		else if ( dataFormat.isExportEnabled() && !dataFormat.isTextEditorReadable()) {
			// pseudo files need text readable output
			return ExportWizArb.format("SAVE_AS_NOT_SUPPORTED_FOR_FMT", targetFormat.getSaveAsTypeString(), dataFormat.getFormat());
		}
			
		// The formatter must be a ResultsFormatter. It is configured here, so validation changes
		// its state and the target's data extension.
		ResultsFormatter formatter = ((ResultsFormatter) dataFormat.getFormatter());

		// if no meta data and data exporting, then set dataFormat final file extension
		if ( (!ddlFormat.isExtractEnabled()) && (dataFormat.isExportEnabled()) ) {
			targetFormat.setDataFormatExtension(formatter.getExt());
		}
		
		// pre-validation data the formatter will need to know about
		if (formatter.isQuerySupported()) {
			formatter.setQueryName(dataFormat.getQueryName());
			formatter.isQuerySaved(dataFormat.isQuerySaved());
		}
		
		if (formatter.isDataNameSupported()) {
			formatter.setDataName(dataFormat.getDataName());
		}
		
		if (formatter.isCommitSupported()) {					
			formatter.isCommit(dataFormat.isCommit());
			formatter.setCommitRows(dataFormat.getCommitRows());
		}
				
		returnd = formatter.validateOptions();

		if (!(returnd == 0)) {
			msg += (msg.length() == 0?formatter.getValidationMessage():"\n\n" + formatter.getValidationMessage());								
		}
				

		// If did warning only proceed
		if (returnt == 0 && returnd == 0) return null;
		else if (returnt == 1 || returnd == 1 ) {
			return msg;				
		}

		return "";
	}


    /**
     * @return true if the list model exports database objects.
     */
    private boolean isExportDBObjects() {
    	return _listModel.isTypeDBO();
    }

    
    /**
     * @return false by default; subclasses may override.
     */
    protected boolean isDeployPdbCloud() {
    	return false;
    }
    
	/**
	 * Basic sanity checking on essential items. Messages for missing items
	 * are kept in badSetup.
	 * 
	 * @return true if all essential items are set
	 */
	private boolean checkSetup() {
		StringBuilder nameBuf = new StringBuilder();
		boolean ok = true;
		// target NEEDED
		
	
		if (_targetFormat.getSaveAs() == null) {
			nameBuf.append(ExportWizArb.getString("NO_FILE") + getTerm());
			ok = false;
		}
	
		// worksheet or clipboard are never compressed
		if ((_targetFormat.getSaveAsType() == TargetFormat.WORKSHEET) || (_targetFormat.getSaveAsType() == TargetFormat.CLIPBOARD)) {
			// Worksheet and clipboard are forced uncompressed here, whatever was requested.
			_targetFormat.isCompressed(false);
		}

			// if extracting objects check the meta data settings,
			// otherwise should have data to export

			if (isExportDBObjects()) {

				if (_ddlFormat == null) {
					nameBuf.append(ExportWizArb.getString("NO_FORMAT") + getTerm());
					ok = false;
				}	

				if (_ddlType == null) {
					nameBuf.append(ExportWizArb.getString("NO_TYPE") + getTerm());
					ok = false;
				}

			} else {
				// Export Data from a work sheet or Data Grid.
				if (_listModel == null || _listModel.getFirstDataObject() == null || 
				    _listModel.getFirstDataObject().getTable() == null) {

					nameBuf.append(ExportWizArb.getString("NO_DATA") + getTerm());
					ok = false;
				}
			}
		
		// badSetup is replaced on every check, and holds one line per missing item.
		badSetup = nameBuf.toString();
				
		// return if all finally ok
		return ok;
	}

	protected boolean isCancel() {
		return _cancel;
	}



	protected ResultsFormatter getFormatter() {
		return _formatter;
	}


	protected oracle.dbtools.raptor.export.ExportGenerationOutputStream getGenOutputStream() {
		return _genOutputStream;
	}
	

	protected ExtractListModel getListModel() {
		return _listModel;
	}
	
	
	protected IRaptorTaskProgressUpdater getProgressUpdater() {
		return _progressUpdater;
	}

	/**
	 * Set the end of line terminator
	 */
	public void setTerm() {
		// Only the first call has an effect. Line terminator option 1 is CRLF, 3 is CR, 2 is LF,
		// and anything else uses the platform separator.
		if (_eol == null) {
			if (Ide.isRunning()) {
				EnvironOptions options = (EnvironOptions) Ide.getSettings().getData("environment-options");

				int lineTerm = options.getLineTerminator();
				if (lineTerm == 1)
					_eol = "\r\n"; //$NON-NLS-1$
				else if (lineTerm == 3)
					_eol = "\r"; //$NON-NLS-1$
				else if (lineTerm == 2)
					_eol = "\n"; //$NON-NLS-1$
				else
					_eol = System.getProperty("line.separator"); //$NON-NLS-1$
			} else {
				_eol = System.getProperty("line.separator"); //$NON-NLS-1$
			}

		}
	}
	
	/**
	 * The end of line sequence
	 */
	public String getTerm() {
		return _eol;
	}
	
	
	/**
	 * Writes a line to the output stream
	 */
	protected void write(String ddl) throws IOException {
		_genOutputStream.println(ddl);
	}
	
	/**
	 * Cancel the output
	 */
	public void cancelExport() {
		_cancel = true;
	}



	/**
	 * Formats the DDL for each object of the list and appends to the
	 * current object in the file.
	 * 
	 * @param type the list type
	 */
	private void exportMetaListAppend(int type) {
		// ddl for required object
		List l = _listModel.getList(type);
		
		try {

			// Writes into whatever object is currently open; the caller must start it first, as
			// done for DROP and TRUNCATE.
			Iterator li = l.iterator();
	
			while (li.hasNext()) {
				ExtractObject obj = (ExtractObject) li.next();
				taskProgress(ExtractResources.getString("OPERATION_DDL") + SPACE + obj.getObjectType() + SPACE + obj.getTableName());
				// Cancelling returns before this object's DDL is written. An IOException stops the
				// rest of the list.
				if (_cancel)
					return;
				
				String ddl = getDDL(obj, type);
				
				if (ddl.length() > 0	) {					
					write(ddl + getTerm());
				}
					
				
			}
		} catch (IOException ex) {
			Logger.warn(ExportAPI.class, ex);
			eLogException(ex);
		}

	}

	
	/**
	 * Formats the DDL for each object of the list and writes it as
	 * its own object.
	 * 
	 * @param type the list type
	 */
	private void exportMetaList(int type) {
		// ddl for required object
		List l = _listModel.getList(type);
		
		try {

			Iterator li = l.iterator();
	
			while (li.hasNext()) {
				ExtractObject obj = (ExtractObject) li.next();
				taskProgress(ExtractResources.getString("OPERATION_DDL") + SPACE + obj.getObjectType() + SPACE + obj.getTableName());
				if (_cancel)
					return;
				
				BasicDBObject objDB = obj.getDBObject();
				String tableName = obj.getExternalTableName();
				// resetting gives correct / entries
				String typeStr = (obj.isTypeDataFile()) ? "TABLE" : objDB.getObjectType();
				ExtractScript script = null;
				if ((type == ExtractListModel.TYPE_CREATE_PRE_DATA) || (type == ExtractListModel.TYPE_CREATE_POST_DATA)) {
					script = obj.getScript(ExtractScript.EXEC_BEFORE_CREATE);
				}
				// If starting the object fails, the error is logged and the DDL is still written
				// to the current target.
				try {
					if (script == null)
						_genOutputStream.startObject(tableName, typeStr);
					else
						_genOutputStream.startObject(tableName, typeStr, script.getType(), script.getPath());
				} catch (Exception e) {					
					Logger.warn(ExportAPI.class, e);
					eLogException(e);
				}
				
				// The APEX initialisation block must come before the APEX DDL, and only for cloud
				// deploy.
				if (_targetFormat.isDeployCloud() && (typeStr.equals("APEX") || typeStr.equals("APEX_PAGE"))   ) {
					String initApex = INIT_APEX_SQL().toString();
					write(initApex);					
				}
				
				String ddl = getDDL(obj, type);
				
				if (ddl.length() > 0	) {					
					write(ddl + getTerm());
				}
					
				if (type == ExtractListModel.TYPE_CREATE_PRE_DATA) {
					exportScript(obj, ExtractScript.EXEC_AFTER_CREATE);					
				}
				else if (type == ExtractListModel.TYPE_CREATE_POST_DATA) {
					exportScript(obj, ExtractScript.EXEC_AFTER_CREATE);					
				}
				
			}
		} catch (IOException ex) {
			Logger.warn(ExportAPI.class, ex);
			eLogException(ex);
		}

	}

	
	/**
	 * Go through the list of data and export the data
	 */
	protected void exportDataList(int type) {
		
		List l = _listModel.getList(type);
		try {
	
			Iterator li = l.iterator();
	
			while (li.hasNext()) {
				ExtractObject obj = (ExtractObject) li.next();
	
				taskProgress(ExtractResources.getString("OPERATION_DATA") + SPACE + obj.getObjectType() + SPACE + obj.getTableName()); 
	
				// Uses break rather than return, so finishExport below still runs after a cancel.
				if (_cancel)
					break;
	
				// data does exist, although empty, still start and get header ie get names
	
				BasicDBObject objDB = obj.getDBObject();
				String tableName = obj.getExternalTableName();
				// resetting gives correct / entries
				String typeStr = (obj.isTypeDataFile()) ? "TABLE" : objDB.getObjectType();
	
				// set all the format details
				initDataExport(obj);
	
				ExtractScript script = null;
				script = obj.getScript(ExtractScript.EXEC_BEFORE_LOAD);
				try {
					if (script == null)
						_genOutputStream.startObject(tableName, "DATA_" + typeStr);
					else
						_genOutputStream.startObject(tableName, "DATA_" + typeStr, script.getType(), script.getPath());
				} catch (Exception e) {
					Logger.warn(ExportAPI.class, e);
					eLogException(e);			
				}
				// An empty select still starts the object, so the file and header exist without
				// rows.
				if (!obj.isEmptySelect()) {
					writeDataUsingFormatter(obj);
				}
	
				exportScript(obj, ExtractScript.EXEC_AFTER_LOAD);
	
			}
			
	
			// clean up , and export the last part
			if (l.size() > 0) {		
				_formatter.finishExport();
			}
	
			

		} catch (IOException ex) {
			Logger.warn(ExportAPI.class, ex);
			eLogException(ex);
		}

	}

	/**
	 * Returns the trimmed DDL of the object for the list type.
	 * 
	 * @param obj
	 * @return the DDL
	 */
	protected String getDDL(ExtractObject obj, int listType) {

		// Trimmed, so whitespace-only DDL counts as empty and callers skip it.
		return obj.getDDL(listType).trim();
	}

	/**
	 * Start the processing. Can be overridden. Returns EXIT_SUCCESS
	 * by default.
	 * 
	 * @return exitCode.
	 */
	protected ExitCode start() {
		return ExitCode.EXIT_SUCCESS;
	}

	/**
	 * @return the connection name used by any tasks.
	 */
	public String getTaskConnectionName() {
		return _connName;
	}

	/**
	 * Finish the processing. Can be overridden. Returns EXIT_SUCCESS
	 * by default. 
	 * @return exitCode.
	 */
	protected ExitCode finish() {	
		return ExitCode.EXIT_SUCCESS;
	}

	
	private void loadAndSetNls(List<ExtractObject> objects) {
		// The map is rebuilt on every call, so only the connections in this call are restored
		// later. Each connection's values are captured before its first ALTER SESSION. They are
		// the database-level settings from NLS_DATABASE_PARAMETERS, not the session's current
		// values.
		nlsHashMap = new HashMap<>();
		for ( ExtractObject object : objects) {
			String connectionName  = object.getSourceConnName();
			
			// remember the original values once per connection
			if (!nlsHashMap.containsKey(connectionName)) {
				nlsHashMap.put(connectionName, new HashMap<String,String>());
				// This is the same map instance stored just above, so these puts fill nlsHashMap
				// in place.
				Map<String,String> parameterMap = getConNlsValues(connectionName);
				parameterMap.put("NLS_LANGUAGE", getNlsValue(connectionName, "NLS_LANGUAGE"));
				parameterMap.put("NLS_TERRITORY", getNlsValue(connectionName, "NLS_TERRITORY"));
				parameterMap.put("NLS_CALENDAR", getNlsValue(connectionName, "NLS_CALENDAR"));
				
			}
			
			
			// These are reapplied for every object, so repeated connections get the same ALTER
			// SESSION again.
			setCloudNLS(connectionName, "NLS_LANGUAGE",  "AMERICAN");
			setCloudNLS(connectionName, "NLS_TERRITORY" ,"AMERICA");
			setCloudNLS(connectionName, "NLS_CALENDAR",  "GREGORIAN");

		}
	}
	
	private Map<String,String> getConNlsValues(String connectioName) {
		return nlsHashMap.get(connectioName);
	}
	
	
	private String getNlsValue (String connectionName, String nls) {
		
		 String sql = "SELECT value FROM NLS_DATABASE_PARAMETERS where parameter = :PARAM";
		 Map<String, String> map =  new HashMap<String, String>();
		 map.clear();
		 map.put("PARAM", nls);
	
		boolean gotLock = false;
		String returnValue = null;
		Connection conn = null;
		
		try {		
			conn = Connections.getInstance().getConnection(connectionName);
			if (conn != null) {
				gotLock = Connections.getInstance().lock(conn);								
				if (gotLock) { 
					// Returns null when the connection is missing, the lock is not obtained, or
					// the query fails; that null is what gets stored for restoring.
					returnValue = DBUtil.getInstance(conn).executeReturnOneCol(sql, map);
				}
			}
		} catch (Exception e) {
			Logger.severe(ExportAPI.class, e);
			eLogException(e);
		} finally {
			if (conn!= null && gotLock) {
				Connections.getInstance().unlock(conn);
			}
		}
		
		return returnValue;
		
	}
	
	private void unsetCloudNLS() {
		
		// Restores every setting saved by loadAndSetNls, one ALTER SESSION per key per connection.
		Set<String> connectionNamesArray  = nlsHashMap.keySet();
		for (String connectionName : connectionNamesArray) {
			Map<String,String> parameterMap = getConNlsValues(connectionName);
			Set<String> keys = parameterMap.keySet();
			for (String key :keys) {
				setCloudNLS(connectionName, key,  parameterMap.get(key));				
			}
		}
	}

	private void setCloudNLS(String connectionName, String key, String value) {
		// ALTER SESSION takes no bind variables, so the name is concatenated and the value is
		// written as a quoted literal, its quotes doubled. Callers here pass only the fixed NLS
		// names and values or those saved in nlsHashMap from NLS_DATABASE_PARAMETERS.
		String sql = "ALTER SESSION SET "+key +"='"+String.valueOf(value).replace("'", "''")+"'";
		Map<String, Object> sqlMap =  new HashMap<String, Object>();
		sqlMap.clear();
		
		Connection conn = null;
		boolean gotLock = false;
		try {		
			conn = Connections.getInstance().getConnection(connectionName);
			if (conn != null) {
				gotLock = Connections.getInstance().lock(conn);				
				// The statement only runs when the connection lock is obtained; otherwise the call
				// is silently skipped.
				if (gotLock) {					
					DBUtil.getInstance(conn).executeUpdate(sql, sqlMap);	
				}
			}
		} catch (Exception e) {
			Logger.severe(ExportAPI.class, e);
			eLogException(e);
		} finally {
			if (conn!= null && gotLock) {
				Connections.getInstance().unlock(conn);
			}
		}	
	}
	



	/**
	 * Writes the build scripts for each object in the given list:
	 * build start scripts for the pre-script list, build end scripts otherwise.
	 */
	protected void exportScript( int type) {

		List l = _listModel.getList(type);
		Iterator li = l.iterator();

		while (li.hasNext()) {
			ExtractObject obj = (ExtractObject) li.next();
			taskProgress(ExtractResources.getString("OPERATION_BUILD") + SPACE + ExtractListModel.getListTypeName(type) + SPACE + obj.getTableName());
				
			if (_cancel)
				break;

			exportScript(obj, (type == ExtractListModel.TYPE_PRE_SCRIPT ? ExtractScript.EXEC_INITIAL : ExtractScript.EXEC_FINAL));

		}
	}
	
	protected void exportScript(ExtractObject obj, int type) {
		ExtractScript script = obj.getScript(type);
		if (script != null) {
			try {
				BasicDBObject objDB = obj.getDBObject();
				String tableName = obj.getTableName();
				if (!obj.isTypeDataFile()) {
					// Names the script: data files keep the table name, database objects use the
					// object name, and other objects get INITIAL for build start or FINAL
					// otherwise.
					tableName = ((obj.getType() == ExtractObject.TYPE_DBO)?obj.getDBObject().getObjectName() :
						    ((type == ExtractScript.EXEC_INITIAL)?"INITIAL":"FINAL") );
				}
				
				_genOutputStream.writeScript(tableName, script.getType(), script.getPath() );

			} catch (Exception e) {
				Logger.warn(ExportAPI.class, e);
				eLogException(e);
			}
		}
	}

	// Intentionally does nothing.
	private void exportScriptList(int listType, int scriptType) {
	}

	/**
	 * Formats the DDL for the given object and writes in the format needed.
	 * 
	 */
	private void writeExportDBObjects() throws Exception {
		writeExportDBObjects(null);
	}
	private void writeExportDBObjects(IRaptorTaskProgressUpdater progressUpdater) throws Exception {
		
		//init the DDLGenerator
		DDLGenerator genDDL = DDLGenerator.getInstance();
		genDDL.setWriter(_genOutputStream.getWriter());
		genDDL.setFormating(_ddlFormat);

		// If GenDate required then do then set this.

		if (_targetFormat.isGenDate()) {

			DateFormat df = new SimpleDateFormat("EEEE-MMMM-dd-yyyy");
			Date date = new Date();

			String comment = "--------------------------------------------------------" + getTerm()
					+ ExportResources.getString("FILE_CREATED") + df.format(date) + "   " + getTerm() + "--------------------------------------------------------"
					+ getTerm();
	
			// for single file do this
			if (_targetFormat.getSaveAsType() == TargetFormat.SINGLE_FILE) {
				// if extract enabled or insert ok to add data format
				// for non meta data exports there is no controlling file
				if (_ddlFormat.isExtractEnabled() || ImportDataFormat.isInsert(_dataFormat.getFormat()) ) {
					write(comment);
				}
			}
			else {
				_genOutputStream.setControllingFileHeader(comment);
			}
		}

		taskProgress();

		// Every step checks _cancel, which taskProgress() also sets when the task can no longer
		// proceed.
		if (!_cancel ) {
			// Reconciliation runs before any script or DDL is written, because the lists read
			// below depend on it.
			if (!_listModel.getReconcileType().isNone())  {
				// reconcile types and objects, or objects only
				if (_listModel.getReconcileType().isTypesAndObjects()) {
					_listModel.startProcess(progressUpdater);
				}
				else {
					_listModel.startProcessReconcileObjects(progressUpdater);	
				}			
			}
		}


		taskProgress("");
		
		// generate initial scripts for the whole export
		if (!_cancel)
			exportScript(ExtractListModel.TYPE_PRE_SCRIPT);

		// set the NLS if Cloud is active
		if (!_cancel && _targetFormat.isDeployCloud()) {
			// NLS is forced before any DDL or data is generated. On the dialog and single-object
			// paths it is restored in their finally blocks when _cleanCloudNLS is set.
			List<ExtractObject> objects = _listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS, new int[]{ExtractListModel.OPT_EXTRACT_METADATA, 8});
			loadAndSetNls(objects);
			_cleanCloudNLS = true;
		}
		
		
		taskProgress();
		
		// drop objects if needed
		if (!_cancel && _ddlFormat.isExtractEnabled() && _ddlFormat.getDrop()) {
			_genOutputStream.startObject("DROP", "DROP");
			exportMetaListAppend(ExtractListModel.TYPE_DROP);
		}
		

		taskProgress();			

		// include dependents if requested
		if (!_cancel && _ddlFormat.getDep())
			_ddlType.setTypes(_listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS, new int[] {ExtractListModel.OPT_EXTRACT_METADATA}));

		// start scripts
		taskProgress();
		if (!_cancel)			
			exportScriptList(ExtractListModel.TYPE_CREATE_PRE_DATA, ExtractScript.EXEC_BEFORE_CREATE);

		
	
		// export DB Object
		taskProgress();
		if (!_cancel)
			exportMetaList(ExtractListModel.TYPE_CREATE_PRE_DATA);

		// end scripts
		taskProgress();
		if (!_cancel)
			exportScriptList(ExtractListModel.TYPE_CREATE_PRE_DATA, ExtractScript.EXEC_AFTER_CREATE);

		// disable constraints, if needed
		taskProgress();
		// Constraints are disabled before truncation and data, and enabled again only after the
		// data and the second object list, so loading is not blocked by them.
		if (!_cancel && (_dataFormat != null) && _dataFormat.isExportEnabled())
			if  (_dataFormat.isDisableConstraints() && _ddlFormat.isExtractEnabled() && 
					!_ddlFormat.getDrop())
				exportMetaList(ExtractListModel.TYPE_DISABLE_CONSTRAINTS);

		// truncate tables, if needed
		taskProgress();
		// Truncation is only emitted when DDL is extracted and drop is off, and all statements
		// share one "TRUNCATE" object.
		if (!_cancel && (_dataFormat != null) && _dataFormat.isExportEnabled()) 
			if  (_dataFormat.isTruncate() && _ddlFormat.isExtractEnabled() && 
					!_ddlFormat.getDrop()) {
				_genOutputStream.startObject("TRUNCATE", "TRUNCATE");
				exportMetaListAppend(ExtractListModel.TYPE_TRUNCATE);
			}

		// get the start data scripts
		taskProgress();
		if (!_cancel)
			exportScriptList(ExtractListModel.TYPE_ALL_OBJECTS, ExtractScript.EXEC_BEFORE_LOAD);

		// data
		taskProgress();
		if (!_cancel)
			exportDataList(ExtractListModel.TYPE_DATA);

		// get the end data scripts
		taskProgress();

		if (!_cancel)
			exportScriptList(ExtractListModel.TYPE_ALL_OBJECTS, ExtractScript.EXEC_AFTER_LOAD);

		taskProgress();
		
		// get the start build scripts
		if (!_cancel)
			exportScriptList(ExtractListModel.TYPE_CREATE_POST_DATA, ExtractScript.EXEC_BEFORE_CREATE);
	

		
		// write all the meta table list objects
		if (!_cancel)
			exportMetaList(ExtractListModel.TYPE_CREATE_POST_DATA);

		taskProgress();

		taskProgress();
		
		// enable constraints, if needed
		if (!_cancel && (_dataFormat != null) && _dataFormat.isExportEnabled())
			if  (_dataFormat.isDisableConstraints() && !_ddlFormat.getDrop())
				exportMetaList(ExtractListModel.TYPE_ENABLE_CONSTRAINTS);

		

		// end scripts
		taskProgress();
		if (!_cancel)
			exportScriptList(ExtractListModel.TYPE_CREATE_POST_DATA, ExtractScript.EXEC_AFTER_CREATE);
		
		taskProgress();
		if (!_cancel)
			exportScript(ExtractListModel.TYPE_POST_SCRIPT);
	
	}

	/**
	 * Export the data of the active DataGrid or SQL Worksheet
	 */
	private void writeExportJTable(IRaptorTaskProgressUpdater progressUpdater) throws Exception  {
		
		JTable tableJ = null;
		Boolean isSorted = true;
	
		try {				
	
			ExtractObject obj = _listModel.getFirstDataObject();
	
	
	        if (!obj.isSqlExtendable()) {
				tableJ = obj.getTable();
	        }
			else {
				tableJ = obj.getTable();
			}
	
			// set all the format details
			initDataExport();
			// Grid data uses the formatter from _dataFormat, since initDataExport() passes no
			// object.
			_genOutputStream.startObject(obj.getTableName(), "DATA");
	
			if (!obj.isEmptySelect()) {
				_formatter.setOutWriter(_genOutputStream.getWriter());	
				_formatter.setOutputStream(_genOutputStream.getOutputStream());
				_formatter.setDbObject(obj.getDBObject());
				_formatter.setTableName(_dataFormat.isTableNameVisible()?_dataFormat.getTableName(): obj.getTableName());
	
				// Grid rows are used unless columns are excluded, in which case the SQL runs
				// again.
				if (tableJ != null && !obj.isExcludedColumns()) {
					_formatter.setDataProvider( getDataProvider(tableJ) );
				}
                // otherwise run the query again
                else if (obj.isSqlExtendable()) {
	        		_formatter.setDataProvider( new SQLFormatterWrapper(_listModel.getSourceConnName(), obj.getSql()));                
                }
				else {
	        		_formatter.setDataProvider( new SQLFormatterWrapper(_listModel.getSourceConnName(), obj.getSql()));
				}       
				
                _formatter.setFileName(_genOutputStream.getCurrentFileName());
                
                
				_formatter.doPrint(progressUpdater);

				if (_formatter.getResultsFormatterWrapper() != null)
  					eLog(ExportWizArb.getString("EXPORTED_ROWS") + " " + _formatter.getResultsFormatterWrapper().getRowNum());

			} 

		}  
		catch (Exception ex) {
			Logger.warn(ExportAPI.class, ex);
			eLogException(ex);
		}
		
		finally {
			try {
				// Close formatter for grid resultset, if any
				if ((_isExportOwnedResultSet || _isGridResultSet) && _formatter != null)
	        		_formatter.close();

	        	DBUtil.closeResultSet(_rs);
			}
			catch (Exception ex1) {
				Logger.warn(ExportAPI.class, ex1);
				eLogException(ex1);
			}
		}

	}


	/* Export the data of a single object.
	 * 
	 * @param obj Object handled to export
	 * @return the generated text when saving to a worksheet, otherwise null
	 * 
	 */
	public String deployDataObjectSave(ExtractObject obj) throws Exception {
		
		return deployDataObjectSave(obj, _progressUpdater);
		
	}	

	/* Export the data of a single object.
	 * 
	 * @return the generated text when saving to a worksheet, otherwise null
	 * 
	 */
	public String deployDataObjectSave(ExtractObject obj, IRaptorTaskProgressUpdater progressUpdater) throws Exception {

		String returnStr = null;
		
		// Each call makes a new stream, which is finished and dropped at the end.
		_genOutputStream = new oracle.dbtools.raptor.export.ExportGenerationOutputStream(_targetFormat);
		
		if (!_cancel) {
			if (_targetFormat.isDeployCloud()) {
				List<ExtractObject> objects = new ArrayList<ExtractObject>();
				objects.add(obj);
				loadAndSetNls(objects);				
				_cleanCloudNLS = true;
			}	
		}
		
		taskProgress();

		try {

			taskProgress();

			BasicDBObject objDB = obj.getDBObject();

			String tableName = obj.getExternalTableName();
			// resetting gives correct / entries
			String typeStr = (obj.isTypeDataFile()) ? "TABLE" : objDB.getObjectType();

			// set all the format details
			initDataExport(obj);

			_genOutputStream.startPreamble(ExportWizArb.getString("CONTROL_PREFIX") + S_DATEFORMAT.format(Calendar.getInstance().getTime()));
			
			_genOutputStream.endPreamble();
			
			_genOutputStream.startObject(tableName, typeStr );

			if (!obj.isEmptySelect()) {
				writeDataUsingFormatter(obj);
			}

			// clean up , and export the last part			
			_formatter.finishExport();
			
			// reset the NLS and close the resultset and stream
			try {

				if (_cleanCloudNLS && _targetFormat.isDeployCloud()) {
					unsetCloudNLS();
				}
				
				DBUtil.closeResultSet(_rs);
				
				// worksheet gets the generated text
				if (_targetFormat.getSaveAsType() == TargetFormat.WORKSHEET) {
					returnStr = _genOutputStream.toString();
				}

				_genOutputStream.finished();

				_genOutputStream = null;
			}

			catch (Exception ex1) {
				Logger.warn(ExportAPI.class, ex1);
				eLogException(ex1);
			}
			
		} catch (IOException ex) {
			Logger.warn(ExportAPI.class, ex);
			eLogException(ex);
		}
		
		return returnStr;

	}	

	private void initDataExport() {
		initDataExport(null);
	}
	/** initialise a new dump of data to the stream
	 * 
	 * @param obj
	 */
	protected void initDataExport(ExtractObject obj) {
		initDataExport(obj, null);
	}
	protected void initDataExport(ExtractObject obj, ResultsFormatter resultsFormatter) {

		ResultsFormatter formatter = null;
		BaseDataFormat dataFormat = null;
		// gets the formatter for this object
		if (obj != null && obj.isTypeDataFile()) {
			// get Gen File properties
			formatter = (resultsFormatter != null)?resultsFormatter:(ResultsFormatter) (Object) obj.getGenFile();
			dataFormat = (ImportDataFormat) obj.getImportProperties().get(ImportKeys.IMPORT_DATA_FORMAT);  
		}
		else {           
			formatter = (resultsFormatter != null)?resultsFormatter:(ResultsFormatter) _dataFormat.getFormatter();
			dataFormat = _dataFormat;
		}

		_formatter = formatter;
		formatter.startExport();
		formatter.isHeader(dataFormat.isHeader());

		formatter.setDelimiter(dataFormat.getDelimiterValue());
		// The enclosure characters always come from _dataFormat, even when dataFormat is a gen
		// file's import format.
		formatter.setEnclosures(dataFormat.getEnclosures(), _dataFormat.getEnclosureLeftValue(), _dataFormat.getEnclosureRightValue(), _dataFormat.isEnclosureRightDouble());

		formatter.setLineTerminator(dataFormat.getRecordTerminatorValue());
		formatter.setLineTerminatorString(BaseDataFormat.getRecordTerminatorString(dataFormat.getRecordTerminatorValue()));

		// Data is always marked as going to a separate data file, whatever the user option.
		formatter.isSeparateDataFile(true);

		formatter.setEncode(this._targetFormat.getEncoding());
		// The target encoding is also written back into the shared _dataFormat.
		_dataFormat.setEncoding(this._targetFormat.getEncoding());
		formatter.isDeployCloud(this._targetFormat.isDeployCloud());
		_targetFormat.setDataFormatExtension(formatter.getExt());

		// for compression
		_genOutputStream.setFormatter(formatter);

		// gen files get no data name or query
		if ((Object) formatter instanceof ImportGenFile) {
			formatter.setDataName("");
			formatter.isQuerySaved(false);
			formatter.setQueryName("");
		} else {
			formatter.setDataName(_dataFormat.getDataName());
			formatter.isQuerySaved(_dataFormat.isQuerySaved());
			formatter.setQueryName(_dataFormat.getQueryName());
		}           	
	}



	/**
	 * Write the data from an active table to an output using a formatter on the background thread.
	 * Only does data - no meta data
	 * 
	 * @param obj object that is known to be safe to cut data from
	 * @throws FileNotFoundException
	 */
	protected void writeDataUsingFormatter(ExtractObject obj) throws FileNotFoundException {
		
		// if not a compressed output stream, then just use standard way
		if (!_targetFormat.isCompressed() ) {

			_formatter.setOutWriter(_genOutputStream.getWriter());	
			_formatter.setOutputStream(_genOutputStream.getOutputStream());	
		}
		else {
			_formatter.setZipper(_genOutputStream.getZipper());		
		}

		JTable tableJ = obj.getTable();
		try {
				
			// Reset per object so the finally block only closes a formatter whose result set this
			// export opened.
			_isExportOwnedResultSet  = false;
			if (!obj.isTypeDataFile()) {
				// Grid rows are used only when the grid is loaded, unchanged and shows all
				// columns; otherwise the object's SQL plus its final WHERE is run again.
				if (tableJ != null && !obj.isTableDirty() && !obj.isExcludedColumns()) {
					_formatter.setDataProvider( getDataProvider(tableJ));
				}
				// otherwise run the object's query again, except for TimesTen sources
				else if (!obj.getListModel().isSourceConnTimesTen()){
					_isExportOwnedResultSet  = true;		
					if (obj.getDBObject() != null) {
						if (obj.isSqlExtendable()) {						
							_formatter.setDataProvider( new SQLFormatterWrapper(obj.getDBObject().getConnectionName(), 
									obj.getSqlForVisibleCols() + obj.getFinalWhere(), obj.getBindMap()));							
						} else {
							_formatter.setDataProvider( new SQLFormatterWrapper(obj.getDBObject().getConnectionName(), obj.getSql() + obj.getFinalWhere()));
						}	
					}
	       		} 
								
			}
			
			_formatter.setDbObject(obj.getDBObject());
			_formatter.setTableName(obj.getTableName());
            _formatter.setFileName(_genOutputStream.getCurrentFileName());

            // A headless run has no task, so doPrint receives a null progress updater.
            _formatter.doPrint(_task != null ? _task.getRaptorTaskProgressUpdater(): null);
			
			if (_formatter.getResultsFormatterWrapper() != null)
				eLog(ExportWizArb.getString("EXPORTED_ROWS") + " " + _formatter.getResultsFormatterWrapper().getRowNum());
			
			// The raw list from the formatter is treated as names to add to the controlling file.
			for(String conName : (ArrayList<String>) (ArrayList) _formatter.getAddToControllingFile()) {
				_genOutputStream.addToControllingFile(conName);
			}

		} catch (Exception ex) {
			Logger.warn(ExportAPI.class, ex);
			eLogException(ex);
		}
		finally {
			try {
				// Close formatter for grid resultset, if any
				if ((_isExportOwnedResultSet || _isGridResultSet) && _formatter != null)
	        		_formatter.close();

	        	DBUtil.closeResultSet(_rs);
			}
			catch (Exception ex1) {
				Logger.warn(ExportAPI.class, ex1);
				eLogException(ex1);
			}
		}
	}



	private ResultsFormatterWrapper getDataProvider(JTable tableJ) throws Exception {

		boolean allRowsFetched = false; 
		if (tableJ instanceof ResultSetTable) {
			allRowsFetched = ((ResultSetTable) tableJ).allRowsFetched();				
		}
		// When the grid has not fetched every row, its SQL is run again so the whole result is
		// exported; otherwise the buffered grid rows are wrapped directly.
		if (!allRowsFetched) {
			//get a fresh copy of rs and turn to a Formatter
			Connection conn = Connections.getInstance().getConnection(((ResultSetTableModel) tableJ.getModel()).getConnectionName());

			String sSQL = (((ResultSetTableModel) tableJ.getModel()).getModifiedSql());		
			_rs = getClonedResultSetForTableSql(conn, sSQL,  ((ResultSetTableModel) tableJ.getModel()).getBindMap(), 
					((ResultSetTableModel) tableJ.getModel()).getBindList());

			TableModel tmodel = tableJ.getModel(); // get model from grid - may have been resorted since buffered
			TableColumnModel cmodel = tableJ.getColumnModel(); // get column model visible (previously buffered) don't know order
			TableFormatterWrapper jt = new TableFormatterWrapper(tableJ);

			// Pass column info to formatter
			ArrayList<Integer> columnTypes = new ArrayList<Integer>();    
			List<String> columnNames = new ArrayList<String>();    
			int columnSizesArray[] = new int[jt.getColumnCount()];
			int columnSqlTypeArray[] = new int[jt.getColumnCount()];

			// NOTICE: that the models column order may not same as visible column table order


			IResultSetTableModel base = getBaseModel(tmodel);
			for (int i = 0; i < jt.getColumnCount(); i++) {
				// Holds model indexes, not SQL types. The visible column order may differ from the
				// model's. For example, if columns A,B,C are dragged to show as C,A,B, this list
				// becomes [2,0,1] while names and sizes follow the visible order C,A,B.
				int mindex = cmodel.getColumn(i).getModelIndex();				
				columnTypes.add(mindex); // index into model
				columnSizesArray[i] = jt.getColumnSize(i);
				columnNames.add(jt.getColumnName(i));    	
				if (base != null ) {
					columnSqlTypeArray[i] = base.getColumnSqlType(mindex);
				}
				else columnSqlTypeArray[i] = 0;
			}

			ResultsFormatterWrapper formatter = new ResultSetFormatterWrapper( _rs, columnTypes, columnNames, columnSizesArray, columnSqlTypeArray, sSQL );
			// The result set was opened here, so the caller's finally block must close the
			// formatter and _rs.
			_isExportOwnedResultSet = true;
			return formatter;

		} else {
			return new TableFormatterWrapper(tableJ);
		}
	}
	
	private static IResultSetTableModel getBaseModel(final TableModel model1){
		TableModel tmodel = model1;

		IResultSetTableModel base=null;
		// Only one TableSorter layer is unwrapped; any other model yields null.
		if (tmodel instanceof TableSorter) {
			tmodel = ((TableSorter) tmodel).getTableModel();
		}
		if (tmodel instanceof IResultSetTableModel) {
			base = (IResultSetTableModel) tmodel;
		}
		return base;
	}

	private ResultSet getClonedResultSetForTableSql(Connection connformatterG, String sSQL, Map<String, ?> bindMapFormatterG, List<?> bindListFormatterG) {
		ResultSet cloneRS = null;
		boolean gotLock = false;
		
		try {		
			if (connformatterG != null) {			
				gotLock  = Connections.getInstance().lock(connformatterG);				
				if (gotLock) {
					// A bind map takes precedence over the bind list when both are present.
					if (bindMapFormatterG != null) {
						cloneRS = DBUtil.getInstance(connformatterG).executeQuery(sSQL, bindMapFormatterG);
					}
					else {
						cloneRS = DBUtil.getInstance(connformatterG).executeQuery(sSQL, bindListFormatterG);					
					}
				}
			}
		} catch (Exception ex) {
			Logger.warn(ExportAPI.class, ex);
			eLogException(ex);
		} finally {
			// The lock is released as soon as the query returns, before the result set is read.
			// Returns null when there is no connection, the lock is not obtained, or the query
			// fails.
			if (connformatterG != null && gotLock) {
				Connections.getInstance().unlock(connformatterG);
			}
		}
		
		return cloneRS;	
	}


	/**
	 * Main control of actually processing the exporting. This can be called
	 * from a headless or command line process.
	 * 
	 */
	public ExitCode writeExportHeadless() {

		ExitCode exitCode = ExitCode.EXIT_SUCCESS;
		initELogger();
	
		// any work, such as connection checking, make files etc for the job
		exitCode = start();
		
		// A failed start returns before any output stream is created, and finish() is not called.
		if (exitCode != ExitCode.EXIT_SUCCESS ) {
			return exitCode;
		}
		
		_genOutputStream = new oracle.dbtools.raptor.export.ExportGenerationOutputStream(_targetFormat);
		
		try {
			
			_genOutputStream.startPreamble(ExportWizArb.getString("CONTROL_PREFIX") + S_DATEFORMAT.format(Calendar.getInstance().getTime()));
			_genOutputStream.endPreamble();
			// A bad setup does not stop the run; the messages are written into the output and the
			// export continues.
			if (!checkSetup()) {
				write(badSetup);
			}

			// The headless path only exports database objects; grid data is ignored here.
			if (isExportDBObjects()) {				
				writeExportDBObjects();
			} 
			

		} catch (Exception e) {
			exitCode.setMessage(e.getLocalizedMessage());
			Logger.warn(ExportAPI.class, e);
			eLogException(e);
		}

		// close the resultset and stream
		finally {
			try {
				DBUtil.closeResultSet(_rs);
				_genOutputStream.finished();
				
				// finish the job things 
				ExitCode exitCode2 = finish();
				// The more severe of the two exit codes is returned.
				if (exitCode2 != null && exitCode.getSeverity() < exitCode2.getSeverity()) {
					exitCode = exitCode2;
				}
				
				// Upload happens after finished() so the transferred files are complete.
				if (_targetFormat.isSftp()) {		
					SftpUtil sftpUtil = new SftpUtil();
					sftpUtil.SftpPut(_targetFormat.getSftpParms(), true);
				}
			}			
			catch (Exception e) {
				exitCode.setMessage(e.getLocalizedMessage());
				Logger.warn(ExportAPI.class, e);
				eLogException(e);
			}
		}
		
		return exitCode;

	}


	/**
	 * Main control of actually processing the exporting, run as a Raptor Task.
	 * 
	 * Deploy runs in the task viewer; a data export to a file without all rows
	 * fetched runs in the status bar, other data exports are modal; object
	 * exports are optionally modal.
	 * 
	 */
	public void writeExportWithDialog() {
		
		initELogger();
		boolean allRowsFetched = false; 
		ExtractObject dataObject = _listModel.getFirstDataObject();
		if (dataObject != null && dataObject.getTable() != null) {
			if (dataObject.getTable() instanceof ResultSetTable) {
				allRowsFetched = ((ResultSetTable) dataObject.getTable()).allRowsFetched();
			}
		}
		
		IRaptorTaskRunMode mode = IRaptorTaskRunMode.MODAL_OPTIONAL;

		// Deploy runs in the task viewer. Data to a file that is still fetching goes to the status
		// bar, other data exports are modal, and object exports are optionally modal.
		if (isDeployPdbCloud() ) { // Deploy
			mode = IRaptorTaskRunMode.TASKVIEWER;			
		}
		else if (!isExportDBObjects()) { // Data
			if (_targetFormat.getSaveAsType() == TargetFormat.SINGLE_FILE 
					&& !allRowsFetched)
				// data to a file that still needs fetching
				// is non-Modal as may be big.
				mode = IRaptorTaskRunMode.IDE_STATUSBAR;
			else
				mode = IRaptorTaskRunMode.MODAL;				
		}

		
		// The stream is created before the task runs, so taskFinished can still open the target
		// from it.
		_genOutputStream = new oracle.dbtools.raptor.export.ExportGenerationOutputStream(_targetFormat);
		
		String saveAsPara = (_targetFormat.getSaveAsType() < TargetFormat.STRING_TYPE  ?_targetFormat.getSaveAs(): 
			_targetFormat.getSaveAsTypeString());
	
		String statBarMsg = ExportWizArb.format("UNLOADING", saveAsPara);
		
		// Cleared so a previous cancel does not stop this run.
		_cancel = false;
		
		_task = new DatabaseQueryTask<Void>(statBarMsg, mode, false,true) {

			@Override
			public Void doWork(){
				

				ExitCode exitCode = ExitCode.EXIT_SUCCESS;

				exitCode = ExportAPI.this.start();	
				
				// When start fails, the task ends without writing or calling finish().
				if (exitCode != ExitCode.EXIT_SUCCESS ) {
					return null;
				}

				try {
					_progressUpdater = getRaptorTaskProgressUpdater();
					_genOutputStream.startPreamble(ExportWizArb.getString("CONTROL_PREFIX") + S_DATEFORMAT.format(Calendar.getInstance().getTime()));
					_genOutputStream.endPreamble();
					
					if (!checkSetup()) {
						write(badSetup);
					}

					// An empty save-as name skips all writing, but the finally block still
					// finishes the stream and calls finish().
					if (!_targetFormat.getSaveAs().equals("")) {
						if (isExportDBObjects()) {
							writeExportDBObjects(getRaptorTaskProgressUpdater());
						}
						else { //write grid
							writeExportJTable(getRaptorTaskProgressUpdater());

						};
					}

				} catch (Exception e) {
		    		Logger.warn(ExportAPI.class, e);
					eLogException(e);
					ExceptionHandler.handleException(e);
				}
				
				// reset the NLS and close the resultset and stream
				finally {
					try {
						// NLS is restored before the stream is closed, on success and on error
						// alike.
						if (_cleanCloudNLS && _targetFormat.isDeployCloud()) {
							unsetCloudNLS();
						}
						DBUtil.closeResultSet(_rs);
						_genOutputStream.finished();
						
						// finish the job the specific tool way
						ExportAPI.this.finish();

						
					} catch (Exception e) {
						Logger.warn(ExportAPI.class, e);
						eLogException(e);
						ExceptionHandler.handleException(e);
					}
				}

				return null;
			}

			@Override
			public boolean cancel() {
				// Only sets the flag; the export loops stop at their next _cancel check.
				_cancel = true; // tells export to stop
				return true; // tells task it just handled it.
			}

			@Override
			public String getConnectionName() {
				return getTaskConnectionName();
			}

			public String getQuery() {
				return "";
			}

		};

		_task.setCancellable(true);
		
		_task.getDescriptor().addListener(new RaptorTaskAdapter() {
		
			@Override
		    public void taskFinished(RaptorTaskEvent evt) {

		    	try {
		    		
					taskFinishedProcess(); // can be overriddden

		    		
					try {
						eLogHref(_targetFormat.getSaveAsURL());
		    		} catch (Exception ex) {
		        		Logger.warn(ExportAPI.class, ex);
		    			eLogException(ex);
		    		}

		    		if ((_targetFormat.isMultipleFiles() || _targetFormat.isTypeFiles() || _targetFormat.isSeparateDirs())
		    				&& _targetFormat.getControllingURL() != null ) {
						try {
		    			eLogHref(_targetFormat.getControllingURL());
						} catch (Exception ex) {
			        		Logger.warn(ExportAPI.class, ex);
			    			eLogException(ex);
			    		}
		    		}
		    			
		    		eLogToolEnd();
		    		
		    		// The target is opened in the UI unless it goes by SFTP; a failed upload is
		    		// reported in a dialog instead.
		    		if (!_targetFormat.isSftp()) {
		    			if (_genOutputStream != null) {		    				
		    				TargetFormatHelper.openTargetInUI(_targetFormat, _genOutputStream.getWriter(),_genOutputStream.getFileNameToOpen(), _connName);
		    			}
		    		}
		    		else {		
		    			SftpUtil sftpUtil = new SftpUtil();
		    			if (!sftpUtil.SftpPut(_targetFormat.getSftpParms(), true)) {
		       				JOptionPane.showMessageDialog(Ide.getMainWindow(), ExportWizArb.getString("FTP_ERROR_MSG"), ExportWizArb.getString("FTP_ERROR_TITLE"), JOptionPane.ERROR_MESSAGE);
		    			}
		    				
		    		}		    			

		    		if (_showElog) {
		    			showELog();
		    		}
		    		
		    	}
		    	catch (Exception e) {
		    		Logger.warn(ExportAPI.class, e);
		    	}
		    	finally {
		    		// Cleared even if the handling above throws, so getTask() no longer returns
		    		// the finished task.
		    		_task = null;
		    	}
			    
		    }
		      	

		    @Override
		    public void taskCancelled(RaptorTaskEvent evt) {
		    	_cancel = true;

		    	taskCancelledProcess();

				eLog(ExportWizArb.getString("EXPORT_CANCEL"));
	    		eLogToolEnd();
		    }

		    @Override
		    public void taskFailed(RaptorTaskEvent evt) {
		    	_cancel = true;

		    	taskFailedProcess();
		    	
				eLog(ExportWizArb.getString("EXPORT_FAILED")); 
	    		eLogToolEnd();
		    }

		});

		
		RaptorTaskManager.getInstance().addTask(_task);

	}
	
	protected void postTaskProcess() {
		_task = null;		
	}
	
	protected void taskFinishedProcess() {
	}

	protected void taskCancelledProcess() {
	}

	protected void taskFailedProcess() {
	}


	
	/*
	 * Closes the log on the EDT.
	 */
	private void showELog() {
		// Runs on the event dispatch thread, because the log is a Swing view.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (getELogger() != null ) {
					getELogger().closeLog();
				}
			}
		});
		
	}

	protected DatabaseQueryTask<Void> getTask() {
		return _task;
	}

	protected void setTask(DatabaseQueryTask<Void> task) {
		_task = task;
	}
	
	protected void setProg(String name) {
		DatabaseQueryTask<Void> task = null;
		if (_task != null) {
			_task.getDescriptor().setMessage(name);		
		}	
	}

	protected boolean taskProgress() {
		return taskProgress(null);		
	}
	
	protected boolean taskProgress(String name) {
		if (_progressUpdater != null) {
			try {
				// checkCanProceed throwing means the task was stopped, so the export is marked
				// cancelled.
				_progressUpdater.checkCanProceed();
			} catch (ExecutionException e) {
				_cancel = true;
				return false;
			}
			if (name != null ) {
				// An empty name clears the message without logging it; null leaves the message
				// unchanged. Without an updater this always returns true.
				_progressUpdater.getDescriptor().setMessage(name);	
				if (!name.isEmpty()) {
					eLog(name);
				}
			}
		}
		return true;
	}

	protected void eLog(String note) {
		if (_eLogger != null)  _eLogger.log(note);
	}
	
	protected void eLogException(Exception exc) {
		if (exc != null && _eLogger != null)  _eLogger.logException(exc); 
	}

	protected void eLogHref(URL url) {
		if (url != null && _eLogger != null)  _eLogger.logHref(url); 
	}

	protected void eLogToolEnd() {
		if (_eLogger != null) _eLogger.logToolEnd();
	}
	
}
