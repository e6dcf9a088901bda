package oracle.dbtools.raptor.extract;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.deployment.DbmsCloudResources;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Logger;

/**
 * API to execute the DBMS_CLOUD package
 */

public class DbmsCloudAPI
{
	private static final String CLOSEP = ")";
	private static final String COMMA = ",";
	private static final String COPY_DATA = "copy_data";
	private static final String CREDENTIAL_NAME = "credential_name => ";
	private static final String DBMS_CLOUD_OWNER = "C##CLOUD$SERVICE";
	private static final String DBMS_CLOUD = "dbms_cloud";
	private static final String DOT = ".";
	private static final String EXT_TAB = "create_external_table";
	private static final String FILE_URI_LIST = "file_uri_list => ";
	private static final String NL = "\n";
	private static final String OPENP = "(";
	private static final String SINGLEQ = "'";
	private static final String SPACE = " ";
	private static final String TABLE_NAME = "table_name => ";

	// initialized with start
	Connection _conn;
	String     _connName;
	String     _connUser;
	String     _schema;
	boolean    _isConnLocked = false;
	boolean    _isClone = false;
	ExitCode   _exitCode;
	ToolLogger _tLogger;
	BigDecimal _operationId;
	// separator appended after each generated parameter
	String     _spacing = "\n";
	
	public DbmsCloudAPI(String connName, ToolLogger tLogger)
	{
		_connName = connName;
		_tLogger = tLogger;
	}
	
	public DbmsCloudAPI(ToolLogger tLogger)
	{
		_tLogger = tLogger;
	}
	
	/**
	 * some calls are made in a callback with the connection locked - set this to prevent locking within the method
	 * @param locked
	 */
	public void isConnLocked(boolean locked) 
	{
		_isConnLocked = locked;
	}
	
	/**
	 * allow logging to be redirected (or removed)
	 * @param tLogger
	 */
	public void setTLogger(ToolLogger tLogger)
	{
		_tLogger = tLogger;
	}
	
	public ExitCode startService(String connName, boolean clone) 
	{
		_connName = connName;
		_isClone = clone;
		setExitCode( ExitCode.EXIT_SUCCESS );
		String error = cloneAndValidateConnection();
		if(!error.isEmpty()) {
			ExitCode exitCode = ExitCode.EXIT_SEVERE;
			exitCode.setShortMessage( DbmsCloudResources.getString( "DBMS_CLOUD_START_ERR" ) 
					+ " " );
			exitCode.setMessage( exitCode.getShortMessage() + error );
			setExitCode( exitCode );
		}
		return getExitCode();
	}
	
	public ExitCode startService(String connName, Connection conn) 
	{
		_connName = connName;
		_conn = conn;
		setExitCode( ExitCode.EXIT_SUCCESS );
		return getExitCode();
	}
	
	/**
	 * Allow connection to be restarted
	 * @param clone
	 * @return
	 */
	public ExitCode restartService(boolean clone) 
	{
		_isClone = clone;
		setExitCode( ExitCode.EXIT_SUCCESS );
		try {
			if(_isClone) {
				_conn = Connections.getInstance().cloneConnection(_connName);
			} else {
				_conn = Connections.getInstance().getConnection(_connName);
			}
		} catch(Exception e) {
			ExitCode exitCode =  ExitCode.EXIT_SEVERE;
			exitCode.setShortMessage( DbmsCloudResources.getString( "DBMS_CLOUD_START_ERR" ) 
					+ " " );
			exitCode.setMessage( exitCode.getShortMessage() + e.getLocalizedMessage() );
			setExitCode( exitCode );
			Logger.warn(DbmsCloudAPI.class, e);
		}
		return getExitCode();
	}
	
	/**
	 * finish service - to allow for any cleanup
	 */
	public void finishService()
	{
	}

	public ExitCode getExitCode() {
		return _exitCode;
	}

	public void setExitCode(ExitCode exitCode) {
		_exitCode = exitCode;
	}

	public Connection getConnection() {
		return _conn;
	}

	public String getConnectionUser() {
		return _connUser;
	}

	public void setSchema(String schema) {
		_schema = schema;
	}
	
	/**
	 * set spacing for sql statements
	 * @param spacing
	 */
	public void setSqlSpacing(String spacing) {
		_spacing = spacing;
	}
	
	/*****************************************************************************************************/
	/*****************************************************************************************************/
	/**
	 *							COPY DATA API
	*/
	public static String COPY_DATA_PREFIX = DBMS_CLOUD_OWNER + DOT + DBMS_CLOUD + DOT + 
	                                        COPY_DATA + OPENP + "\n";
	public static String COPY_DATA_PROC1 = "declare "  +
	                                       " PROCEDURE copy_data (operation_id OUT NOCOPY NUMBER, " + 
	                                       "err_msg OUT NOCOPY VARCHAR2) IS "  +
	                                       " BEGIN " + "\n";
	public static String COPY_DATA_PROC2 = "; \n" + "EXCEPTION "+
			                               "WHEN OTHERS THEN "+
			                               "   FOR err_depth IN 1..UTL_CALL_STACK.ERROR_DEPTH LOOP " +
			                               "      err_msg := err_msg || UTL_CALL_STACK.ERROR_MSG (err_depth) || ' '; " +
			                               "   END LOOP; end; " +
	                                       "BEGIN " + "\n" + 
			                               "   copy_data(OPERATION_ID => ?, ERR_MSG => ?);" + 
			                               "\nend; \n";
	
	/**
	 * Get the text for the copy_data statement
	 * @param tableName table name
	 * @param credential credential name
	 * @param uriList list of uris for data files
	 * @param schema schema name (optional)
	 * @param fields field list (json) (may be null) or empty string
	 * @param format format list (json)
	 * @return the text for the copy_data statement
	 */
	public String getCopyDataStatement( String tableName, String credential, String uriList,
			String schema, String fields, String format) {
		StringBuffer statement = new StringBuffer();
		statement.append(COPY_DATA_PREFIX);
		statement.append(getCopyDataParms(tableName, credential, uriList, schema, fields, format));
		return statement.toString();
	}
	
	
	/**
	 * Get the text for the copy_data procedure 
	 * @param tableName table name
	 * @param credential credential name
	 * @param uriList list of uris for data files
	 * @param schema schema name (optional)
	 * @param fields field list (json) (may be null) or empty string
	 * @param format format list (json)
	 * @return the procedure text for the copy_data call
	 */
	public String getCopyDataProcedure( String tableName, String credential, String uriList,
			String schema, String fields, String format) {
		StringBuffer statement = new StringBuffer();
		statement.append(COPY_DATA_PROC1);
		statement.append(COPY_DATA_PREFIX);
		statement.append(getCopyDataParms(tableName, credential, uriList, schema, fields, format));
		statement.append(COPY_DATA_PROC2);
		return statement.toString();
	}
	
	/**
	 * Get the parameters for the copy_data call
	 * @param tableName table name
	 * @param credential credential name
	 * @param uriList list of uris for data files
	 * @param schema schema name (optional)
	 * @param fields field list (json) (may be null) or empty string
	 * @param format format list (json)
	 * @return parameters list
	 */
	public String getCopyDataParms( String tableName, 
							        String credential, 
							        String uriList,
							        String schema, 
							        String fields, 
							        String format ) 
	{
		StringBuffer statement = new StringBuffer();
		
		statement.append(TABLE_NAME); 
		statement.append(getQSchemaTableName(tableName));
		statement.append(COMMA + _spacing);

		appendCredential(statement, credential);

		appendFileUri(statement, uriList);
		
		appendOperationId(statement);
		
		appendSchemaName(statement, schema);

		appendFields(statement, fields);
		
		appendFormat(statement, format);
		
		statement.append(CLOSEP); 

		return statement.toString();
	}
	
	/**
	 * Get the operation id returned by the last copy
	 * @return the operation id
	 */
	public BigDecimal getLastOperationId()
	{
		return _operationId;
	}
	
	/**
	 * Perform the copy_data using the sql statement provided.
	 * Get back the operation id
	 * @param sql the statement to execute (the exec block)
	 * @return the operation id
	 * @throws SQLException
	 */
	public BigDecimal doCopy(String sql) throws SQLException 
	{
		ExitCode exitCode = ExitCode.EXIT_SUCCESS;
		CallableStatement stat = null;
		String success = DbmsCloudResources.getString( "DBMS_CLOUD_SUCCESS" );
		tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START",  
			                  DbmsCloudResources.getString("DBMS_CLOUD_STEP_COPY_DATA")));
		tLog(sql);
		_operationId = null;
		String errorMsg = null;
		if(lock()) {
			try {
				stat = _conn.prepareCall(sql.toString());
				stat.registerOutParameter(1, Types.NUMERIC);
				stat.registerOutParameter(2, Types.VARCHAR);
				stat.execute();
				_operationId = stat.getBigDecimal(1);
				tLog("Returned: OPERATION_ID => " + _operationId);
				errorMsg = stat.getString(2);
				if(errorMsg != null) {
					exitCode =  ExitCode.EXIT_ERROR;
					exitCode.setShortMessage( DbmsCloudResources.getString( "DBMS_CLOUD_STATEMENT_FAILED" ) 
							+ " " );
					errorMsg = exitCode.getShortMessage() + errorMsg;
					exitCode.setMessage( errorMsg );
					setExitCode( exitCode );
					tLog(errorMsg);
					tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",  
						      DbmsCloudResources.getString("DBMS_CLOUD_STEP_COPY_DATA")) + "\n");
					throw new SQLException(errorMsg);
				}
			}
			finally {
				if(stat != null) {
					stat.close();
				}
				unlock();
			}
		}
		tLog(success);
		tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",  
			      DbmsCloudResources.getString("DBMS_CLOUD_STEP_COPY_DATA")) + "\n");
		return _operationId;
	}
	
	
	/*****************************************************************************************************/
	/*****************************************************************************************************/
	/**
	 *							CREATE EXTERNAL TABLE API
	*/
	public static String EXT_TABLE_PREFIX = DBMS_CLOUD_OWNER + DOT + DBMS_CLOUD + DOT + 
	                                        EXT_TAB + OPENP + "\n";
	public static final String dbms_cloudCreateExternalTablePrefix = "{call ";
	public static final String dbms_cloudCreateExternalTableSuffix = " }";

	/**
	 * Generate the text for the create_external_table call
	 * @param tableName table name
	 * @param credential credential name
	 * @param uriList list of uris for data files
	 * @param schema schema name (optional)
	 * @param columns column definitions (json)
	 * @param format format list (json)
	 * @return text for the create_external_table call
	 */
	public String getExtCreateTableStatement( String tableName, 
	        String credential, 
	        String uriList,
	        String schema, 
	        String columns, 
	        String format ) {
		StringBuffer statement = new StringBuffer();
		statement.append(EXT_TABLE_PREFIX);
		statement.append(getExtCreateTableParms(tableName, credential, uriList, schema, columns, format));
		return statement.toString();
	}
	
	/**
	 * Get the parameters for the create_external_table(s)
	 * @param tableName table name
	 * @param credential credential name
	 * @param uriList list of uris for data files
	 * @param schema schema name (not used)
	 * @param columns column definitions (json)
	 * @param format format list (json)
	 * @return parameter list
	 */
	public String getExtCreateTableParms( String tableName, 
								        String credential, 
								        String uriList,
								        String schema, 
								        String columns, 
								        String format ) 
	{
		StringBuffer statement = new StringBuffer();
		appendQSchemaTableName(statement, tableName);

		appendCredential(statement, credential);

		appendFileUri(statement, uriList);

		appendColumns(statement, columns);

		appendFormat(statement, format);
		
		statement.append(CLOSEP); 

		return statement.toString();
	}
	
	/**
	 * Create the external table(s) from the sql statment
	 * @param sql the statement (parameters need to be filled)
	 * @throws SQLException
	 */
	public void createExternalTable(String sql) throws SQLException 
	{
		CallableStatement stat = null;
		String success = DbmsCloudResources.getString( "DBMS_CLOUD_SUCCESS" );
		tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START",  
                DbmsCloudResources.getString("DBMS_CLOUD_STEP_CREATE_XTAB")));
		
		if(lock()) {
			try {
				stat = _conn.prepareCall(dbms_cloudCreateExternalTablePrefix+ sql + 
						dbms_cloudCreateExternalTableSuffix);
				tLog(dbms_cloudCreateExternalTablePrefix+ sql + 
						dbms_cloudCreateExternalTableSuffix);
				stat.execute();
			} catch (SQLException e) {
				ExitCode exitCode = ExitCode.EXIT_ERROR;
				exitCode.setShortMessage( DbmsCloudResources.getString( "DBMS_CLOUD_STATEMENT_FAILED" ) 
						+ " " );
				String error = getExitCode().getShortMessage() + e.getLocalizedMessage() ;
				setExitCode( exitCode );
				tLogException(e);
				tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",  
                        DbmsCloudResources.getString("DBMS_CLOUD_STEP_CREATE_XTAB")) + "\n");
				throw new SQLException(e.getLocalizedMessage(),e.getSQLState(), e.getErrorCode());
			}
			finally {
				if(stat != null) {
					stat.close();
				}
				unlock();
			}
		}
		tLog(success);
		tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",  
                DbmsCloudResources.getString("DBMS_CLOUD_STEP_CREATE_XTAB")) + "\n");
	}
	
	
	/*****************************************************************************************************/
	/*****************************************************************************************************/
	/**
	 *							VALIDATE EXTERNAL TABLE API
	*/
	private static String VALIDATE_EXTERNAL_TABLE = "declare "+ 
			" PROCEDURE validate_external_table " + OPENP +
            "table_name IN VARCHAR2,"+
            "operation_id OUT NOCOPY NUMBER,"+
            "err_msg OUT NOCOPY VARCHAR2, " + 
            "schema_name IN VARCHAR2, " + 
            "row_count IN NUMBER" + CLOSEP  +
            " IS "+ 
            " BEGIN " +
            "   DBMS_CLOUD.validate_external_table(" +
            "    table_name      => table_name," +
            "    operation_id\t=> operation_id," +
            "    schema_name\t    => schema_name," +
            "    rowCount\t    => row_count," +
            "    STOP_ON_ERROR \t=> false); " + 
            "EXCEPTION "+ 
            "WHEN OTHERS THEN "+
            "   FOR err_depth IN 1..UTL_CALL_STACK.ERROR_DEPTH LOOP "+ 
            "      err_msg := err_msg || UTL_CALL_STACK.ERROR_MSG (err_depth) || ' '; "+ 
            "   END LOOP; end; BEGIN "+
            "   validate_external_table(TABLE_NAME => ?, OPERATION_ID => ?, ERR_MSG => ?, SCHEMA_NAME => ?, ROW_COUNT => ?); " +
            "end; ";
	
	public static final String dbms_cloudGetValidateLog = "select record from ";
	public static final String dbms_cloudGetValidateBadCount = "select count(*) from ";
	public static final String dbms_cloudGetValidateBad = "select record from ";
	public static final String dbms_cloudGetCloudTabCount1 = "select count(*) from ";
	public static final String dbms_cloudGetCloudTabCount2 = " where rownum = ";
	public static final String dbms_cloudGetXTabRows1 =  "select count(*) from ";
	public static final String dbms_cloudGetXTabRows2 = " where rownum = 1";
	
	/**
	 * Validate the created external table(s)
	 * @param tableName table name
	 * @param schemaName schema name (optional)
	 * @param rowCount number of rows to validate (null or -1 -> 0)
	 * @return the operation id
	 * @throws SQLException
	 */
	public BigDecimal validateExternalTable(String tableName, String schemaName, 
			BigDecimal rowCount) throws SQLException 
	{
		BigDecimal operationId = null;
		ExitCode exitCode = ExitCode.EXIT_SUCCESS;
		CallableStatement stat = null;
		String success = DbmsCloudResources.getString( "DBMS_CLOUD_SUCCESS" );
		tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START",  
			                  DbmsCloudResources.getString("DBMS_CLOUD_STEP_VALIDATE")));

		String errorMsg = null;
		if(lock()) {
			try {
				stat = _conn.prepareCall(VALIDATE_EXTERNAL_TABLE);
				tLog(VALIDATE_EXTERNAL_TABLE);
				if(rowCount != null && !rowCount.equals(new BigDecimal(-1))) {
					stat.setBigDecimal ( 5, rowCount );
					tLog("ROWCOUNT => " +rowCount );
				} else {
					stat.setBigDecimal ( 5, new BigDecimal( 0 ));
					tLog("ROWCOUNT => 0");
					
				}
				stat.setString(1, tableName );
				stat.registerOutParameter ( 2, Types.NUMERIC);
				stat.registerOutParameter ( 3, Types.VARCHAR);
				stat.setString ( 4, schemaName );
				tLog("\nTABLE_NAME => " +tableName );
				tLog("SCHEMA_NAME => " +schemaName );

				stat.execute();
				operationId = stat.getBigDecimal(2);
				tLog("\nReturned: OPERATION_ID => " + operationId);

				errorMsg = stat.getString(3);
				if(errorMsg != null) {
					exitCode = ExitCode.EXIT_ERROR;
					exitCode.setShortMessage( DbmsCloudResources.getString( "DBMS_CLOUD_STATEMENT_FAILED" ) 
							+ " " );
					errorMsg = getExitCode().getShortMessage() + errorMsg;
					setExitCode( exitCode );
					tLog(errorMsg);
					tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",  
						                  DbmsCloudResources.getString("DBMS_CLOUD_STEP_VALIDATE")) + "\n");
					return operationId;
				}
			}
			finally {
				if(stat != null) {
					stat.close();
				}
				unlock();
			}
		}
		tLog(success);
		tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",  
                DbmsCloudResources.getString("DBMS_CLOUD_STEP_VALIDATE")) + "\n");
		return operationId;
	}
	
	/**
	 * Log the contents of the external table
	 * @param tableName table name
	 * @return true -> log rows
	 */
	public boolean logXTabLog(String tableName, ArrayList<String> badFiles, ArrayList<String> logFiles) 
	{
		return logXTabLog(null, tableName, badFiles, logFiles);
	}
	
	/**
	 * Log the contents of the external table
	 * @param schemaName schema name (not used)
	 * @param tableName table name
	 * @return true -> log rows
	 */
	public boolean logXTabLog(String schemaName, String tableName,  
									ArrayList<String> badFiles, ArrayList<String> logFiles) 
	{
		String xTabName = tableName;
		boolean foundRows = false;
		ResultSet result = null;
		String success = DbmsCloudResources.getString( "DBMS_CLOUD_SUCCESS" );
		tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START",  
			                  DbmsCloudResources.getString("DBMS_CLOUD_STEP_GET_LOG")));
		if(lock()) {
			try {
				DBUtil tool = DBUtil.getInstance(_conn);
				String sql = dbms_cloudGetValidateLog + xTabName;
				tLog(sql);
				result = tool.executeQuery( sql,
						Collections.EMPTY_MAP );
				if(result != null) {
					while(result.next()) {
						foundRows = true;
						String row = result.getString( 1 );
						if(row == null) {
							row = " ";
						} else {
							// collect the bad and log file names from the row
							String rowTmp = row;
							while(rowTmp.length() > 4) {
								// collect each bad file named in the line
								int ind = rowTmp.indexOf(".bad");
								if(ind != -1) {
									String file = getFileNameFromLog(rowTmp.substring(0, ind+4));
									if(!file.isEmpty()) {
										badFiles.add(file);
									}
									rowTmp = rowTmp.substring(ind+4,rowTmp.length());
								} else {
									rowTmp = "";
									break;
								}
							}
							
							rowTmp = row;
							while(rowTmp.length() > 4) {
								// collect each log file named in the line
								int ind = rowTmp.indexOf(".log");
								if(ind != -1) {
									String file = getFileNameFromLog(rowTmp.substring(0, ind+4));
									if(!file.isEmpty()) {
										logFiles.add(file);
									}
									rowTmp = rowTmp.substring(ind+4,rowTmp.length());
								} else {
									rowTmp = "";
									break;
								}
							}
						}

						tLog(row );
					}
				}
			}
			catch (SQLException e) {
				ExitCode exitCode = ExitCode.EXIT_WARNING;
				exitCode.setShortMessage( DbmsCloudResources.getString( "DBMS_CLOUD_STATEMENT_FAILED" ) 
						+ " " );
				String error = getExitCode().getShortMessage() + e.getLocalizedMessage() ;
				setExitCode( exitCode );
				tLogException(e);
				if(!foundRows) {
					tLog(DbmsCloudResources.getString("DBMS_CLOUD_LOG_NO_ROWS"));
				}
				tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",  
                        DbmsCloudResources.getString("DBMS_CLOUD_STEP_GET_LOG")) + "\n");
				return foundRows;
			}
			finally {
				DBUtil.closeResultSet(result);
				unlock();
			}
		}
		if(!foundRows) {
			tLog(DbmsCloudResources.getString("DBMS_CLOUD_LOG_NO_ROWS"));
		}
		tLog(success);
		tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",  
                DbmsCloudResources.getString("DBMS_CLOUD_STEP_GET_LOG")) + "\n");
		return foundRows;
	}
	
	/**
	 * Return the number of bad rows for the external table
	 * @param tableName external table name
	 * @return true -> there are bad rows
	 */
	public boolean  logXTabBad(String tableName) 
	{
		return logXTabBad(null, tableName);
	}
	
	/**
	 * Return the number of bad rows for the external table
	 * @param schemaName schema name (not used)
	 * @param tableName external table name
	 * @return true -> there are bad rows
	 */
	public boolean  logXTabBad(String schemaName, String tableName) 
	{
		String xTabName = tableName;
		String success = DbmsCloudResources.getString( "DBMS_CLOUD_SUCCESS" );
		tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START",  
			                  DbmsCloudResources.getString("DBMS_CLOUD_STEP_LOG_BAD")));
		String count = null;
		
		if(lock()) {
			try {
				DBUtil tool = DBUtil.getInstance(_conn);
				String sql = dbms_cloudGetValidateBadCount + xTabName;
				count = tool.executeReturnOneCol(sql, Collections.EMPTY_MAP);
				tLog(DbmsCloudResources.format("DBMS_CLOUD_VAL_XTAB_BAD_COUNT", xTabName, count));
			}
			finally {
				unlock();
			}
		}
		tLog(success);
		tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",  
                DbmsCloudResources.getString("DBMS_CLOUD_STEP_LOG_BAD")) + "\n");
		
		return count != null && Float.valueOf(count).floatValue() > 0;
	}
	
	/**
	 * Get a count of rows or the first row from the cloud table
	 * @param tableName table name
	 * @return number of rows or 1
	 */
	public String  getCountCloudTab(String tableName) {
		return getCountCloudTab(tableName, null);
	}
	
	/**
	 * Get a count of rows or the first row from the cloud table
	 * @param tableName table name
	 * @param rowNum if not null add statement to select first row
	 * @return number of rows or 1
	 */
	public String  getCountCloudTab(String tableName, String rowNum) 
	{
		String count = null; 
		String where = rowNum == null ? "" : dbms_cloudGetCloudTabCount2 + rowNum;
		if(lock()) {
			try {
				DBUtil tool = DBUtil.getInstance(_conn);
				count = tool.executeReturnOneCol(dbms_cloudGetCloudTabCount1 + tableName + where, Collections.EMPTY_MAP);    
			}
			finally {
				unlock();
			}
		}
		
		return count;
	}

	
	/**
	 * Check if the table has any rows (i.e. were any rows loaded)
	 * @param tableName table name
	 * @return true -> at least one row exists
	 */
	public boolean isDataRows(String tableName) 
	{
		String count = "0";
		if(lock()) {
			try {
				DBUtil tool = DBUtil.getInstance(_conn);
				count = tool.executeReturnOneCol(dbms_cloudGetXTabRows1 + addUser(tableName) + dbms_cloudGetXTabRows2,
						Collections.EMPTY_MAP);    
			}
			finally {
				unlock();
			}
		}
		return (count != null ? count.equals("1") : false);
	}
	
	
	/*****************************************************************************************************/
	/*****************************************************************************************************/
	/**
	 *							PUT DATA API
	*/
	private static String temp =  "sqldev_temp";
	public static final String dbms_cloudPutObjectBlob = "{call " +  DBMS_CLOUD_OWNER + DOT + "DBMS_CLOUD" + 
			DOT + "PUT_OBJECT(CREDENTIAL_NAME => ?, OBJECT_URI => ?" + COMMA +
			"CONTENTS => ?" + COMMA + "COMPRESSION => ?)}";
	public static final String dbms_cloudPutObject = "{call " +  DBMS_CLOUD_OWNER + DOT + "DBMS_CLOUD" + 
			DOT + "PUT_OBJECT(CREDENTIAL_NAME => ?, OBJECT_URI => ?" + COMMA +
			" DIRECTORY_NAME => ?" + COMMA + " FILE_NAME => ?)}";
	public static final String dbms_cloudDeleteSingleObject = "{call " +  DBMS_CLOUD_OWNER + DOT + "DBMS_CLOUD" + 
			DOT + "DELETE_OBJECT(CREDENTIAL_NAME => ?, OBJECT_URI => ?)}";
	public static final String dbms_cloudDeleteOperation = "{call " +  DBMS_CLOUD_OWNER + DOT + "DBMS_CLOUD" + 
			DOT + "DELETE_OPERATION(ID => ?)}";
	public static final String dropTable = "drop table ";
	
	/**
	 * Test if the url provided works by uploading a tmp file and then deleting it
	 * @param credentialName credential name
	 * @param urlName uri for destination
	 * @throws SQLException if cannot write to location
	 */
	public void testBucketUrl(String credentialName, String urlName) throws SQLException 
	{
		String success = DbmsCloudResources.getString( "DBMS_CLOUD_SUCCESS" );
		String messageName = DbmsCloudResources.getString("DBMS_CLOUD_STEP_TEST_BUCKET");
		tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START",  
				messageName));

		try {
			String addSlash = urlName;
			if(!addSlash.endsWith("/")) { 
				addSlash = addSlash + "/"; 
			}
			String blobName = addSlash + getTempName(temp);

			try {
				ByteArrayInputStream bis = new ByteArrayInputStream(
						temp.getBytes());
				try( ByteArrayInputStream bits = bis) {
					putObject(credentialName, blobName, bis);
				}catch(Throwable bex) {
					throw bex;
				}
			} catch(Throwable bex) {
				ExitCode exitCode = ExitCode.EXIT_ERROR;
				exitCode.setShortMessage( DbmsCloudResources.getString( "DBMS_CLOUD_STATEMENT_FAILED" ) 
						+ " " + messageName);
				String error = getExitCode().getShortMessage() + bex.getLocalizedMessage() ;
				setExitCode( exitCode );
				tLogException(bex);
				tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",  
						messageName) + "\n");

				throw asSQLException(bex);

			}

			try {
				deleteObject(credentialName, blobName);
			} catch(Throwable ex) {
				ExitCode exitCode = ExitCode.EXIT_ERROR;
				exitCode.setShortMessage( DbmsCloudResources.getString( "DBMS_CLOUD_STATEMENT_FAILED" ) 
						+ " " + messageName);
				String error = getExitCode().getShortMessage() + ex.getLocalizedMessage() ;
				setExitCode( exitCode );
				tLogException(ex);
				tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",  
						messageName) + "\n");

				throw asSQLException(ex);

			} 
		} catch(Throwable tex) {
			if(tex instanceof SQLException) {
				throw (SQLException) tex;
			}
			ExitCode exitCode = ExitCode.EXIT_ERROR;
			exitCode.setShortMessage( DbmsCloudResources.getString( "DBMS_CLOUD_STATEMENT_FAILED" ) 
					+ " " + messageName);
			String error = getExitCode().getShortMessage() + tex.getLocalizedMessage() ;
			setExitCode( exitCode );
			tLogException(tex);
			tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",  
					messageName) + "\n");

			throw asSQLException(tex);

		}
	}
	
	
	/**
	 * Generate a temp name
	 * @param prefix temp name
	 * @return the name for use in the bucket
	 */
	public static String getTempName(String prefix) 
	{
		SimpleDateFormat fmt = new SimpleDateFormat("yyMMdd_HHmmssSSS");
		StringBuilder tmpStr = new  StringBuilder(fmt.format(new Date()));
		return  prefix + "_" + tmpStr;
	}
	
	/**
	 * Put the contents of the stream to the object store using the 
	 * credential specified 
	 * @param credentialName credential name
	 * @param objectUri uri for destination
	 * @param uploadStream data to upload
	 * @throws SQLException
	 */
	public void putObject(String credentialName, String objectUri, 
								 InputStream uploadStream ) throws SQLException 
	{
		String success = DbmsCloudResources.getString( "DBMS_CLOUD_SUCCESS" );
		tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START",  
			               DbmsCloudResources.getString("DBMS_CLOUD_STEP_PUT_DATA")));
		tLog(DbmsCloudResources.getString("DBMS_CLOUD_UPLOAD_DB"));

		CallableStatement stat = null;
		if(lock()) {
			try {
				tLog(dbms_cloudPutObjectBlob);
				tLog("CREDENTIAL_NAME => " + credentialName);
				tLog("OBJECT_URI => " + objectUri);
				stat = _conn.prepareCall(dbms_cloudPutObjectBlob);
				stat.setString( 1, credentialName );
				stat.setString( 2, objectUri );
				stat.setBlob( 3, uploadStream );
				stat.setString( 4, null );
				stat.execute();
			} catch (SQLException e) {
				ExitCode exitCode = ExitCode.EXIT_ERROR;
				exitCode.setShortMessage( DbmsCloudResources.getString( "DBMS_CLOUD_STATEMENT_FAILED" ) 
						+ " " );
				String error = getExitCode().getShortMessage() + e.getLocalizedMessage() ;
				setExitCode( exitCode );
				tLogException(e);
				tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",  
                        DbmsCloudResources.getString("DBMS_CLOUD_STEP_PUT_DATA")) + "\n");
				throw new SQLException(e.getLocalizedMessage(),e.getSQLState(), e.getErrorCode());
			}
			finally {
				if(stat != null) {
					stat.close();
				}
				unlock();
			}
		}
		tLog(success);
		tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",  
                DbmsCloudResources.getString("DBMS_CLOUD_STEP_PUT_DATA")) + "\n");
	}
	
	/**
	 * Put the files to the object store using the 
	 * credential specified.
	 * Use this method if the file is in the server file system.
	 * @param credentialName credential name
	 * @param objectUri uri for destination
	 * @param fileNames list of file names in DATA_PUMP_DIR
	 * @param bLog true -> log advice for the first file
	 * @return list of the files uploaded
	 * @throws SQLException
	 */
	public String putObject(String credentialName, String objectUri, ArrayList<String> fileNames, boolean bLog) throws SQLException 
	{
		String success = DbmsCloudResources.getString( "DBMS_CLOUD_SUCCESS" );
		tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START",  
                            DbmsCloudResources.getString("DBMS_CLOUD_STEP_PUT_OBJECT")));

		String uploadedFiles = "";
		String comma = "";

		if(fileNames != null && !fileNames.isEmpty()) {
			int index = objectUri.lastIndexOf("/");
			String uri = index < 0 ? objectUri : objectUri.substring(0, index);
			CallableStatement stat = null;
			for(String fileName: fileNames) {
				if(fileName.indexOf("_") != -1) {
					if(lock()) {
						try {
							if(_tLogger != null) {
								tLog(dbms_cloudPutObject);
								tLog("CREDENTIAL_NAME => " + credentialName);
								tLog("OBJECT_URI => " + uri + "/" + fileName);
								tLog("DIRECTORY_NAME => DATA_PUMP_DIR");
								tLog("FILE_NAME => " + fileName);
							}
							stat = _conn.prepareCall(dbms_cloudPutObject);
							stat.setString( 1, credentialName );
							stat.setString( 2, uri + "/" + fileName );
							stat.setString( 3, "DATA_PUMP_DIR" );
							stat.setString( 4, fileName);
							stat.execute();
							uploadedFiles = uploadedFiles + comma + uri + "/" + fileName;
							comma = COMMA;
						} catch (SQLException e) {
							ExitCode exitCode = ExitCode.EXIT_WARNING;
							exitCode.setShortMessage( DbmsCloudResources.getString( "DBMS_CLOUD_STATEMENT_FAILED" ) 
									+ " " );
							String error = getExitCode().getShortMessage() + e.getLocalizedMessage() ;
							setExitCode( exitCode );
							tLogException(e);
							tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",  
		                             DbmsCloudResources.getString("DBMS_CLOUD_STEP_PUT_OBJECT")) + "\n");
							throw new SQLException(e.getLocalizedMessage(),e.getSQLState(), e.getErrorCode());
						}
						finally {
							if(stat != null) {
								stat.close();
							}
							unlock();
						}
					}
					if(bLog) {
						tLog(DbmsCloudResources.format("DBMS_CLOUD_COPY_BAD_ADVICE", uri + "/" + fileNames.get(0)));
					}
				}
				
			}
			tLog(success);
			tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",  
                DbmsCloudResources.getString("DBMS_CLOUD_STEP_PUT_OBJECT")) + "\n");
			return uploadedFiles;
		}
		return uploadedFiles;
	}


	/**
	 * Delete multiple files 
	 * @param credentialName the credential name
	 * @param objectUri the bucket with the files
	 * @param fileNames the list of files to delete
	 * @throws SQLException
	 */
	public void deleteObject(String credentialName, String objectUri, 
								   ArrayList<String> fileNames) throws SQLException
	{
		if(fileNames != null && !fileNames.isEmpty()) {
			int index = objectUri.lastIndexOf("/");
			String uri = objectUri.substring(0, index);
			for(String fileName: fileNames) {
				if(fileName.indexOf("_") != -1) {
					deleteObject(credentialName, uri + "/" + fileName);
				}
			}
		}
	}

	/**
	 * Delete the file contained at the objectUri from the object store using the 
	 * credential specified 
	 * @param credentialName credential name
	 * @param objectName name to delete
	 * @throws SQLException
	 */
	public void deleteObject(String credentialName, String objectName) throws SQLException 
	{
		String success = DbmsCloudResources.getString( "DBMS_CLOUD_SUCCESS" );
		tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START",  
                DbmsCloudResources.getString("DBMS_CLOUD_STEP_DELETE_OBJECT")));

		CallableStatement stat = null;
		if(lock()) {
			try {
				tLog(dbms_cloudDeleteSingleObject);
				tLog("CREDENTIAL_NAME => " + credentialName);
				tLog("OBJECT_URI => " + objectName);
				stat = _conn.prepareCall(dbms_cloudDeleteSingleObject);
				stat.setString( 1, credentialName );
				stat.setString( 2, objectName );
				stat.execute();
			} catch (SQLException e) {
				ExitCode exitCode = ExitCode.EXIT_WARNING;
				exitCode.setShortMessage( DbmsCloudResources.getString( "DBMS_CLOUD_STATEMENT_FAILED" ) 
						+ " " );
				String error = getExitCode().getShortMessage() + e.getLocalizedMessage() ;
				setExitCode( exitCode );
				tLogException(e);
				tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",  
		                     DbmsCloudResources.getString("DBMS_CLOUD_STEP_DELETE_OBJECT")) + "\n");
				throw new SQLException(e.getLocalizedMessage(),e.getSQLState(), e.getErrorCode());
			}
			finally {
				if(stat != null) {
					stat.close();
				}
				unlock();
			}
		}
		tLog(success);
		tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",  
                DbmsCloudResources.getString("DBMS_CLOUD_STEP_DELETE_OBJECT")) + "\n");
	}
	
	/**
	 * Delete the task with the object id provided
	 * @param operationId
	 * @throws SQLException
	 */
	public void deleteOperation(BigDecimal operationId) throws SQLException 
	{
		String success = DbmsCloudResources.getString( "DBMS_CLOUD_SUCCESS" );
		tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START",  
                DbmsCloudResources.getString("DBMS_CLOUD_STEP_DROP_OPERATION")));

		CallableStatement stat = null;
		if(lock()) {
			try {
				stat = _conn.prepareCall(dbms_cloudDeleteOperation);
				tLog(dbms_cloudDeleteOperation);
				stat.setBigDecimal( 1, operationId );
				tLog("OPERATION_ID => " + operationId);
				stat.execute();
			} catch (SQLException e) {
				ExitCode exitCode = ExitCode.EXIT_ERROR;
				exitCode.setShortMessage( DbmsCloudResources.getString( "DBMS_CLOUD_STATEMENT_FAILED" ) 
						+ " " );
				String error = getExitCode().getShortMessage() + e.getLocalizedMessage() ;
				setExitCode( exitCode );
				tLogException(e);
				tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",  
		                     DbmsCloudResources.getString("DBMS_CLOUD_STEP_DROP_OPERATION")) + "\n");
				throw new SQLException(e.getLocalizedMessage(),e.getSQLState(), e.getErrorCode());
			}
			finally {
				if(stat != null) {
					stat.close();
				}
				unlock();
			}
		}
		tLog(success);
		tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",  
                DbmsCloudResources.getString("DBMS_CLOUD_STEP_DROP_OPERATION")) + "\n");
	}
	
	/**
	 * Drop the table
	 * @param tableName table name
	 * @param tableGroup group of table for message
	 * @return true if successful
	 */
	public boolean dropTable( String tableName, String tableGroup )
	{
		return dropTable( tableName, tableGroup, true);
	}

	/**
	 * Drop the table
	 * @param tableName table name
	 * @param tableGroup group of table for message
	 * @param bVerbose not used
	 * @return true if successful
	 */
	public boolean dropTable( String tableName, String tableGroup, boolean bVerbose)
	{
		String success = DbmsCloudResources.getString( "DBMS_CLOUD_SUCCESS" );
		String msgGroup = DbmsCloudResources.format("DBMS_CLOUD_STEP_DROP_TABLE", tableGroup != null ? tableGroup : "");
		tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_START",  
                msgGroup));
		String sql = dropTable + addUser(tableName);
		tLog(sql);
		if(!pstmtExec(sql) ) {
			getExitCode().setShortMessage( DbmsCloudResources.getString( "DBMS_CLOUD_STATEMENT_FAILED" ) 
					+ " " );
			tLog(getExitCode().getShortMessage() + getExitCode().getMessage() );
			tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",  
                    msgGroup + "\n"));
		    return false;
		} else {
			tLog(success);
			tLog(DbmsCloudResources.format("DBMS_CLOUD_STEP_END",  
                    msgGroup + "\n"));
		}
		return true;
	}
	

	public boolean pstmtExec(String sql ) {
		
		if(lock()) {
			try {
				try (PreparedStatement pstmt = _conn.prepareStatement( sql )) {
					pstmt.execute();
				}
			}
			catch (SQLException e) {
				Logger.warn(DbmsCloudAPI.class, e);
				_exitCode =  ExitCode.EXIT_ERROR;
				_exitCode.setMessage( sql + " " + e.getMessage() );
				return false;
		    }
		    finally {
		    	unlock();
		    }
		    return true;
		}
		return false;
	}
	
	public String addUser(String tableName) 
	{
		if(tableName.contains(DOT)) {
			return tableName;
		}
		
		return DBUtil.addDoubleQuote(_schema) + DOT + tableName;
	}
	
	/**
	 * append the table name to the buffer
	 * @param statement string buffer
	 * @param tableName table name
	 */
	private void appendQSchemaTableName(StringBuffer statement, String tableName)
	{
		statement.append(TABLE_NAME); 
		statement.append(getQSchemaTableName(tableName));
		statement.append(COMMA + _spacing);
	}
	
	/**
	 * get the quoted table name
	 * @param tableName
	 * @return the name
	 */
	private String getQSchemaTableName(String tableName)
	{
		return quoteLiteral(tableName); 
	}
	
	/**
	 * wrap the value in single quotes as a sql string literal, doubling embedded quotes
	 * @param value the value
	 * @return the quoted literal
	 */
	private static String quoteLiteral(String value)
	{
		String text = String.valueOf(value);
		return SINGLEQ + text.replace(SINGLEQ, SINGLEQ + SINGLEQ) + SINGLEQ;
	}
	
	/**
	 * append credential name to buffer
	 * @param statement string buffer
	 * @param credential credential name
	 */
	private void  appendCredential(StringBuffer statement, String credential) {
		statement.append(CREDENTIAL_NAME); 
		statement.append(quoteLiteral(credential));
		statement.append(COMMA + _spacing);
	}
	
	/**
	 * append uri list to buffer
	 * @param statement string buffer
	 * @param uriList uri list
	 */
	private void appendFileUri(StringBuffer statement, String uriList) {
		statement.append(FILE_URI_LIST); 
		statement.append(quoteLiteral(uriList));
		statement.append(COMMA + _spacing);
	}
	
	/**
	 * append the operation id to the buffer
	 * @param statement string buffer
	 */
	private void appendOperationId(StringBuffer statement){
		statement.append("operation_id => operation_id");
		statement.append(COMMA + _spacing);
	}
	
	/**
	 * append the schema name to the buffer
	 * @param statement string buffer
	 * @param schema schema name
	 */
	private void appendSchemaName(StringBuffer statement, String schema) {
		statement.append("schema_name => ");
		statement.append(quoteLiteral(schema));
		statement.append(COMMA + _spacing);
	}
	
	/** append the optional field list to the buffer
	 * @param statement string buffer
	 * @param fields fields list (json)
	 */
	private void appendFields(StringBuffer statement, String fields) 
	{
		if(fields != null && !fields.isEmpty()) {
			statement.append("field_list => " + quoteLiteral(fields));
			statement.append(COMMA + _spacing);
		}
	}
	
	/**
	 * append the optional column list to the buffer
	 * @param statement string buffer
	 * @param columns column list
	 */
	private void appendColumns(StringBuffer statement, String columns) {
		if(columns != null && !columns.isEmpty()) {
			statement.append("column_list => " + quoteLiteral(columns));
			statement.append(COMMA + _spacing);
		}
	}
	
	/**
	 * append the mandatory format list to the buffer
	 * @param statement string buffer
	 * @param format format list
	 */
	private void appendFormat(StringBuffer statement, String format) {
		statement.append("format => ");
		statement.append(format);
	}

	/**
	 * parse the line to find the file name (preceeded by the last occurrence of a space)
	 * @param line the input
	 * @return the file name (possibly nothing e.g " file.log")
	 */
	private String getFileNameFromLog(String line) 
	{
		int index = line.lastIndexOf(SPACE);
		if(index == -1) {
			index = 0;
		}
		return line.substring(index+1,line.length());
	}
	/**
	 * get (or clone) the connection with the stored connection name and set the schema if missing
	 * @return error messages
	 */
	private String cloneAndValidateConnection()
	{
		String error = "";
		if(_connName != null) {
			try {
				if(_isClone) {
					_conn = Connections.getInstance().cloneConnection(_connName);
				} else {
					_conn = Connections.getInstance().getConnection(_connName);
				}
			} catch(Exception e) {
				error = e.getLocalizedMessage();
				Logger.warn(DbmsCloudAPI.class, e);
				return error;
			}
		}

		if(_connName == null || _conn == null) 
		{
			error = DbmsCloudResources.getString("DBMS_CLOUD_DEST_CONN_UNAVAIL");
			// cannot continue
			return error;
		}
		if(_schema == null ) {
			try {
				_connUser = _conn.getMetaData().getUserName();
				_schema = _connUser;
			} catch (SQLException e) {
				error = e.getLocalizedMessage();
				Logger.warn(DbmsCloudAPI.class, e);
				return error;
			}
		}
		return error;
	}
	
	/**
	 * Log if a _ToolLogger is set
	 * @param mess
	 */
	private void  tLog(String mess)
	{
		if(_tLogger != null) {
			_tLogger.log(mess);
		}
	}
	
	/**
	 * Log if a _ToolLogger is set
	 * @param th
	 */
	private void  tLogException(Throwable th)
	{
		if(_tLogger != null) {
			_tLogger.logException(th);
		}
	}
	
	/**
	 * Convert the throwable to a SQLException
	 * @param th
	 * @return SQLException
	 */
	protected static SQLException asSQLException(Throwable th)
	{
		SQLException sqlE = null;
		if(th instanceof SQLException) {
			sqlE = (SQLException) th;
		} else {
			Throwable cause = th.getCause();
			if(cause instanceof SQLException) {
				sqlE = (SQLException) cause;
			} else {
				sqlE = new SQLException(th);
			}
		}
		return sqlE;
	}
	
	private boolean lock() 
	{
		if(!_isConnLocked) {
			return Connections.getInstance().lock(_conn);
		}
		return true;
	}
	
	private void unlock() 
	{
		if(!_isConnLocked) {
			Connections.getInstance().unlock(_conn);
		}
	}
    
}
