/*
 * Records deployment runs in two database tables: one deploy row per run and one operation row per
 * file. The JDBC connection comes either from the named-connection registry (startService with a
 * name) or is passed in directly (four-argument startService). Each insert, update and pstmtExec
 * call takes the connection lock unless the caller has said it already holds it, then runs the
 * statement and releases the lock. Failures are stored in the exit code, written to the optional
 * ToolLogger and rethrown as SQLException. When an insert fails with SQLState 42000, the missing
 * tables are created through the script runner and the insert is retried once. A start call must
 * come first, because every other method uses the stored connection, user and schema.
 */
package oracle.dbtools.raptor.extract;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Logger;

public class SDDeployAPI {

	
	/**
	 * NL is the statement terminator that executeSql appends through getTerm, and also the
	 * starting value of _spacing.
	 */
	private final static  String NL = "\n";
	private final static  String SPACE = " ";
	
	
	/**
	 * Set directly by the four-argument startService, or fetched from the registry by _connName in
	 * validateConnection.
	 */
	Connection _conn;
	String  _connName;
	String  _connUser;
	/**
	 * Session schema applied before each executeSql; if it is still null at validation, it
	 * defaults to the connection's user name.
	 */
	String  _schema;
	
	/**
	 * When true the caller already holds the connection lock, so lock() and unlock() leave the
	 * registry alone; set through isConnLocked(boolean).
	 */
	boolean _isConnLocked=false;
	/**
	 * True only when the four-argument startService sees the user equal to the schema; it stays
	 * false after the name-only startService, so executeSql then always resets the schema
	 * afterwards.
	 */
	boolean _isSchemaConnOwner;
	/**
	 * Last status; the error paths set messages on the ExitCode constants themselves before
	 * storing them here.
	 */
	ExitCode  _exitCode;
	ToolLogger    _tLogger;
	String _spacing = NL;
	

	
	// Constructors
	public SDDeployAPI(String connName, ToolLogger tLogger) {
		_connName = connName;
		_tLogger = tLogger;
	}
	
	public SDDeployAPI(ToolLogger tLogger) {
			_tLogger = tLogger;
	}
	
	public void isConnLocked(boolean isConnLocked) {
		
		_isConnLocked = isConnLocked;
	}
	
	public void setTLogger(ToolLogger tLogger) {
		_tLogger= tLogger;
	}


	/**
	 * Validates the named connection; sets the exit code to Severe on failure.
	 * @param connName
	 * @return
	 */
	public  ExitCode startService( String connName)  {
		ExitCode exitCode;
		String error;
		_connName = connName;
		// validateConnection returns an empty string on success, so only an empty result skips the
		// error branch, and on success the exit code is left as it was before this call.
		error = validateConnection();
		if(error == null || !error.isEmpty()) {
			exitCode = ExitCode.EXIT_SEVERE;
			exitCode.setShortMessage(SDDeployResources.getString("SD_DEPLOY_START_ERR") + SPACE );
			exitCode.setMessage(exitCode.getShortMessage() + error);
			setExitCode(exitCode);	
		}
		return getExitCode();
	}

	public ExitCode restartService(String connName, Connection connection, String connUser, String schema) {
		return startService(  connName,  connection,  connUser,  schema);
	}
	
	/**
	 * Uses an already opened connection and skips the registry lookup; connUser must not be null
	 * because of the equals call below.
	 */
	public ExitCode startService(String connName, Connection connection, String connUser, String schema)  {
		setExitCode(ExitCode.EXIT_SUCCESS);
		_connName = connName;
		_conn = connection;
		_connUser = connUser;
		_schema = schema;
		// For example, user HR with schema HR gives true, while schema SALES gives false and
		// executeSql switches back to HR after each script.
		_isSchemaConnOwner = _connUser.equals(_schema) ? true : false;
		return getExitCode();
	}

	public void finishService() {
		
	}
	
    public ExitCode getExitCode() {
		return _exitCode;
	}
	
	/**
	 * Marks EXIT_ERROR with the generic statement-failed prefix; the exception text goes only to
	 * the warning log and the ToolLogger, not into the stored short message.
	 */
	private void setExitCodeError (Exception e) {
		_exitCode = ExitCode.EXIT_ERROR;
		_exitCode.setShortMessage(SDDeployResources.getString("SD_DEPLOY_STATEMENT_FAILED") + SPACE);
		String message  = getExitCode().getShortMessage() + e.getLocalizedMessage();
		Logger.warn(this.getClass(), message);
		tLogException(e);
	}

	/**
	 * Variant for a message that is already built; lock() uses it when the connection cannot be
	 * locked.
	 */
	private void setExitCodeError ( String message) {
		_exitCode = ExitCode.EXIT_ERROR;
		_exitCode.setShortMessage(message);
		Logger.warn(this.getClass(), message);
		tLog(message);
	}

	public void setExitCode(ExitCode exitCode) {
		_exitCode = exitCode;
	}
	
	public  Connection getConnection() {
		return _conn;
	}

	public String getConnectionUser() {
		return _connUser;
	}
	
	public void setSchema( String schema) {
		_schema = schema;
	}
	
	public void setSqlSpacing(String spacing) {
		_spacing = spacing;
	}
	
    /**
     * Runs one statement and reports the outcome as a boolean instead of throwing; a lock failure
     * throws from lock() and is caught by the outer handler, so both kinds of failure give false
     * with the exit code set.
     */
    public boolean pstmtExec(String aLine) {
    		try {
    			if (!lock()) {
    				return false;
    			}
    			try {
    				try (PreparedStatement pstmt = _conn.prepareStatement(aLine)) {
    					pstmt.execute();
    				}
    			} catch (SQLException e) {
    				setExitCodeError( e);
    				return false;
    			} finally {
    				// The lock is released whether execute succeeds or fails, before the return
    				// below.
    				unlock(); 
    			}
        		return true;
    		} catch (SQLException e) {
    			setExitCodeError(  e);
    			return false;
    		}
	}
	
	/**
	 * Inserts the deploy header row with status EXECUTING, the current time as start time and the
	 * connection user as requester, using named binds through DBUtil.
	 */
	public void insertSdDeploy(String deployName, String fileLocation, String deploymentType, BigDecimal totalFiles, String deploySchema, String cloudStorageLocation, String cloudStorageCredential)  throws SQLException{
		final String SUCCESS = SDDeployResources.getString("SD_DEPLOY_SUCCESS");
		DBUtil dbutil = DBUtil.getInstance(_conn);
		Map<String, Object> bindHash = new HashMap() ;
		java.sql.Timestamp startTime= new java.sql.Timestamp(System.currentTimeMillis());
		String sql = DeployQuery.getQuery("insert_sd_deploy", _conn);
		
		bindHash.put("DEPLOY_NAME",  deployName );
		bindHash.put("STATUS", "EXECUTING");
		bindHash.put("START_TIME", startTime);
		bindHash.put("FILE_LOCATION", fileLocation);
		bindHash.put("DEPLOYMENT_TYPE", deploymentType);
		bindHash.put("DEPLOY_SCHEMA", deploySchema);
		bindHash.put("CLOUD_STORAGE_LOCATION", cloudStorageLocation);
		bindHash.put("CLOUD_STORAGE_CREDENTIAL", cloudStorageCredential);
		bindHash.put("REQUESTED_BY", _connUser);
		
		// lock() either returns true or throws SQLException, so a lock failure reaches the caller
		// as an exception.
		if (!lock()) {
			return;
		}
		try {
			dbutil.executeUpdate(sql, bindHash);
		} finally {
			unlock();
			// Errors are read from DBUtil after the call rather than caught, so this check runs
			// inside finally, after the lock has been released.
			SQLException sqlException = dbutil.getLastException();
			if (sqlException != null) {
				// on 42000 install the deploy tables and retry
				if (!"42000".equals(sqlException.getSQLState())) {
					setExitCodeError( sqlException);
					throw new SQLException( sqlException.getLocalizedMessage(),  sqlException.getSQLState(),  sqlException.getErrorCode());
				}
				// Creates both tables, since installDeploy chains to installDeployOperation, and
				// checks for EXIT_SEVERE before the single retry; a failure on the retry is
				// rethrown, not retried again.
				installDeploy();
				if(getExitCode() == ExitCode.EXIT_SEVERE) {
					setExitCodeError(  sqlException);
					throw new SQLException( getExitCode().getShortMessage());
				}
				if (!lock()) {
					return;
				}
				try {
					dbutil.executeUpdate( sql, bindHash);
				} finally {
					unlock();
					sqlException = dbutil.getLastException();
					if (sqlException != null) {
							setExitCodeError( sqlException);
							throw new SQLException( sqlException.getLocalizedMessage(),  sqlException.getSQLState(),  sqlException.getErrorCode());
					}

				}
			}
		}

	}
	
	
	/**
	 * Closes the deploy row matched by deploy name, storing the caller's status and the current
	 * time as stop time; unlike the inserts, there is no table-install retry here.
	 */
	public void updateSdDeploy(String deployName, String status) throws SQLException {
		
		final String SUCCESS  = SDDeployResources.getString("SD_DEPLOY_SUCCESS");
		DBUtil dbutil = DBUtil.getInstance(_conn);
		Map<String, Object> bindHash = new HashMap() ;
		java.sql.Timestamp stopTime= new java.sql.Timestamp(System.currentTimeMillis());
		String sql = DeployQuery.getQuery("update_sd_deploy", _conn);
		
		bindHash.put("DEPLOY_NAME",  deployName );
		bindHash.put("STATUS", status);
		bindHash.put("STOP_TIME", stopTime);
	
		if (!lock()) {
			return;
		}
		try {
			dbutil.executeUpdate(sql, bindHash);
		} finally {
			unlock();
			SQLException sqlException = dbutil.getLastException();
			if (sqlException != null) {
				setExitCodeError( sqlException);
				throw new SQLException( sqlException.getLocalizedMessage(),  sqlException.getSQLState(),  sqlException.getErrorCode());
			}
		}

	}
	
		
		
	/**
	 * Inserts one operation row keyed by deploy name and operation number with status EXECUTING;
	 * number is boxed because the bind map holds objects.
	 */
	public void insertSdDeployOperation(String deployName, int number, String fileName, String operationType)  throws SQLException {
		final String SUCCESS  = SDDeployResources.getString("SD_DEPLOY_SUCCESS");
        
		DBUtil dbutil = DBUtil.getInstance(_conn);
		Map<String, Object> bindHash = new HashMap() ;
		String sql = DeployQuery.getQuery("insert_sd_deploy_operation", _conn);
		java.sql.Timestamp startTime = new java.sql.Timestamp(System.currentTimeMillis());
		
		bindHash.put("DEPLOY_NAME",  deployName );
		bindHash.put("OPERATION_NUMBER", new Integer(number));
		bindHash.put("OPERATION_FILE_NAME", fileName );
		bindHash.put("STATUS", "EXECUTING");
		bindHash.put("START_TIME", startTime);
		bindHash.put("OPERATION_TYPE", operationType);
		if (!lock()) {
			return;
		}
		try {
			dbutil.executeUpdate(sql, bindHash);
		} finally {
			unlock();
			SQLException sqlException = dbutil.getLastException();
			if (sqlException != null) {
				// on 42000 install the operation table and retry
				if (!"42000".equals(sqlException.getSQLState())) {
					setExitCodeError(  sqlException);
					throw new SQLException( sqlException.getLocalizedMessage(),  sqlException.getSQLState(),  sqlException.getErrorCode());
				}
				// Installs only the operation table, not the deploy table, before the retry.
				installDeployOperation();
				if(getExitCode() == ExitCode.EXIT_SEVERE) {
					setExitCodeError(  sqlException);
					throw new SQLException( getExitCode().getShortMessage());
				}
				 
				if (!lock()) {
					return;
				}
				try {
					dbutil.executeUpdate(sql, bindHash);
				} finally {
					unlock();
					sqlException = dbutil.getLastException();
					if (sqlException != null) {
						setExitCodeError(  sqlException);
						throw new SQLException( sqlException.getLocalizedMessage(),  sqlException.getSQLState(),  sqlException.getErrorCode());
					}
				}
			}
		}
	}

	
	/**
	 * Binds are positional, 1 to 9: status, log CLOB, source path, destination path, stop time,
	 * error count, error messages, deploy name, operation number.
	 */
	public void updateSdDeployOperation(String deployName, int number, String status, String logFileName, BigDecimal numberOfErrors, String errorMessages, String srcPath, String destPath) throws SQLException {
		
		final String SUCCESS  = SDDeployResources.getString("SD_DEPLOY_SUCCESS");
		PreparedStatement  pstmt = null; 

		if (!lock()) {
			return;
		}
		BufferedReader logFileReader = null;
		try {
		String sql = DeployQuery.getQuery("update_sd_deploy_operation", _conn);
		java.sql.Timestamp stopTime= new java.sql.Timestamp(System.currentTimeMillis());
		pstmt =  _conn.prepareCall(sql);
		
		try {
			// The log file's contents are bound as the CLOB; any failure opening it, such as a
			// missing file or a null name, binds NULL instead so the status update still runs.
			logFileReader = new BufferedReader(new FileReader(logFileName));
			pstmt.setClob(2, logFileReader);
		} catch (Exception e) {
			pstmt.setNull(2,Types.CLOB);			
		}
		pstmt.setString(1,  status);
		pstmt.setString(3, srcPath);
		pstmt.setString(4,  destPath);
		pstmt.setTimestamp(5,  stopTime);
		pstmt.setBigDecimal(6,  numberOfErrors);

		pstmt.setString(7,  errorMessages);
		pstmt.setString(8,  deployName);
		pstmt.setInt(9,  number);
		
		pstmt.execute();

		} catch (SQLException e) {
			setExitCodeError(   e);
			throw new SQLException( e.getLocalizedMessage(),  e.getSQLState(),  e.getErrorCode());
		} finally {
			// The reader is closed only after execute, since the CLOB is bound from it and must
			// stay open until the statement has run.
			if (logFileReader != null) {
				try {
					logFileReader.close();
				} catch (IOException e) {
					Logger.warn(this.getClass(), e);
				}
			}
			if (pstmt != null) {
				pstmt.close();
			}
			unlock();
		}

	}

	/**
	 * Stores srcPath on the operation matched by deploy name and number, under the same lock, bind
	 * and rethrow pattern as the preview and log variants.
	 */
	public void updateSdDeployOperationBadFiles(String deployName, int number, String srcPath) throws SQLException {
		
		final String SUCCESS  = SDDeployResources.getString("SD_DEPLOY_SUCCESS");
		PreparedStatement  pstmt = null; 


		if (!lock()) {
			return;
		}
		try {
			String sql = DeployQuery.getQuery("update_sd_deploy_operation_bad", _conn);
			pstmt =  _conn.prepareCall(sql);
			pstmt.setString(1,  srcPath);
			pstmt.setString(2,  deployName);
			pstmt.setInt(3,  number);
			pstmt.execute();
			
		} catch (SQLException e) {
			setExitCodeError( e);
			throw new SQLException( e.getLocalizedMessage(),  e.getSQLState(),  e.getErrorCode());
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
			unlock();
		}
	}


	/**
	 * Same pattern as the bad-files update, differing only in the query key.
	 */
	public void updateSdDeployOperationPreview(String deployName, int number, String srcPath) throws SQLException {
		
		final String SUCCESS  = SDDeployResources.getString("SD_DEPLOY_SUCCESS");
		PreparedStatement  pstmt = null; 


		if (!lock()) {
			return;
		}
		try {
				String sql = DeployQuery.getQuery("update_sd_deploy_operation_preview", _conn);
				pstmt =  _conn.prepareCall(sql);
			pstmt.setString(1,  srcPath);
			pstmt.setString(2,  deployName);
			pstmt.setInt(3,  number);
			pstmt.execute();
			
		} catch (SQLException e) {
			setExitCodeError(  e);
			throw new SQLException( e.getLocalizedMessage(),  e.getSQLState(),  e.getErrorCode());
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
			unlock();
		}
	}
	
	
	
	/**
	 * Same pattern again, with the log query key.
	 */
	public void updateSdDeployOperationLogFiles(String deployName, int number, String srcPath) throws SQLException {
		
		final String SUCCESS  = SDDeployResources.getString("SD_DEPLOY_SUCCESS");
		PreparedStatement  pstmt = null; 


		if (!lock()) {
			return;
		}
		try {
				String sql = DeployQuery.getQuery("update_sd_deploy_operation_log", _conn);
				pstmt =  _conn.prepareCall(sql);
			pstmt.setString(1,  srcPath);
			pstmt.setString(2,  deployName);
			pstmt.setInt(3,  number);
			pstmt.execute();
			
		} catch (SQLException e) {
			setExitCodeError( e);
			throw new SQLException( e.getLocalizedMessage(),  e.getSQLState(),  e.getErrorCode());
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
			unlock();
		}
	}

	
	/**
	 * Runs the create script for the deploy table and, only if it succeeds, the operation table; a
	 * failure sets EXIT_SEVERE, which the insert methods check before retrying.
	 */
	public void installDeploy() {
		
		final String SUCCESS  = SDDeployResources.getString("SD_DEPLOY_SUCCESS");

		ExitCode exitCode;
		
		String sql = DeployQuery.getQuery("create_sd_deploy", _conn);
		boolean creationSuccess = executeSql(sql);
		

        
		if (!creationSuccess) {
			exitCode = ExitCode.EXIT_SEVERE;
			exitCode.setShortMessage( SDDeployResources.getString("SD_DEPLOY_STATEMENT_FAILED") + SPACE + SDDeployResources.getString("SD_DEPLOY_STEP_INSTALL"));
			setExitCode(exitCode);
			tLog(exitCode.getShortMessage());
			return;
		} else {
			installDeployOperation();
		}
	}
	/**
	 * A failure here also sets EXIT_SEVERE, so insertSdDeploy sees it through installDeploy.
	 */
	public void installDeployOperation() {
		
		final String SUCCESS  = SDDeployResources.getString("SD_DEPLOY_SUCCESS");

		ExitCode exitCode;
		
		String sql = DeployQuery.getQuery("create_sd_deploy_operation", _conn);
		boolean creationSuccess = executeSql(sql);
		

        
		if (!creationSuccess) {
			exitCode = ExitCode.EXIT_SEVERE;
			exitCode.setShortMessage( SDDeployResources.getString("SD_DEPLOY_STATEMENT_FAILED") + SPACE + SDDeployResources.getString("SD_DEPLOY_STEP_INSTALL_OPERATION"));
			setExitCode(exitCode);
			tLog(exitCode.getShortMessage());
			return;
		}

	}

	
	
	/**
	 * Runs SQL as a script through ScriptExecutor rather than plain JDBC, after switching the
	 * session to _schema, and returns true only when the runner reports no error.
	 */
	public boolean executeSql(String aLine) {
    	try {
    		try {
    			_conn.setSchema(_schema);
    		} catch (Exception e) {
    				setExitCodeError(  e);
    				return false;
        	}
    		// getTerm always yields a newline, whatever setSqlSpacing stored.
    		String line = aLine + getTerm();
			tLog(line);
        	
        	final String OUTPUT_ENCODING = ScriptRunnerContext.getOutputEncoding();
        	StringReader sb = new StringReader(line);
        	ScriptExecutor scriptExecutor = new ScriptExecutor(sb, _conn);
        	ScriptRunnerContext ctx = new ScriptRunnerContext();
        	ctx.putProperty("script.runner.using.systemout", true);
        	scriptExecutor.setScriptRunnerContext(ctx);

        	boolean errors = false;
        	// Runner output is captured in memory, decoded with the runner's output encoding and
        	// copied to the ToolLogger.
        	ByteArrayOutputStream bouts = new ByteArrayOutputStream();
        	BufferedOutputStream bots = new BufferedOutputStream(bouts);

        	scriptExecutor.setOut(bots);
     			scriptExecutor.run();
            	bots.flush();
        		String output = bouts.toString(OUTPUT_ENCODING);
        		tLog(output);
            	// A null property value would fail the unboxing, land in the catch below and give
            	// false.
            	errors = (Boolean) ctx.getProperty("sqldev.error.any.in");
 
        	return (!errors);
		} catch (Exception e) {
			Logger.warn(this.getClass(), e);
			tLogException( e);
			return false;
		} finally {
				// Resets the session schema to the connection user unless they are the same; a
				// failure here returns false from finally, which overrides the try's result.
				if (!_isSchemaConnOwner) {
					try {
						_conn.setSchema(_connUser);
					} catch (Exception e) {
							setExitCodeError(  e);
							return false;
					}
				}
		}

	}
   

	

	private String getTerm (){ return NL; }

	

	
	/**
	 * Returns an empty string on success, otherwise an error message. With a name, the registry
	 * connection replaces any stored one. A missing schema is taken from the connection's user
	 * name, so user SCOTT gives schema SCOTT.
	 */
	private String validateConnection() {
		String connError = "";
		if(_connName != null) {
			try {
				_conn = Connections.getInstance().getConnection(_connName);

			} catch (Exception e) {
				connError = e.getLocalizedMessage();
				Logger.warn(SDDeployAPI.class, e);
				return connError;
			}
		}
		if(_connName == null || _conn == null ) {
			return SDDeployResources.getString("SD_DEPLOY_DEST_CONN_UNAVAIL");
		}
		if(_schema == null) {
			try {
				_connUser = _conn.getMetaData().getUserName();
				_schema = _connUser;
			} catch (SQLException e1) {
				connError = e1.getLocalizedMessage();
				setExitCodeError(  e1);
				return connError;
			}
		}
		return connError;
	}
	private void tLog (String message) {
		if (_tLogger != null) {
			_tLogger.log(message);
		}
		
	}

	private void tLogException (Exception e) {
		if (_tLogger != null) {
			_tLogger.logException(e);
		}
		
	}

	/**
	 * Returns true or throws; it cannot return false. When the caller holds the lock, nothing is
	 * requested from the registry.
	 */
	private boolean lock() throws SQLException {
		if (!_isConnLocked) {
			if (Connections.getInstance().lock(_conn)) {
				return true;
			} else {
				String error = ExtractResources.format("LOCK_CONN_ERR", _connName);
				setExitCodeError(  error);
				throw new SQLException(error);
			}
		}
		return true;
	}
	
	/**
	 * Pairs with each successful lock() and is skipped when the caller owns the lock.
	 */
	private void unlock() {
		if (!_isConnLocked) {
				Connections.getInstance().unlock(_conn);
		}
	}
	
}
