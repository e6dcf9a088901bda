/*
 * Runs a deployment from a zip archive against a database connection and records its progress.
 * startDeploy opens a cloned connection through DbmsCloudAPI, starts SDDeployAPI on it and inserts
 * the deployment row. executeDeploy, run directly or through executeDeployAsTask, locks the
 * connection and expands the zip into a temporary directory. It then reads the "deploy.sqldev"
 * control file and runs each listed step as a SQL script or as a JSON-driven load into a target
 * table. Exit codes escalate from step to deployment level, and per-step metadata, log files and
 * bad-row previews are written back through SDDeployAPI. finish, cancelled and failed restore and
 * release the connection.
 */
package oracle.dbtools.raptor.extract;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonValue;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.data.readers.DataReaderUtils;
import oracle.dbtools.raptor.data.ui.DataUIUtils;
import oracle.dbtools.raptor.extract.DbmsCloudAPI;
import oracle.dbtools.raptor.deployment.DbmsCloudResources;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.oviewer.base.ProcessMonitor;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.extract.ToolLogger;
import oracle.dbtools.transfer.location.LocationTestInfo;
import oracle.dbtools.transfer.location.OracleSwiftObjectStorage;
import oracle.dbtools.transfer.utility.SimpleByteProgressMonitor;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.Resource;
import oracle.ide.Ide;
import oracle.ide.util.IdeUtil;

public class DeployPdbAPI {
	
	/**
	 * Keys read from an LDR step's JSON file. The ACTION_ and IS_ flags are JSON strings that
	 * count as set only when they equal "true"; other keys carry file names, storage locations,
	 * credentials, format text and target names.
	 */
	public static final String ACTION_COPY_DATA = "actionCopyData";
	public static final String ACTION_COPY_BAD = "actionCopyBad";
	public static final String ACTION_COPY_LOG = "actionCopyLog";
	public static final String ACTION_DROP_DATA = "actionDropData";
	public static final String ACTION_DROP_BAD_AND_LOG = "actionDropBadAndLog";
	public static final String ACTION_EXTERNAL_TABLE = "actionExternalTable";
	public static final String ACTION_INSERT_DATA = "actionInsert";
	public static final String ACTION_UPLOAD_DATA = "actionUploadPutData";
	public static final String ACTION_VALIDATE_DATA = "actionValidateData";
	public static final String DATA_FILE_NAME  = "dataFileName";
	public static final String DATA_FILE_CREDENTIAL  = "dataFileCredential";
	public static final String DATA_FILE_FORMAT  = "dataFileFormat";
	public static final String DATA_FILE_PATH  = "dataFilePath";
	public static final String DATA_CLOUD_FORMAT  = "dataCloudFormat";
	public static final String DATA_FIELDS  = "dataFields";
	public static final String DISPLAY_FILE_FORMAT  = "displayFileFormat";
	public static final String FMT_DELIMITER  = "fmtDelimiter";
	public static final String FMT_ENCLOSURE_LEFT  = "fmtEnclosureLeft";
	public static final String FMT_ENCLOSURE_RIGHT  = "fmtEnclosureRight";
	public static final String FMT_ENCODING  = "fmtEncoding";
	public static final String FMT_FIELDS  = "fmtFields";
	public static final String FMT_TERMINATOR  = "fmtTerminator";
	public static final String IS_SOURCE_DBO  = "isSourceDBO";
	public static final String IS_SOURCE_LOCAL_FILE  = "isSourceLocalFile";
	public static final String IS_SOURCE_CLOUD_FILE  = "isSourceCloudFile";
	public static final String TARGET_COLUMNS  = "TargetColumns";
	public static final String TARGET_CONNECTION  = "targetConnection";
	public static final String TARGET_CREDENTIAL = "targetCredential";
	public static final String TARGET_STORAGE_LOCATION = "targetStorageLocation";
	public static final String TARGET_SCHEMA = "targetSchema";
	public static final String TARGET_TABLE = "targetTable";
	public static final String IS_VALIDATE_LIMIT = "isValidateLimit";
	public static final String VALIDATE_LIMIT = "validateLimit";
	
	private static final String NL = "\n";
	private static final String SPACE = " ";
	/**
	 * Step types, taken from the first token of each control-file line; BUILD is also the initial
	 * value of _operationType.
	 */
	public static final String OP_TYPE_SQL = "SQL";
	public static final String OP_TYPE_LDR = "LDR";
	public static final String OP_TYPE_BLD = "BUILD";

	String _cartName;
    Connection _conn;
    String _connName;
    String _connUser;
    /**
     * True when the connection user equals the target schema, so executeSql need not switch the
     * schema back after a script.
     */
    boolean _isSchemaConnOwner;
    /**
     * Set when the connection came from DbmsCloudAPI's start or restart; finish closes the
     * connection only while this is set, then clears it so it is closed once.
     */
    boolean _isConnClone = false;
    boolean _isPConn = false;
    /**
     * _connLocked records whether lockConnectionLong got the lock, and _autoCommit holds the
     * connection's auto-commit setting from before the lock so finish can restore it.
     */
    boolean _connLocked;
    boolean _autoCommit;
    /**
     * _exitCode is the latest code set; _operationExitCode and _deployExitCode only ever rise in
     * severity and hold the worst code of the current step and of the whole deployment.
     */
    ExitCode _exitCode;
    ExitCode _deployExitCode;
    ExitCode _operationExitCode;
    DbmsCloudAPI _cloudAPI;
    SDDeployAPI _sDDeployAPI;
    ToolLogger _tLogger;
	String _zipFile;
	BigDecimal _zipFileSize;
	/**
	 * Temporary directory the zip is expanded into; every step file, the control file and
	 * DBO-sourced data files are read relative to it.
	 */
	File _deployDir;
	/**
	 * Non-comment lines of the control file, one deployment step per line.
	 */
	ArrayList<String> _deployCtl = new ArrayList<String>();

	String _cloudLocation;
	LocationTestInfo _locationTestInfo;
	/**
	 * True means data is put to and deleted from object storage through DbmsCloudAPI;
	 * executeDeploy clears it when a direct bucket test passes, switching doPut and doDropData to
	 * OracleSwiftObjectStorage.
	 */
	boolean _isUploadViaDBMS_CLOUD = true;
	String _cloudCredential;
	String _dataFileCredential;
	String _dataFormat;
	/**
	 * _dataBucketStgLoc is the storage folder (always ending in "/" after initLdr) where log and
	 * bad files go; _dataFileStgLoc is the full object location of the data file being loaded.
	 */
	String _dataBucketStgLoc;
	String _dataFileStgLoc;
	String _dataFileShortName;
	String _dataFilePath;
	String _displayFileFormat;
	String _schema;
	String _targetTable;
	boolean _isSourceDbo;
	boolean _isSourceLocalFile;
	boolean _isSourceCloudFile;
	/**
	 * Count of steps begun; every metadata call for the current step uses _operation + 1, so the
	 * insert, update, log-file, bad-file and preview calls all address the same operation row.
	 */
	private int _operation = 0;
	/**
	 * Cleared when a step's metadata row is inserted and set by completeOperation, so cancelled()
	 * and failed() only finish a step that has not yet been recorded.
	 */
	private boolean _isOperationComplete = false;
	private String _operationType = "BUILD";
	boolean _isBadRows;
	boolean _isLogRows;
	/**
	 * Row count of the bad-row table as text, from the latest copy or validation; it stays set
	 * across later steps.
	 */
	private String _badRowCount;
	private ArrayList<String> _badFileNames;
	private ArrayList<String> _logFileNames;
	private String _badFileLocations;
	private BigDecimal _operationId;
	/**
	 * Names of the log and bad tables of the latest copy or validation, built from a prefix and
	 * the operation id.
	 */
	private String _xTabLog;
	private String _xTabBad;


    private RaptorTask<Void> _task = null;
    private IRaptorTaskProgressUpdater _progressUpdater;
    /**
     * Set by cancellation through the task, the listener or taskProgress; once set, step and
     * deployment statuses are recorded as cancelled.
     */
    private boolean _isCancel = false;
    private ProcessMonitor _monitor;
    
    public void setMonitor(ProcessMonitor monitor) {
    	_monitor = monitor;
    }
    
    private void showMonitor() {
		if (_monitor != null) _monitor.show();
	}
    
    private void refreshMonitor() {
		if (_monitor != null) _monitor.refresh();
	}

	/**
	 * The logger passed here is replaced by a fresh ToolLogger at the start of each step in
	 * executeDeploy.
	 */
	public DeployPdbAPI(String connectionName, ToolLogger tLogger) {
        _connName = connectionName;
        _tLogger = tLogger;
    }
	
	public DeployPdbAPI(String connectionName) {
        _connName = connectionName;
        _tLogger = new ToolLogger(IdeUtil.getIdeEncoding());
    }
	
	public void setProgressUpdater(IRaptorTaskProgressUpdater updater) {
		_progressUpdater = updater;
	}
	
	/**
	 * Prepares a deployment and records it, but does not run any step. Both escalating exit codes
	 * are reset before setExitCode is called, because setOperationExitCode and setDeployExitCode
	 * read their current values. On success the result is the deployment exit code; when inserting
	 * the deployment row throws SQLException, SDDeployAPI's exit code is returned instead.
	 */
	public ExitCode startDeploy( String cartName, String zipFile, String schema, String serviceLocation, String serviceCredential, LocationTestInfo locationTestInfo) {
		_deployExitCode = ExitCode.EXIT_SUCCESS;
		_operationExitCode = ExitCode.EXIT_SUCCESS;
		setExitCode(ExitCode.EXIT_SUCCESS);
		_schema = schema;
		_cloudLocation = serviceLocation;
		_cloudCredential = serviceCredential;
		_locationTestInfo = locationTestInfo;
		_zipFile = zipFile;
		_cartName = cartName;
		try {
        	_cloudAPI = new DbmsCloudAPI(_tLogger);
        	// startService hands back its own connection, so it is flagged as a clone and finish
        	// will close it.
        	setExitCode(_cloudAPI.startService(_connName, true));
        	_isConnClone = true;
		} catch (Exception e) {
			Logger.warn(DeployPdbAPI.class, e);
			setExitCode(ExitCode.EXIT_SEVERE);
			getExitCode().setShortMessage(e.getMessage());
        }
        if (getExitCode() != ExitCode.EXIT_SUCCESS)
        	return getExitCode();

        _cloudAPI.setSqlSpacing( "  " );
        _conn = _cloudAPI.getConnection();
        _connUser = _cloudAPI.getConnectionUser();
		// The owner check needs the user name returned by the cloud service; a null user here
		// would throw.
		_isSchemaConnOwner = _connUser.equals(_schema);
		try {
			_sDDeployAPI = new SDDeployAPI( _tLogger);
			_sDDeployAPI.startService( _connName, _conn, _connUser, _schema);
		} catch (Exception e) {
			Logger.warn(DeployPdbAPI.class, e);
			setExitCode(ExitCode.EXIT_SEVERE);
			getExitCode().setShortMessage(e.getMessage());
		}

        try {
        	_sDDeployAPI.insertSdDeploy( _cartName, _zipFile, "DEPLOY", _zipFileSize, _schema, _cloudLocation, serviceCredential);
                		
        	// Commits the new deployment row right away so the process monitor shown next can read
        	// it.
        	_conn.commit();
        	showMonitor();
		} catch (SQLException e) {
			setExitCode(_sDDeployAPI.getExitCode());
	    	return _exitCode;
	    }
		return getDeployExitCode();
    }
	
	/**
	 * Needs a prior successful startDeploy; otherwise it returns a severe code without touching
	 * anything. finish releases and closes the current connection first, then the cloud service
	 * supplies a new cloned connection, and SDDeployAPI is restarted on that connection.
	 */
	public ExitCode restartDeploy() {
		if (_cloudAPI == null || _sDDeployAPI == null || _conn == null || _connName == null) {
			setExitCode(ExitCode.EXIT_SEVERE);
			getExitCode().setShortMessage("Service cannot be restarted");
			return getExitCode();
		}
		try {
			finish();
			setExitCode(_cloudAPI.restartService( true));
			_isConnClone = true;
	        _conn = _cloudAPI.getConnection();
	       
			_sDDeployAPI.restartService( _connName, _conn, _connUser, _schema);
		} catch (Exception e) {
			Logger.warn(DeployPdbAPI.class, e);
			setExitCode(ExitCode.EXIT_SEVERE);
			getExitCode().setShortMessage(e.getMessage());
		}
	    return getDeployExitCode();
	}
	
	/**
	 * Runs executeDeploy as a cancellable background task in the IDE status bar. The task's own
	 * progress updater replaces any updater set earlier, so cancellation is seen through
	 * checkCanProceed. Listeners call finish when the task ends, and cancelled or failed when it
	 * is cancelled or fails.
	 */
	public void executeDeployAsTask() {
		IRaptorTaskRunMode runMode = IRaptorTaskRunMode.IDE_STATUSBAR;
        String taskName = DbmsCloudResources.getString("DBMS_CLOUD_DEPLOY_CART");

        _task = new DatabaseQueryTask<Void>(taskName, runMode, false, true) {
			
			public Void doWork() {
				executeDeploy();
				return null;
			}
			
			// Only raises the flag; the running loop sees cancellation through checkCanProceed and
			// the status functions read _isCancel.
			public boolean cancel() {
				_isCancel  = true;
				return true;
			}

			public String getConnectionName() {				
				return _connName;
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
					finish();
				} finally {
					// Clearing _task in finally stops setProg from reaching a finished task even
					// when finish throws.
					_task = null;
				}
			}
			
			@Override
			public void taskCancelled(RaptorTaskEvent evt) {
				cancelled();
    			_isCancel  = true;
			}

			@Override
			public void taskFailed(RaptorTaskEvent evt) {
				failed();
    			_isCancel  = true;
			}
			
		});
		
		_progressUpdater = _task.getRaptorTaskProgressUpdater();
		RaptorTaskManager.getInstance().addTask(_task);
	}
	
	/**
	 * Runs every step of the expanded deployment on the locked connection. An earlier failure, for
	 * example from startDeploy, is returned at once. Unzip errors end the run with an error code
	 * carrying the unzip message. Each step gets a new log file, an inserted metadata row, its
	 * work and then completeOperation; the deployment status is written after the last step.
	 */
	public ExitCode executeDeploy() {		
		if (getExitCode() != ExitCode.EXIT_SUCCESS)
        	return getExitCode();
        _deployExitCode = ExitCode.EXIT_SUCCESS;
        setExitCode(ExitCode.EXIT_SUCCESS);
        if (getExitCode() != ExitCode.EXIT_SUCCESS)
        	return getExitCode();

        // Locking also turns auto-commit off, so each metadata write below commits explicitly;
        // both helper APIs are told the connection is locked.
        if (!lockConnectionLong())
        	return getExitCode();
        _cloudAPI.isConnLocked(true);
        _sDDeployAPI.isConnLocked(true);
	
		String deployLog = validateDeploy();
        // validateDeploy returns an empty string on success or a message naming the problem, such
        // as a missing zip path or a failed unzip.
        if (!deployLog.isEmpty() ) {
        	ExitCode retVal = ExitCode.EXIT_ERROR;
        	retVal.setShortMessage( DbmsCloudResources.getString("DBMS_CLOUD_START_ERR_DEPLOY") + " ");
        	retVal.setMessage( retVal.getShortMessage() + deployLog);
        	setExitCode(retVal);
        	return retVal;
        }
        try {
        	// A failure here leaves _deployCtl as it was, so the loop below may run no steps and
        	// only the final status is written.
        	_deployCtl =  getFileAsArray( "deploy.sqldev");
        } catch (Exception e) {
        	Logger.warn(DeployPdbAPI.class, e);
			eLogException(e);
			setExitCode(ExitCode.EXIT_ERROR);
        }
        _isUploadViaDBMS_CLOUD = true;
        // A bucket test result from the caller only triggers a fresh test of the same location; a
        // PASS switches uploads and deletes to direct object-storage calls.
        if (_locationTestInfo != null) {
        	Logger.info( getClass(), DbmsCloudResources.getString("DBMS_CLOUD_TESTING") +  " " + DbmsCloudResources.getString("DBMS_CLOUD_UPLOAD_DB"));
        	
        	_locationTestInfo = OracleSwiftObjectStorage.testBucketUrl( _cloudLocation, false);
        	Logger.info( getClass(), _locationTestInfo.getResultString());
        	if (_locationTestInfo.getResult() == LocationTestInfo.Result.PASS) {
        			_tLogger.log(DbmsCloudResources.getString("DBMS_CLOUD_UPLOAD_OPT"));
        			_isUploadViaDBMS_CLOUD = false;
        	}
        }

    	try {
	        for (String deployStep : _deployCtl) {
	        	// Blank lines are skipped; lines starting with "--" were already dropped by
	        	// getFileAsArray.
	        	if (deployStep.trim().isEmpty())
	        		continue;
	        	if (_progressUpdater != null) {
					// Throws ExecutionException when the task was cancelled, which leaves the loop
					// through the catch below without writing the deployment status.
					_progressUpdater.checkCanProceed();
				}
	        	_operation++;
	        	// Each step logs to its own ToolLogger, shared with both helper APIs, so
	        	// completeOperation can record that step's log file name.
	        	_tLogger= new ToolLogger( IdeUtil.getIdeEncoding());
	        	_cloudAPI.setTLogger( _tLogger);
	        	_sDDeployAPI.setTLogger( _tLogger);
				
	        	// Per-step values are cleared so a step does not inherit the previous step's file
	        	// format or operation id.
	        	_displayFileFormat = null;
	    		_operationId = null;
	    		// A line such as "SQL tables.sql" gives type "SQL" and file name "tables.sql"; the
	    		// name is resolved inside _deployDir.
	    		String[] deployOperation = deployStep.split(SPACE);
	    		_operationType = deployOperation[0];
	    		_operationExitCode = ExitCode.EXIT_SUCCESS;
	    		// Resets the current code and the step's escalating code; the deployment code
	    		// keeps its worst value so far.
	    		setExitCode(ExitCode.EXIT_SUCCESS);
	    		taskProgress( DbmsCloudResources.format("DBMS_CLOUD_DEPLOY_START", new Object[] { deployOperation[1]}));
	    		// When the metadata row cannot be inserted the step's work is skipped, but
	    		// completeOperation still runs and records its status.
	    		if (insertDeployOperationMeta( _operation + 1, deployOperation[1], _operationType)) {
		    		_isOperationComplete = false;
	
		    		if (_operationType.equals(OP_TYPE_SQL)) {
		    			try {
		        			taskProgress( DbmsCloudResources.format("DBMS_CLOUD_DEPLOY_START_SQL", new Object[] { deployOperation[1]}));
		    				// The whole file is passed as one script; a script that reports any
		    				// error marks the step as failed.
		    				if (!executeSql(getFileAsString(deployOperation[1])))
		    					setExitCode(ExitCode.EXIT_ERROR);
		    			} catch (Exception e) {
		    				Logger.warn(DeployPdbAPI.class, e);
		    				eLogException(e);
		    			}
		    		} else if (_operationType.equals(OP_TYPE_LDR)) {
		    			
		    		} else if (_operationType.equals(OP_TYPE_BLD)) {
		    			
		    		}
		    		if (_operationType.equals(OP_TYPE_LDR)) {
		    			try {
		        			taskProgress( DbmsCloudResources.format("DBMS_CLOUD_DEPLOY_START_LOAD", new Object[] { deployOperation[1]}));
		        			executeLdr( deployOperation[1]);
		    			} catch (Exception e) {
		    				setExitCode(ExitCode.EXIT_ERROR);
		    				Logger.warn(DeployPdbAPI.class, e);
		    				eLogException(e);
		    			}
		    		}
	    		}
	    		// Runs for every step, including those whose metadata insert failed.
	    		completeOperation();
	    	}
	    	completeDeployment( "DBMS_CLOUD_DEPLOY_FINISH");
        } catch (ExecutionException un) {
        	
        }
        return getDeployExitCode();
	}
	
	/**
	 * Closes the step's log file before its name is written into the operation row, then marks the
	 * step as recorded. A failing metadata update raises the exit code from SDDeployAPI but the
	 * step is still marked complete.
	 */
	private void completeOperation() {
		_tLogger.finished();
    	try {
    		// The status key is built from this step's own exit code, which is reset at the start
    		// of each step.
    		String operationStatus = _isCancel ? DbmsCloudResources.getString("DBMS_CLOUD_CANCELLED_STATUS"): DbmsCloudResources.getString("DBMS_CLOUD_DEPLOY_" + getOperationExitCode());
    		updateDeployOperationMeta( _operation + 1, _operationType, operationStatus, _tLogger.getLogName(), _operationId, _displayFileFormat);
    	} catch (Exception e) {
    		setExitCode(_sDDeployAPI.getExitCode());
    	}
		_isOperationComplete  = true;
	}
	
	/**
	 * Writes the deployment's final status, derived from the worst code over all steps unless the
	 * run was cancelled, commits it and refreshes the monitor. msg is shown as task progress
	 * before the update.
	 */
	private void completeDeployment(String msg) {
		try {
			taskProgress( msg);
			String deployStatus = _isCancel ? DbmsCloudResources.getString("DBMS_CLOUD_CANCELLED_STATUS"): DbmsCloudResources.getString("DBMS_CLOUD_DEPLOY_" + getDeployExitCode());
			_sDDeployAPI.updateSdDeploy(_cartName, deployStatus);
			_conn.commit();
			refreshMonitor();
		} catch (Exception e) {
			setExitCode(_sDDeployAPI.getExitCode());
		}
	}
	
	 /**
	  * Records a cancelled run: the severe code raises both step and deployment codes, an
	  * unrecorded step is finished with the cancelled status, the deployment status is written,
	  * and finish releases the connection. The returned code is finish's.
	  */
	 public ExitCode cancelled() {
			_isCancel  = true;
			ExitCode retVal = ExitCode.EXIT_SEVERE;
			retVal.setShortMessage( DbmsCloudResources.getString("DBMS_CLOUD_CANCELLED_STATUS") + " ");
			retVal.setMessage(DbmsCloudResources.getString("DBMS_CLOUD_CANCELLED_MSG"));
			setExitCode(retVal);
	        
	        if (!_isOperationComplete) {
	        	completeOperation();
	        	refreshMonitor();
	        }
	        completeDeployment( DbmsCloudResources.getString("DBMS_CLOUD_CANCELLED_MSG"));
	        return finish();
	    }

	 	/**
	 	 * Same path as cancelled() but with the failed status and message, and without setting
	 	 * _isCancel, so the statuses come from the severe code.
	 	 */
	 	public ExitCode failed() {
			ExitCode retVal = ExitCode.EXIT_SEVERE;
			retVal.setShortMessage( DbmsCloudResources.getString("DBMS_CLOUD_FAILED_STATUS") + " ");
			retVal.setMessage(DbmsCloudResources.getString("DBMS_CLOUD_FAILED_MSG"));
			setExitCode(retVal);
	        
	        if (!_isOperationComplete) {
	        	completeOperation();
	        	refreshMonitor();
	        }
	        completeDeployment( DbmsCloudResources.getString("DBMS_CLOUD_FAILED_MSG"));
	        return finish();
	    }
	    
		/**
		 * Undoes lockConnectionLong and closes a cloned connection. Auto-commit is restored only
		 * while the lock is held; if restoring fails the connection is still unlocked. The lock
		 * flags in both helper APIs are cleared in every case. Problems here only lower the result
		 * to a warning, and _exitCode is first reset to success, so the result reflects only this
		 * cleanup.
		 */
		public ExitCode finish() {
			setExitCode( ExitCode.EXIT_SUCCESS);
	    	try {
	        	if (_connLocked) {
	        		_conn.setAutoCommit( _autoCommit);
	        		Connections.getInstance().unlock(_conn);
	        	}
	        } catch (Exception e) {
	        	Connections.getInstance().unlock(_conn);
	        	Logger.warn(DeployPdbAPI.class, e);
	        	setExitCode(ExitCode.EXIT_WARNING);
	        	getExitCode().setShortMessage(e.getMessage());
	        	eLogException(e);
	        } finally {
	        	_cloudAPI.isConnLocked(false);
	        	_sDDeployAPI.isConnLocked(false);
	        	_connLocked = false;
	        	try {
	        		if (_isConnClone) {
        				_conn.close();
        				_isConnClone = false;
	        		}
	        	} catch (Exception e) {
	        		Logger.warn(DeployPdbAPI.class, e);
	        		setExitCode(ExitCode.EXIT_WARNING);
	        		getExitCode().setShortMessage(e.getMessage());
	        		eLogException(e);
	         	}
	        }
	    	return getExitCode();
		}
	
	/**
	 * Takes the shared lock on the connection, saves its auto-commit setting and then turns
	 * auto-commit off. Returns false with a severe exit code when the lock is refused or any call
	 * throws.
	 */
	private boolean lockConnectionLong() {
        try {
        	_connLocked = Connections.getInstance().lock(_conn );
           	if (!_connLocked) {
            	setExitCode(ExitCode.EXIT_SEVERE);
            	getExitCode().setShortMessage(DbmsCloudResources.getString("DBMS_CLOUD_LOCK_CONN_ERR"));
        		Logger.warn(DeployPdbAPI.class, getExitCode().getShortMessage());
            	return false;
            }
        	_autoCommit = _conn.getAutoCommit();
        	_conn.setAutoCommit( false);
        } catch (Exception e) {
        	Logger.severe(DeployPdbAPI.class, e);
        	setExitCode(ExitCode.EXIT_SEVERE);
        	getExitCode().setShortMessage(e.getMessage());
        	return false;
        }
        return _connLocked;
    }
	
	public ExitCode getExitCode() {
		return _exitCode;
	}
	
	/**
	 * Sets the current code and offers it to both escalating codes. For example, after a warning
	 * in a step, a later setExitCode(EXIT_SUCCESS) resets _exitCode but leaves the step and
	 * deployment codes at the warning. Both escalating codes must be non-null before this is
	 * called.
	 */
	public void setExitCode(ExitCode exitCode) {
		_exitCode = exitCode;
		setOperationExitCode( _exitCode);
		setDeployExitCode( _exitCode);
	}
	
	public void setOperationExitCode(ExitCode exitCode) {
		// Replaces the stored code only when the new one has strictly higher severity, so a step's
		// code never goes down until executeDeploy resets it.
		if (exitCode != null && _operationExitCode.getSeverity() < exitCode.getSeverity()) {
			_operationExitCode = exitCode;
		}
	}
	
	public void setDeployExitCode(ExitCode exitCode) {
		if (exitCode != null && _deployExitCode.getSeverity() < exitCode.getSeverity())
			_deployExitCode = exitCode;
	}
	
	public ExitCode getOperationExitCode() {
		return _operationExitCode;
	}

	public ExitCode getDeployExitCode() {
		return _deployExitCode;
	}

	 /**
	  * Reads a file from _deployDir as UTF-8 lines, dropping every line that starts with "--";
	  * blank lines are kept.
	  */
	 private ArrayList<String>getFileAsArray( String fileName) throws Exception {
        ArrayList<String> fileContent = new ArrayList<String>();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(_deployDir + File.separator + fileName), "UTF8"))) {
        	String sCurrentLine;
        	while ((sCurrentLine = br.readLine()) != null) {
        		if (!sCurrentLine.startsWith("--"))
        			fileContent.add(sCurrentLine);
            }
        }
        return fileContent;
    }
    
    /**
     * Returns the UTF-8 file content with each line ending in "\n", whatever line endings the file
     * used.
     */
    private String getFileAsString( String fileName) throws Exception {
        StringBuffer fileContent = new StringBuffer();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(_deployDir + File.separator + fileName), "UTF8"))) {
        	String sCurrentLine;
        	while ((sCurrentLine = br.readLine()) != null) {
            	fileContent.append(sCurrentLine + NL);
            }
        }
        return fileContent.toString();
    }

    /**
     * Parses the UTF-8 file in _deployDir as a single JSON object; other top-level JSON values
     * make readObject throw.
     */
    private JsonObject getJsonObject(String fileName) throws Exception {
    	JsonObject retVal;
    	try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(_deployDir + File.separator + fileName), "UTF8"))) {
    		retVal = Json.createReader(br).readObject();
        }
        return retVal;
    }

    /**
     * Runs one load step described by a JSON file. initLdr derives the source, storage and target
     * values first; then each action flag set to "true" runs in a fixed order: put, copy, external
     * table, drop data, insert, copy log, copy bad, bad preview, drop bad and log. A failed put
     * ends the step; other failures only raise the exit code and the remaining actions still run.
     * Any bad rows turn the step into at least a warning. Outcomes reach the caller only through
     * the exit codes.
     */
    protected boolean executeLdr( String fileName) {
    	try {
	    	JsonObject jsonObject  = getJsonObject( fileName);
	       	initLdr( jsonObject);
	        // getJsonObject throws if displayFileFormat is missing, which lands in the catch and
	        // marks the step as an error.
	        _displayFileFormat = jsonObject.getJsonObject( DISPLAY_FILE_FORMAT).toString();
	        
	        if (jsonObject.getString( ACTION_UPLOAD_DATA, JsonValue.FALSE.toString()).equals( JsonValue.TRUE.toString())) {
	        	if (!doPut(jsonObject)) {
	        		setExitCode(ExitCode.EXIT_ERROR);
	        		return false;
	        	}
	        }
	        if (jsonObject.getString( ACTION_COPY_DATA, JsonValue.FALSE.toString()).equals( JsonValue.TRUE.toString())) {
	        	if (!doCopy(jsonObject)){
	        		setExitCode(ExitCode.EXIT_ERROR);
	        	}
	        }
	        if (jsonObject.getString( ACTION_EXTERNAL_TABLE, JsonValue.FALSE.toString()).equals( JsonValue.TRUE.toString())) {
	        	if (!doExternalTable(jsonObject)){
	        		setExitCode(ExitCode.EXIT_ERROR);
	        	}
	        }
	        if (jsonObject.getString( ACTION_DROP_DATA, JsonValue.FALSE.toString()).equals( JsonValue.TRUE.toString())) {
	        	if (!doDropData(jsonObject)){
	        		setExitCode(ExitCode.EXIT_ERROR);
	        	}
	        }
	        if (jsonObject.getString( ACTION_INSERT_DATA, JsonValue.FALSE.toString()).equals( JsonValue.TRUE.toString())) {
	        	if (!doInsert(jsonObject)) {
	        		setExitCode(ExitCode.EXIT_ERROR);
	        	}
	        }
	        if (jsonObject.getString( ACTION_COPY_LOG, JsonValue.FALSE.toString()).equals( JsonValue.TRUE.toString())) {
	        	if (!doCopyLog(jsonObject)) {
	        		setExitCode(ExitCode.EXIT_ERROR);
	        	}
	        }
	        if (jsonObject.getString( ACTION_COPY_BAD, JsonValue.FALSE.toString()).equals( JsonValue.TRUE.toString())) {
	        	if (!doCopyBad(jsonObject)) {
	        		setExitCode(ExitCode.EXIT_ERROR);
	        	}
	        }
	        // The preview runs whatever the flags say, but does nothing unless the latest copy or
	        // validation found bad rows.
	        doBadPreview(jsonObject);
	        if (jsonObject.getString( ACTION_DROP_BAD_AND_LOG, JsonValue.FALSE.toString()).equals( JsonValue.TRUE.toString())) {
	        	if (!doDropLogAndBad(jsonObject)) {
	        		setExitCode(ExitCode.EXIT_ERROR);
	        	}
	        }
	        if (_isBadRows) {
	        	setExitCode(ExitCode.EXIT_WARNING);
	        }
		} catch (Exception e) {
			Logger.warn(DeployPdbAPI.class, e);
			setExitCode(ExitCode.EXIT_ERROR);
			eLogException(e);
			return true;
		} finally {
			// The finally block always writes the step status to the log, using the current exit
			// code, and the bad-row count when one is known.
			eLog(NL);
			eLog( DbmsCloudResources.format("DBMS_CLOUD_DEPLOY_OP_STATUS", new Object[] { DbmsCloudResources.getString("DBMS_CLOUD_DEPLOY_" + getExitCode())} ));
			if (_badRowCount != null) {
				eLog(DbmsCloudResources.format("DBMS_CLOUD_VAL_XTAB_BAD_COUNT", new Object[] { _xTabBad, _badRowCount} ));
			}
        }
		return true;
    }
    
    /**
     * Fills the load fields from the step JSON. Example: with dataFileName "sales.csv", format
     * "csv" and storage location "loc/o", the data is staged at "loc/o/" plus getTempName("sales")
     * plus ".csv", and the bucket location becomes "loc/o/". For a cloud source the data file path
     * itself is the staged object and the bucket is everything before its last "/". Any failure
     * sets an error code and returns false.
     */
    private boolean initLdr( JsonObject jsonObject) {
    	try {
    		_isSourceDbo = jsonObject.getString( IS_SOURCE_DBO, JsonValue.FALSE.toString()).equals( JsonValue.TRUE.toString());
    		_isSourceLocalFile = jsonObject.getString( IS_SOURCE_LOCAL_FILE, JsonValue.FALSE.toString()).equals( JsonValue.TRUE.toString());
    		_isSourceCloudFile = jsonObject.getString( IS_SOURCE_CLOUD_FILE, JsonValue.FALSE.toString()).equals( JsonValue.TRUE.toString());
			if (!_isSourceDbo)
				_dataFilePath = jsonObject.getString(DATA_FILE_PATH);				
			// The default format is "csv"; it is also the extension given to the staged file name.
			_dataFormat = jsonObject.getString( DATA_FILE_FORMAT, "CSV".toLowerCase());
			_dataBucketStgLoc = jsonObject.getString( TARGET_STORAGE_LOCATION, "");
		    _dataFileShortName = jsonObject.getString( DATA_FILE_NAME, "");

			int pos = _dataFileShortName.lastIndexOf( ".");
			// Drops only the last extension, so "a.b.csv" becomes "a.b"; a name without a dot is
			// used whole.
			String fileName = (pos == -1) ? _dataFileShortName : _dataFileShortName.substring( 0, pos);
			String tempFileName = DataReaderUtils.getTempName( fileName) + "." + _dataFormat;
            if (_isSourceCloudFile) {
            	_dataFileStgLoc = _dataFilePath;
            	_dataBucketStgLoc = _dataFilePath.substring( 0, _dataFilePath.lastIndexOf("/"));
            } else { 
            	_dataFileStgLoc =  _dataBucketStgLoc.endsWith("/") ? (_dataBucketStgLoc + tempFileName) : _dataBucketStgLoc + "/" + (tempFileName);
            }
            // Guarantees the trailing "/" that doCopyLog, doCopyBad and the preview rely on when
            // appending file names.
            if (!_dataBucketStgLoc.endsWith("/"))
            	_dataBucketStgLoc  = _dataBucketStgLoc  + "/";
			
			_dataFileCredential = jsonObject.getString( DATA_FILE_CREDENTIAL, "");
			_cloudCredential = jsonObject.getString( TARGET_CREDENTIAL, "");
			_schema = jsonObject.getString( TARGET_SCHEMA, "");
			// The target schema from the step also becomes the cloud API's schema and is used by
			// executeSql in later steps.
			_cloudAPI.setSchema( _schema);
			_targetTable  = jsonObject.getString( TARGET_TABLE, "");
		} catch (Exception e) {
			setExitCode(ExitCode.EXIT_ERROR);
			Logger.warn(DeployPdbAPI.class, e);
			eLogException(e);
			return false;
		}
		return true;
    }

	/**
	 * Uploads the data file to _dataFileStgLoc. A DBO source is read from the expanded archive,
	 * other sources from dataFilePath. Depending on _isUploadViaDBMS_CLOUD it goes through
	 * DbmsCloudAPI or straight to object storage, and either way returns false on failure after
	 * logging.
	 */
	public boolean doPut(JsonObject jsonObject) {
		String sourceFile = _isSourceDbo ? _deployDir.getPath() + File.separator + _dataFileShortName : _dataFilePath;
		if (_isUploadViaDBMS_CLOUD) {
			Logger.info( getClass(), DbmsCloudResources.getString("DBMS_CLOUD_ATTEMPTING") +  " " + DbmsCloudResources.getString("DBMS_CLOUD_UPLOAD_DB"));
	        try {
	        	try (FileInputStream in = new FileInputStream( sourceFile)) {
	        		_cloudAPI.putObject(  _cloudCredential, _dataFileStgLoc, in);
	        		in.close();
	    		}
			} catch (Exception e) {
				Logger.warn(DeployPdbAPI.class, e);
				eLogException(e);
				return false;
			}
		} else {
        	String opSuccess  = DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS");
        	
			eLog( DbmsCloudResources.format("DBMS_CLOUD_STEP_START", new Object[] { DbmsCloudResources.getString("DBMS_CLOUD_STEP_PUT_DATA")} ));
        	eLog(DbmsCloudResources.getString("DBMS_CLOUD_UPLOAD_OPT"));
        	
    		OracleSwiftObjectStorage osos = null;
    		Logger.info( getClass(), 
    	    		DbmsCloudResources.getString("DBMS_CLOUD_ATTEMPTING") +  " " + DbmsCloudResources.getString("DBMS_CLOUD_UPLOAD_OPT"));
    		
 
    		try (FileInputStream in = new FileInputStream( sourceFile)){
    			osos = OracleSwiftObjectStorage.find( _dataFileStgLoc);
        		if(osos != null) {
        			URL url = new URL( _dataFileStgLoc);
        			String path = url.getPath();
        			// Keeps everything after the first "/" found at index 4 or later in the URL
        			// path; for path "/aa/bb/cc/f.csv" that "/" is at index 6, giving "cc/f.csv".
        			String targetFile = path.substring(path.indexOf('/',4) + 1);
    
        			osos.connect();
    				osos.copy(in,
    	        			targetFile, 
    	        			new SimpleByteProgressMonitor(),
    	        			StandardCopyOption.REPLACE_EXISTING);
    			} else {
					eLog(DbmsCloudResources.getString("DBMS_CLOUD_UPLOAD_OSOS_ERROR"));
					eLog(DbmsCloudResources.getString("DBMS_CLOUD_UPLOAD_OPT_ERROR"));
					return false;
    			}
    		} catch (Exception e) {
    			eLog(DbmsCloudResources.getString("DBMS_CLOUD_UPLOAD_OPT_ERROR"));
    			Logger.warn(DeployPdbAPI.class, e);
    			eLogException(e);
    			return false;
    		} finally {
    			// The storage connection is closed whether the copy worked or not.
    			if (osos != null) {
    				osos.disconnect();
    			}
	        }
    		eLog(opSuccess);
    		eLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", new Object[] { DbmsCloudResources.getString("DBMS_CLOUD_STEP_PUT_DATA") }) + NL);	        		
		}
		return true;
	}
	
	/**
	 * Starts a copy of the staged data into the target table and works out where its logs and bad
	 * rows went. When the copy throws, the last operation id from the cloud API is still used so
	 * logs can be read. No id or a negative id returns false. For id 42 the tables are
	 * "COPY$42_LOG" and "COPY$42_BAD". Bad rows count only when the bad table's count is present,
	 * non-empty and not "0".
	 */
	public boolean doCopy(JsonObject jsonObject) throws SQLException {
		// Resets the shared bad/log state so later actions do not use the results of an earlier
		// copy or validation.
		_isLogRows  = false;
        _isBadRows  = false;
	    _xTabLog  = "";
	    _xTabBad  = "";
	    _badFileNames  = new ArrayList<String>();
	    _logFileNames  = new ArrayList<String>();
		
		try  {
			String copyDataProcedure = _cloudAPI.getCopyDataProcedure( jsonObject.getString( TARGET_TABLE), _dataFileCredential, _dataFileStgLoc, _schema,
    	    		jsonObject.getString( DATA_FIELDS, ""), formatString( jsonObject.getString( DATA_CLOUD_FORMAT)));
            _operationId = _cloudAPI.doCopy( copyDataProcedure);
        }
    	catch (Exception e) {
	        	setExitCode( _cloudAPI.getExitCode());
	        	_operationId  = _cloudAPI.getLastOperationId();
       	}			
        if (_operationId == null || _operationId.compareTo( new BigDecimal( 0)) == -1)
        	return false;
        String xTabPrefix = "COPY$";
        _xTabLog  = xTabPrefix + _operationId + "_LOG";
        _xTabBad  = xTabPrefix + _operationId + "_BAD";
    	
        _isLogRows  = _cloudAPI.logXTabLog( _schema, _xTabLog, _badFileNames, _logFileNames);
    	_badRowCount  = _cloudAPI.getCountCloudTab( _xTabBad);
        _isBadRows  = (_badRowCount != null && !_badRowCount.isEmpty() && !_badRowCount.equals("0"));
		return true;
	}
	
	/**
	 * Creates an external table over the staged data and, when asked, validates it. A creation
	 * failure returns false at once. Validation uses the row limit only when isValidateLimit is
	 * "true", defaulting the limit to "0"; otherwise the limit is null. The log and bad tables
	 * take the "VALIDATE$" prefix with the operation id, and the bad-row check is the same as in
	 * doCopy.
	 */
	public boolean doExternalTable(JsonObject jsonObject) throws SQLException {
		_isLogRows  = false;
        _isBadRows  = false;
	    _xTabLog  = "";
	    _xTabBad  = "";
	    _badFileNames  = new ArrayList<String>();
	    _logFileNames  = new ArrayList<String>();
		
		try {
			String createTableStatement = _cloudAPI.getExtCreateTableStatement( _targetTable, _dataFileCredential, _dataFileStgLoc, _schema,
					jsonObject.getString( TARGET_COLUMNS, ""), formatString( jsonObject.getString( DATA_CLOUD_FORMAT)));
			_cloudAPI.createExternalTable( createTableStatement);
		} catch (Exception e) {
			setExitCode( _cloudAPI.getExitCode());
			return false;
		}
		if (jsonObject.getString( ACTION_VALIDATE_DATA, JsonValue.FALSE.toString()).equals( JsonValue.TRUE.toString())) {
	    	try {
	    		BigDecimal isValidateLimit  = null;
	    		if (jsonObject.getString( IS_VALIDATE_LIMIT, JsonValue.FALSE.toString()).equals( JsonValue.TRUE.toString())) {
	    			isValidateLimit  = new BigDecimal(jsonObject.getString( VALIDATE_LIMIT, "0"));
	    		}
		        _operationId  = _cloudAPI.validateExternalTable( _targetTable, _schema, isValidateLimit);
	    	}
	    	catch (SQLException e) {
	        	setExitCode( _cloudAPI.getExitCode());
	        	_operationId  = _cloudAPI.getLastOperationId();
	        }
		}
		if (_operationId == null || _operationId.compareTo( new BigDecimal( 0)) == -1)
        	return false;
        String xTabPrefix = "VALIDATE$";
        _xTabLog  = xTabPrefix + _operationId + "_LOG";
        _xTabBad  = xTabPrefix + _operationId + "_BAD";
    	
        _isLogRows  = _cloudAPI.logXTabLog( _schema, _xTabLog, _badFileNames, _logFileNames);
    	_badRowCount  = _cloudAPI.getCountCloudTab( _xTabBad);
        _isBadRows  = (_badRowCount != null && !_badRowCount.isEmpty() && !_badRowCount.equals("0"));
		return true;
	}

	/**
	 * Deletes the staged data object, by the same route doPut used for uploads. With direct
	 * storage, a location the storage classes cannot match is only logged and still counts as
	 * success.
	 */
	public boolean doDropData(JsonObject jsonObject) {
		if (_isUploadViaDBMS_CLOUD) {
	        try {
	        	_cloudAPI.deleteObject( _cloudCredential, _dataFileStgLoc);
			} catch (Exception e) {
				Logger.warn(DeployPdbAPI.class, e);
				eLogException(e);
				return false;
			}
        } else {
        	
        	String opSuccess  = DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS");
	     
	        eLog( DbmsCloudResources.format("DBMS_CLOUD_STEP_START", new Object[] { DbmsCloudResources.getString("DBMS_CLOUD_STEP_DELETE_OBJECT")} ));		
	   		OracleSwiftObjectStorage osos = null;
	   		Logger.info( getClass(), 
	   	    		DbmsCloudResources.getString("DBMS_CLOUD_ATTEMPTING") +  " " + DbmsCloudResources.getString("DBMS_CLOUD_UPLOAD_OPT"));
	    	try {
	    	
	    		osos = OracleSwiftObjectStorage.find( _dataFileStgLoc);
	        	if(osos != null) {
	        		URL url = new URL( _dataFileStgLoc);
		        	String path = url.getPath();
		        	// Same path trimming as in doPut, so the deleted object is the one that was
		        	// uploaded.
		        	String targetFile = path.substring(path.indexOf('/',4) + 1);

	    			osos.connect();
	    			osos.delete(targetFile);
	    		} else {
					eLog(DbmsCloudResources.getString("DBMS_CLOUD_UPLOAD_OSOS_ERROR"));
					
	    		}
	    	} catch (Exception e) {
	    		eLog(DbmsCloudResources.getString("DBMS_CLOUD_UPLOAD_OPT_ERROR"));
	    		Logger.warn(DeployPdbAPI.class, e);
	    		eLogException(e);
	    		return false;
	    	} finally {
	    		if (osos != null) {
	    			osos.disconnect();
	    		}
	        }
        	eLog(opSuccess);	        		
        	eLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END", new Object[] { DbmsCloudResources.getString("DBMS_CLOUD_STEP_DELETE_OBJECT")} ) + NL);
     	}
	        return true;
	}

	/**
	 * Accepts the insert action without doing anything, so it never fails the step.
	 */
	protected boolean doInsert(JsonObject jsonObject) {
		return true;
	}

	/**
	 * Copies the log files named by the last copy or validation into the bucket folder and stores
	 * the returned locations on this step's operation row. Does nothing when no log rows were
	 * found.
	 */
	protected boolean doCopyLog(JsonObject jsonObject) {
    	String logFileLocations  = null;
        if (_isLogRows) {
            try {
            	logFileLocations = _cloudAPI.putObject( _dataFileCredential, _dataBucketStgLoc, _logFileNames, false);
			} catch (Exception e) {
				Logger.warn(DeployPdbAPI.class, e);
				eLogException(e);
				return false;
    		}
            try {
	            _sDDeployAPI.updateSdDeployOperationLogFiles( _cartName, _operation + 1, logFileLocations);
	       	} catch (Exception e) {
	        	setExitCode(_sDDeployAPI.getExitCode());
	            return false;
	        }
        }
        return true;
	}

	/**
	 * Same as doCopyLog but for bad files; the locations are also kept in _badFileLocations, which
	 * is reset to "" first.
	 */
	protected boolean doCopyBad( JsonObject jsonObject) {
    	_badFileLocations   = "";
        if (_isBadRows) {
            try {
            	_badFileLocations  = _cloudAPI.putObject( _dataFileCredential, _dataBucketStgLoc, _badFileNames, false);
			} catch (Exception e) {
				Logger.warn(DeployPdbAPI.class, e);
				eLogException(e);
				return false;
    		}
           	try {
		        _sDDeployAPI.updateSdDeployOperationBadFiles( _cartName, _operation + 1, _badFileLocations);
	       	} catch (Exception e) {
	        	setExitCode(_sDDeployAPI.getExitCode());
	            return false;
	        }
        }
        return true;
	}
	
	/**
	 * Builds a preview of bad rows, capped at 20000 characters in total, and stores it on the
	 * operation row. Each file's sample gets the remaining budget, so a first sample of 15000
	 * characters leaves 5000 for the next, and the loop stops once the budget reaches zero.
	 * badFileList holds one name at a time, added before use and removed after.
	 */
	protected boolean doBadPreview(JsonObject jsonObject) {
        if (_isBadRows) {
            ArrayList<String> badFileList = new ArrayList<String>();
            Integer remaining = 20000;
			StringBuffer badBuf = new StringBuffer();
            String badSample;
            String badPrefixCloud = "";
            String targetFile;
            if (_badFileNames != null) {
                // When bad files were already copied they are sampled where doCopyBad put them;
                // for a cloud source that is the folder holding the data file.
                if (jsonObject.getString( ACTION_COPY_BAD, JsonValue.FALSE.toString()).equals( JsonValue.TRUE.toString())) {
                 	for (int i = 0; i < _badFileNames.size() && remaining > 0; i++) {
	                	badFileList.add(_badFileNames.get(i));
						targetFile = "";
						String badFilePath = "";
						if (_isSourceCloudFile) {
							int cloudRoot = _dataFilePath.lastIndexOf("/");
							String bucketPath = cloudRoot < 0 ? _dataFilePath : _dataFilePath.substring( 0, cloudRoot);
							targetFile = bucketPath + "/" + _badFileNames.get(i);
						} else {
							targetFile = _dataBucketStgLoc + _badFileNames.get(i);
						}
						badSample = DataUIUtils.getSample( _connName, targetFile, _dataFileCredential, remaining);
						if (badSample != null) {
			            	badBuf.append( badSample);
			            	remaining = remaining - badSample.length();
			            }
						badFileList.remove(0);
	                }
                } else {
                    for (int i = 0; i < _badFileNames.size() && remaining > 0; i++) {
	                	badFileList.add(_badFileNames.get(i));
						// Bad files that were not copied are put one at a time next to the staged
						// data, sampled and deleted again, so only the preview text is kept.
						try {
			            	badPrefixCloud  = _cloudAPI.putObject( _dataFileCredential, _dataFileStgLoc, badFileList, false);
						} catch (Exception e) {
							Logger.warn(DeployPdbAPI.class, e);
							setExitCode(_cloudAPI.getExitCode());
							return false;
				    	}
	                	targetFile = badPrefixCloud;
						try {
							badSample = DataUIUtils.getSample( _connName, targetFile, _dataFileCredential, remaining);
							if (badSample != null) {
				            	badBuf.append( badSample);
				            	remaining = remaining - badSample.length();
				            }
	                        _cloudAPI.deleteObject( _dataFileCredential, _dataFileStgLoc, badFileList);
						} catch (Exception e) {
							Logger.warn(DeployPdbAPI.class, e);
							eLogException(e);
							return false;
						}
	                    badFileList.remove(0);
                    }
                }
            }
			try {
				// The preview is stored even when it is empty, for example when no bad file names
				// were collected.
				_sDDeployAPI.updateSdDeployOperationPreview( _cartName, _operation + 1, badBuf.toString());
	        } catch (Exception e) {
	        	setExitCode(_sDDeployAPI.getExitCode());
	            return false;
	        }
        }
		return true;
	}

	/**
	 * Accepts the drop action without doing anything; bad and log files are left in place.
	 */
	protected boolean doDropLogAndBad(JsonObject jsonObject) {
		return true;
	}
    
	/**
	 * Runs a script text on the locked connection under the target schema and logs both the script
	 * and its output. Success is read from the runner context's "sqldev.error.any.in" property
	 * after the run, so any statement error in the script fails the step. A failure to switch
	 * schema returns false without running anything.
	 */
	public boolean executeSql(String sql) {
		try {
    		try {
    			_conn.setSchema( _schema);
    		} catch (Exception e) {
				Logger.warn(DeployPdbAPI.class, e);
				eLogException(e);
    			return false;
    		}
    		// A trailing newline is added so the last statement of the file is terminated.
    		String newSql = sql + getTerm();
    		eLog(newSql);
			String encoding = ScriptRunnerContext.getOutputEncoding();
    		StringReader sb = new StringReader( newSql);
    		ScriptExecutor se = new ScriptExecutor(sb, _conn);
    		ScriptRunnerContext src = new ScriptRunnerContext();
    		src.putProperty("script.runner.using.systemout", Boolean.TRUE);
    		se.setScriptRunnerContext(src);
    		
    		// The runner's output is captured in memory and decoded with the runner's output
    		// encoding; the buffered stream must be flushed before reading the bytes.
    		ByteArrayOutputStream os = new ByteArrayOutputStream();
			BufferedOutputStream bos = new BufferedOutputStream(os);
    		se.setOut(bos);
    		se.run();
    		bos.flush();
			String ret = os.toString(encoding);
			eLog(ret);
    		return !((Boolean)src.getProperty("sqldev.error.any.in")).booleanValue();
		} catch (Exception e) {
			Logger.warn(DeployPdbAPI.class, e);
			eLogException(e);
			return false;
			
		} finally {
    		// Restores the connection user's schema after each script, unless the user is the
    		// target schema, even when the script failed.
    		if (!_isSchemaConnOwner) {
    			try {
        			_conn.setSchema( _connUser);
        		} catch (Exception e) {
    				Logger.warn(DeployPdbAPI.class, e);
    				eLogException(e);
        		}
    		}
		}
	}
	
	/**
	 * Inserts the step's operation row and commits at once, since auto-commit is off during the
	 * run; returns false with SDDeployAPI's code on SQLException.
	 */
	public boolean insertDeployOperationMeta( int operationNumber, String operationName, String operationType) {
		try {
        	_sDDeployAPI.insertSdDeployOperation(_cartName, operationNumber, operationName, operationType);
        	_conn.commit();
        	refreshMonitor();
	    } catch (SQLException e) {
	    	setExitCode(_sDDeployAPI.getExitCode());
	    	return false;
	    }
		return true;
	}
	
	/**
	 * Writes a step's status, log file name and, for LDR steps, its source and target, then
	 * commits and refreshes the monitor. The operation id and file format parameters are not
	 * forwarded; null is passed in their places.
	 */
	public boolean updateDeployOperationMeta( int operationNumber, String operationType, String status, String logName, BigDecimal operationId, String displayFileFormat) {
		String targetName = null;
		String srcPath = null;
		try {
			if (operationType.equals( OP_TYPE_LDR)) {
				srcPath = _isSourceDbo ? _dataFileShortName : _dataFilePath;
				targetName = _targetTable;
			}
			// Only LDR steps record a source and a target: the data file and the target table.
			_sDDeployAPI.updateSdDeployOperation(_cartName, operationNumber, status, logName, null, null, srcPath, targetName);
        	_conn.commit();
        	refreshMonitor();
        } catch (Exception e) {
        	setExitCode(_sDDeployAPI.getExitCode());
        	return false;
        }
        return true;
	}

	/**
	 * Checks there is a zip path and expands it, setting _zipFileSize and _deployDir. Returns ""
	 * on success or the message to report.
	 */
	private String validateDeploy() {
		String retVal = "";
        if (_zipFile == null || _zipFile.isEmpty())
        	return DbmsCloudResources.getString("DBMS_CLOUD_START_ERR_DEPLOY_NO_ZIP");
        try {
        	File deployZip = new File( _zipFile);
        	_zipFileSize = new BigDecimal( deployZip.length());
        	_deployDir = expandZip( deployZip);
        } catch (Exception e) {
        	Logger.warn(DeployPdbAPI.class, e);
        	eLogException(e);
        	return DbmsCloudResources.format("DBMS_CLOUD_START_ERR_DEPLOY_UNZIP", new Object[] { _zipFile});
        }
		return retVal;
	}

	/**
	 * Extracts the zip into a new temporary directory under the user temp area and returns it.
	 * Entries are written in 4096-byte chunks; directory entries become directories. Files for a
	 * nested entry are written only where their parent directory already exists.
	 */
	private static File expandZip(File zip) throws IOException {
        ZipEntry entry = null;
        File dir = null;
        int BUFFER = 4096;
        dir = Files.createTempDirectory( Resource.RAPTOR_USER_TEMP.toPath(), "cloudConfig").toFile();
        // Marks the directory for deletion when the JVM exits; Java only deletes a directory that
        // is empty at that time.
        dir.deleteOnExit();
        String dirPath = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream zipStream = new ZipInputStream(new FileInputStream(zip));) {
            for (entry = zipStream.getNextEntry(); entry != null; entry = zipStream.getNextEntry()) {
				// An entry such as "../x" resolves outside dirPath and is skipped; comparing
				// canonical paths also catches links and redundant segments.
				File outFile = new File(dir, entry.getName());
				// skip entries that would land outside the target directory
				if (!outFile.getCanonicalPath().startsWith(dirPath)) {
					continue;
				}
    			if (entry.isDirectory()) {
    			  	outFile.mkdir();
                } else {
                	try (OutputStream fos = new FileOutputStream(outFile); BufferedOutputStream dest = new BufferedOutputStream(fos);) {
	                    int count;
	                    byte data[] = new byte[BUFFER];
	                    while ((count = zipStream.read(data, 0, BUFFER)) > 0) {
	                        dest.write(data, 0, count);
	                    }
                	}
                }
                zipStream.closeEntry();
            }
        }
        return dir;
	}
	
	/**
	 * Puts a backslash before each double quote, so a"b becomes a\"b; all other characters are
	 * copied unchanged.
	 */
	private String formatString( String data) {
		StringBuffer sb  = new StringBuffer();
		int pos = 0;
		
		for (int i = 0; i < data.length(); i ++) {
			char chr  = data.charAt( i);
			if (chr == '"') {
				sb.append( "\\");
			} 
			sb.append( chr);
			pos++;
		}
		return sb.toString();
	}
	
	/**
	 * Terminator appended to each script by executeSql.
	 */
	private String getTerm() {
		return NL;
	}
	
	/**
	 * Shows msg on the running task; does nothing when no task exists.
	 */
	private void setProg( String msg) {
		RaptorTask<?> raptorTask = null;
		if (_task != null) {
			_task.getDescriptor().setMessage(msg);
		}
	}
	
	private boolean taskProgress() {
		return taskProgress( null);
	}
	
	/**
	 * Reports progress and checks for cancellation. A cancelled updater sets _isCancel and returns
	 * false; otherwise the message, when given, goes to the task. Without an updater, the message
	 * is logged only when the IDE runs headless.
	 */
	private boolean taskProgress( String taskMessage) {
		 if (_progressUpdater != null) {
				try {
					_progressUpdater.checkCanProceed();
				}catch(ExecutionException ex) {
					_isCancel = true;
					return false;
				}
				if (taskMessage != null) {
					_progressUpdater.getDescriptor().setMessage( taskMessage);
				}
			} else {
				if (IdeUtil.isHeadless()) {
					Logger.info( DeployPdbAPI.class, taskMessage);
				}
			}
		return true;
	}
	
	/**
	 * Returns the text of the current step's log file, closing the logger first so its content is
	 * complete. The file is read in the IDE encoding, and _tLogger is cleared afterwards, so a
	 * second call returns "" and later eLog calls do nothing until executeDeploy creates a new
	 * logger.
	 */
	public String getLogAsText() {
		StringBuffer buf = new StringBuffer();
		BufferedReader buffReader = null;
		if (_tLogger != null) {
			_tLogger.finished();
			String curLine  = null;
			FileInputStream fis;
			try {
				fis = new FileInputStream(_tLogger.getLogName());				
            	String encoding = Ide.getEnvironOptions().getEncoding();
                buffReader = new BufferedReader(new InputStreamReader(fis, encoding));

                while ((curLine  = buffReader.readLine()) != null) {
                	buf.append( curLine  + "\n");
                }
			} catch (IOException e) {
				Logger.warn(DeployPdbAPI.class, e);				
			} finally {
				if (buffReader != null) {
					try {
						buffReader.close();
					} catch (IOException e) {
						Logger.warn(DeployPdbAPI.class, e);
					}
				}
				_tLogger = null;
			}
		}
		return buf.toString();
	}
	
	/**
	 * Writes to the current step's log; silently skipped when there is no logger.
	 */
	protected void eLog(String msg) {
		if (_tLogger != null) _tLogger.log(msg);
	}

	protected void eLogException(Exception e) {
		if (_tLogger != null)  _tLogger.logException( e);
	}
}
