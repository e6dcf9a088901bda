/*
 * Imports delimited data from object storage into a database table through the cloud API wrapper.
 * It either writes an equivalent SQL script to the output stream or runs the steps itself. start
 * reads the table names and load method from the import properties and must run before generate,
 * doImport or doTest; doImport then hands control to generateScript or generateExec depending on
 * the send-to-worksheet flag. Both paths build an external-table or copy-data call around the
 * option string from getFormat, then look up the log and bad tables named from the returned
 * operation id. Run flags and the operation id stay in fields, so getStatusMsg, the test helpers
 * and cleanup read the outcome of the last run.
 */
package oracle.dbtools.raptor.data.writers;

import java.io.FileInputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.data.Messages;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.raptor.extract.DbmsCloudAPI;
import oracle.dbtools.raptor.deployment.DbmsCloudResources;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ConnectionsAdapter;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;

import org.stringtemplate.v4.ST;

/**
 * this class imports data from object storage through DBMS_CLOUD, either by
 * generating the SQL script or by executing the steps directly.
 *
 */
public class ImportGenDbmsCloud extends ImportGenExec {

	private static final String AND = " AND ";
	private static final String BEGIN = "begin";
	// close parens
	private static final String CLOSEP = ")";
	private static final String COMMA = ",";
	private static final String CREDENTIAL_NAME = "credential_name => ";
	private static final String DBMS_CLOUD_OWNER = "C##CLOUD$SERVICE";
	private static final String DBMS_CLOUD = "dbms_cloud";
 	private static final String TAB = "\\t";
  	private static final String TABLE_NAME = "table_name => ";
	private static final String DOT = ".";
	private static final String END = "end";
	private static final String FILE_URI_LIST = "file_uri_list => ";
	// newline
	private static final String NL = "\n";
	// open parens
	private static final String OPENP = "(";
	private static final String SINGLEQ = "'";
	// end of statement
	private static final String SEMI = ";";
	// end of block statement
	private static final String SLASH = "/";
	private static final String SPACE = " ";
	private static final String VALUE = " value ";

	/**
	 * Destination databases at or above this version get doubled backslashes in the delimiter and
	 * record terminator collapsed to single ones in getFormat.
	 */
	private static final Version VERSION18 = new Version("18.0");

	private ImportProperties _iProps;
	private RaptorTask<Void> _task;

	private boolean _isValid = false; // start succeeded
	private boolean _isSendToWorksheet = false;

	private String _tableName;
	private String _stagingTableName;
	/**
	 * Name the external table is created under: the user-qualified staging name for load methods 3
	 * and 5, otherwise the user-qualified, double-quoted target table name.
	 */
	private String _xTableName;
	/**
	 * Id returned by the copy or validate call. It stays null until one of them reports one, and
	 * the log and bad table names are only built while it is set.
	 */
	private BigDecimal _operationId;

	private Version _destVersion;

	private boolean _isBadRows = false; 	// bad table has rows
	private boolean _isLogRows = false; 	// log table has rows

	private boolean _isDataRows = false; 	// loaded table has data rows

	/**
	 * Bad file names filled in by logXTabLog; the bad-file test helpers only use the first entry.
	 */
	private ArrayList<String> _badFileNames;

	/**
	 * Log and bad table names, built in generateExec as prefix plus operation id plus a suffix.
	 */
	private String _xTabBad;
	private String _xTabLog;

	private int _loadMethod;
	/**
	 * Created lazily by getCloudAPI and reused for every later cloud call made by this instance.
	 */
	private DbmsCloudAPI _cloudAPI;

	/**
	 * Statement pieces; getCountXTab joins the two count parts around the table name and its
	 * parameter.
	 */
	public static final String dbms_cloudCreateExternalTablePrefix = "{call ";
	public static final String dbms_cloudCreateExternalTableSuffix = " }";
	public static final String dbms_cloudGetXTabCount1 = "select count(*) from ";
	public static final String dbms_cloudGetXTabCount2 = " where rownum = ";

	public ImportGenDbmsCloud(ImportProperties iProps) {
		super(iProps);
		_iProps = iProps;
	}
	@Override
	public ExitCode start() {
		return start(false);
	}

	@Override
	public ExitCode start(boolean isBatch) {
		// The parent's start runs first. A severe code returns before any field here is set, so
		// values from an earlier start stay as they were.
		ExitCode code = super.start(isBatch);
		if (code == ExitCode.EXIT_SEVERE) {
			return code;
		}

		_tableName = getTableName();
		_stagingTableName = (String) _iProps.get(ImportKeys.STAGING_TABLE_NAME);
		_loadMethod = _iProps.getValueInteger(ImportKeys.LOAD_METHOD);
		// For example, with load method 3 and staging name STG this becomes the user-qualified
		// STG; with method 1 and table T it becomes the user-qualified, quoted "T".
		_xTableName = ((_loadMethod == 3) || (_loadMethod == 5)) ? addUser(_stagingTableName)
				: addUser(addDoubleQuote(_tableName));
		_isSendToWorksheet = _iProps.getValueBoolean(ImportKeys.SEND_TO_WORKSHEET);

		// Outcome flags and the operation id are reset so a second run on the same instance does
		// not report the previous run's results.
		_isDataRows = false;
		_isLogRows = false;
		_isBadRows = false;
		_operationId = null;

		// Only a plain success enables generate; any other non-severe code from the parent still
		// leaves _isValid false.
		_isValid = (code == ExitCode.EXIT_SUCCESS);
		return validate();
	}

	@Override
	public ExitCode generate() {
		// Refuses to generate unless the last start ended in plain success.
		if (!_isValid) {
			return ExitCode.EXIT_SEVERE;
		}
		return super.generate();
	}

	@Override
	public boolean doImport(RaptorTask<Void> t) {
		if (t != null) {
			_task = t;
			setProgressUpdater(_task.getRaptorTaskProgressUpdater());
		}
		boolean success = false;
		// The message logger is only set up for interactive runs; batch runs skip it.
		if (!_iProps.getValueBoolean(ImportKeys.IS_BATCH)) {
			initELogger();
			eLogImportMessages();
		}
		try {
			if (_isSendToWorksheet) {
				success = generateScript();
			} else {
				success = generateExec();
			}
		} catch (Exception e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		} finally {
			if (!isBatch()) {
				Logger.getLogger(getClass().getName()).log(Level.INFO, Messages.getString("ImportGenerator.77")); //$NON-NLS-1$
				// For non-batch runs the log is closed and its URL opened as a text node, then an
				// href to it is logged. Each step catches its own exception so one failure does
				// not skip the other.
				if (getStream() != null) {
					// have stream open the text node on finish
					URL url = getStream().getURL();
					try {
						getStream().closeLog();
						openTextNodeForURL(url);
					} catch (Exception e) {
						Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
					try {
						eLogHref(url);
					} catch (Exception e) {
						Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
						eLogException(e);
					}
				}
			}
			// Runs for batch and non-batch runs alike, flushing the buffered output.
			getStream().finished(); // flush the file buffer
		}
		return success;
	}

	private boolean generateScript() {
		// The script is built in order: define-off, an optional CREATE TABLE, then either the
		// copy-data statement or the external-table block, a 100-row select, a validate block and,
		// for load method 3, the insert from staging.
		StringBuffer buffer = new StringBuffer();
		buffer.append("SET DEFINE OFF" + NL);

		// A new target table is scripted only when the table does not exist yet and the load
		// method is 3 or 5.
		if ((!isExistingTable()) && ((_loadMethod == 3) || 
				(_loadMethod == 5))) {
			buffer.append(getCreateTableStatementWithComments() + NL);
		}

		if (_loadMethod == 5) {
			buffer.append(getCloudAPI().getCopyDataStatement(_tableName, (String) _iProps.get(ImportKeys.OSS_CREDENTIAL),
					(String) _iProps.get(ImportKeys.OSS_PATH), getSchemaName(), getFields(), getFormat()));
		} else {
			buffer.append(getExtCreateTableStatementStatement() + NL + NL);
			buffer.append(getSanityCheck() );
			buffer.append(getValidateExternalTableStatement() );
			if (_loadMethod == 3) {
				buffer.append(getInsertStatementFromStaging() + NL + NL);
			}
		}
		// Carriage returns are removed so the written script uses bare newlines only.
		String script = buffer.toString().replaceAll("\\r", ""); //$NON-NLS-1$ //$NON-NLS-2$
		getStream().println(script);
		Logger.getLogger(getClass().getName()).log(Level.INFO, Messages.getString("ImportGenerator.68")); //$NON-NLS-1$
		// The script path reports success unconditionally once the text has been written.
		setExitCode(ExitCode.EXIT_SUCCESS);
		return true;
	}

	/*
	 * Execute the import steps directly.
	 * returns true only when the import steps succeed
	 */
	private boolean generateExec() {
		// success starts true and is cleared by each failed step. Later steps still run, so the
		// log and bad tables are reported whenever an operation id exists.
		boolean success = true;
		try {
			boolean createTable = (_loadMethod == 3)
					|| (_loadMethod == 5);
			boolean validate = _iProps.getValueBoolean(ImportKeys.USE_VALIDATE);
			boolean validateLimit = _iProps.getValueBoolean(ImportKeys.USE_VALIDATE_LIMIT);
			BigDecimal validateLimitRows =null;
			if(validateLimit){
				// With the validate limit on and a limit of 500, validation checks 500 rows; with
				// the limit off, null is passed and no row limit is given.
				validateLimitRows = new BigDecimal((_iProps.getValueInteger(ImportKeys.VALIDATE_LIMIT).intValue()));
			}
			boolean dropStaging = _iProps.getValueBoolean(ImportKeys.DROP_STAGING_TABLE);

			boolean copyLog = _iProps.getValueBoolean(ImportKeys.IS_COPY_LOG);
			boolean copyBad = _iProps.getValueBoolean(ImportKeys.IS_COPY_BAD);
			boolean dropLogAndBad = _iProps.getValueBoolean(ImportKeys.IS_DROP_BAD_AND_LOG);


			String opPrefix = null;
			_operationId = null;

			// create the target table if it does not exist yet
			if (!isExistingTable() && createTable) {
				setProgress(DataImportArb.getString("TASK_PROGRESS_CREATE_TABLE"));
				// A failed create ends the run at once, before any external table or copy is
				// attempted.
				if (!doCreateTable()) {
					return false;
				}
				checkCanProceed();
			}

			// copyData if that import type, otherwise create and validate the external table
			if (_loadMethod == 5) {
				// The prefix chooses which family of log and bad table names is built below.
				opPrefix = "COPY$";
				setProgress(DataImportArb.getString("TASK_PROGRESS_COPY_DATA"));
				try {
					String sql = getCloudAPI().getCopyDataProcedure(_tableName,
							(String) _iProps.get(ImportKeys.OSS_CREDENTIAL), (String) _iProps.get(ImportKeys.OSS_PATH),
							getSchemaName(), getFields(), getFormat());
					_operationId = getCloudAPI().doCopy(sql);
					checkCanProceed();
				} catch (SQLException e) {
					// _cloudAPI is read directly; it was created by the getCloudAPI call that
					// threw. The failing operation's id is still fetched so its log and bad tables
					// can be reported.
					setExitCode(_cloudAPI.getExitCode());
					_operationId = _cloudAPI.getLastOperationId();
					success = false;
				}
				// The data-row check runs even after a failed copy, and here it looks at the
				// target table itself.
				_isDataRows = getCloudAPI().isDataRows(_tableName);
				checkCanProceed();
			} 
			else {
				opPrefix = "VALIDATE$";
				setProgress(DataImportArb.getString("TASK_PROGRESS_CREATE_XTABLE"));
				String sql = getExtCreateTableStatement();
				try {
					createExternalTable(sql);
					// On the external-table path the data check is against the external table, not
					// the target.
					_isDataRows = getCloudAPI().isDataRows(_xTableName);
					checkCanProceed();
				} catch (SQLException e) {
					getStream().println(DataImportArb.format("VAL_FAILED", e.getMessage()));
					success = false;
				}
				// Without the validate option no operation id is set on this path, so the results
				// section prints the not-available message.
				if (validate) {
					setProgress(DataImportArb.getString("TASK_PROGRESS_VAL_XTABLE"));
					try {
						_operationId = validateExternalTable(_xTableName, getSchemaName(), validateLimitRows);
						checkCanProceed();
					} catch (SQLException e) {
						setExitCode(_cloudAPI.getExitCode());
						_operationId = _cloudAPI.getLastOperationId();
						success = false;
					}
				} 
			}	

			if (_operationId != null) {
				setProgress(DataImportArb.getString("TASK_PROGRESS_RESULTS"));
				// For example, a copy returning operation id 42 gives COPY$42_LOG and COPY$42_BAD;
				// a validation with the same id gives VALIDATE$42_LOG and VALIDATE$42_BAD.
				_xTabLog = opPrefix + _operationId + "_LOG";
				_xTabBad = opPrefix + _operationId + "_BAD";
				
				_badFileNames = new ArrayList<String>();
				ArrayList<String> logFileNames = new ArrayList<String>();
				
				String ossPath = (String) _iProps.get(ImportKeys.OSS_PATH);
				
				_isLogRows = logXTabLog(_xTabLog, _badFileNames, logFileNames);
				checkCanProceed();
				_isBadRows = logXTabBad(_xTabBad);
				checkCanProceed();

				// Bad files are uploaded with append only when the bad table had rows, copying was
				// requested and at least one bad file name was found.
				if (_isBadRows && copyBad && (!_badFileNames.isEmpty())) {
                    setProgress(DataImportArb.getString("TASK_PROGRESS_COPY_BAD"));
					try {
						 putObject((String) _iProps.get(ImportKeys.OSS_CREDENTIAL), ossPath, _badFileNames,true);
						 checkCanProceed();
					} catch (SQLException e) {
						success = false;
					} 
				} 
				// Log files are uploaded without append whenever copying them was requested.
				if(copyLog){
					setProgress(DataImportArb.getString("TASK_PROGRESS_COPY_LOG"));
					try {
						 putObject((String) _iProps.get(ImportKeys.OSS_CREDENTIAL), ossPath, logFileNames,false);
						 checkCanProceed();
					} catch (SQLException e) {
						success = false;
					} 
				}
			} else {
				getStream().println(DataImportArb.getString("VAL_NOT_AVAILABLE"));
			}
			// The flag reported here comes from whichever table was checked above.
			logIsDataRows(_tableName);
			if(_operationId != null){
				getStream().println(" ");
				// The log and bad table names are printed only when they are kept, that is when
				// dropping them was not requested.
				if (!dropLogAndBad) {
					getStream().println(DataImportArb.format("VAL_XTAB_LOG", _xTabLog));
				}
				if (!dropLogAndBad) {
					getStream().println(DataImportArb.format("VAL_XTAB_BAD", _xTabBad));
				}
			}
			return success;

		} catch (ExecutionException e) {
			return false;
		} 
	}

	/*
	 * Test run: create and validate the external table for the given number
	 * of rows and log the log and bad tables
	 */
	@Override
	public boolean doTest(BigDecimal testRows) {
		// The connection stays locked for the whole test. The finally block unlocks it and flushes
		// the stream on every exit.
		try {
			if (lockConnectionForImport()) {
				setExitCode(ExitCode.EXIT_SUCCESS);
	
				// Tests are only supported for object-storage sources.
				if (!_iProps.getValueBoolean(ImportKeys.IS_SOURCE_OSS)) {
					getStream().println(DataImportArb.getString("TEST_NOT_SUPPORTED"));
					return false;
				}
						
				boolean createTable = (_loadMethod == 3)
						|| (_loadMethod == 5);
	
				_operationId = null;
				// check that a new table can be created, then drop it again
				if (!isExistingTable() && createTable) {
					if (!doCreateTable()) {
						return false;
					}
					dropTable((String)_iProps.get(ImportKeys.TABLE_NAME),null, false);
				}
			
				String opPrefix = "VALIDATE$";
				// doValidation
				String sql = null;
					
				// use the test rows as reject limit while building the statement
				boolean useReject = _iProps.getValueBoolean(ImportKeys.USE_REJECT_LIMIT);
				// USE_REJECT_LIMIT is switched off and TEST_ROWS set only while the statement is
				// built, so getFormat writes the test row count as the reject limit. Afterwards
				// the flag is restored and TEST_ROWS is set back to null.
				_iProps.put(ImportKeys.USE_REJECT_LIMIT, false);
				_iProps.put(ImportKeys.TEST_ROWS, testRows);
				sql = getExtCreateTableStatement();
				_iProps.put(ImportKeys.USE_REJECT_LIMIT, useReject);

				_iProps.put(ImportKeys.TEST_ROWS, null);
	
				try {
					// Any SQL failure while creating or validating ends the test with false.
					createExternalTable(sql);
					_isDataRows = getCloudAPI().isDataRows(_xTableName);
				} catch (SQLException e) {
					return false;
				}
	
				try {
					// testRows also caps how many rows the validate call examines.
					_operationId = validateExternalTable(_xTableName, getSchemaName(), testRows);
				} catch (SQLException e) {
					return false;
				}

				if (_operationId != null) {
					String xTabLog = opPrefix + _operationId + "_LOG";
					String xTabBad = opPrefix + _operationId + "_BAD";
					getStream().println(" ");
					getStream().println(DataImportArb.format("VAL_XTAB_LOG", xTabLog));
					getStream().println(DataImportArb.format("VAL_XTAB_BAD", xTabBad));
					
					_badFileNames = new ArrayList<String>();
					ArrayList<String> logFileNames = new ArrayList<String>();
				
					// Unlike generateExec, the test reports data rows for the external table and
					// never uploads files.
					_isLogRows = logXTabLog(xTabLog, _badFileNames, logFileNames);
					_isBadRows = logXTabBad(xTabBad);
					logIsDataRows(_xTableName);
					return true;
				}
				getStream().println(DataImportArb.getString("VAL_NOT_AVAILABLE"));
				return false;
			}
		} finally {
			unlockConnectionForImport();
			getStream().finished();
		}
		// Reached only when the connection lock could not be taken.
		return false;
	}

	@Override
	protected ExitCode validate() {
		return super.validate();
	}
 
	@Override
	public boolean isLogRows(){
		return _isLogRows;
	}
	@Override
	public boolean isBadRows(){
		return _isBadRows;
	}
	@Override
	public boolean isDataRows(){
		return _isDataRows;
	}
	@Override
	public void cleanUpTest(){
		// Drops the external table first, then deletes the operation record only if a test
		// produced an id. A delete failure is logged, not thrown.
		dropTable(_xTableName,null, false);
		if(_operationId != null){
			try {
				deleteOperation(_operationId);
			} catch (Exception e) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}
		}
	}
	
	@Override
	public String putBadFileTest(){
		// Uploads only the first bad file name, without append, and returns that name. No bad
		// rows, an empty list or a SQL failure gives null.
		if (_isBadRows && _isBadRows && (!_badFileNames.isEmpty())) {
			ArrayList<String> logFileNames = new ArrayList<String>();
			logFileNames.add(_badFileNames.get(0));
			String ossPath = (String) _iProps.get(ImportKeys.OSS_PATH);
			try {
				 putObject((String) _iProps.get(ImportKeys.OSS_CREDENTIAL), ossPath, logFileNames,false);
			} catch (SQLException e) {
				return null;
			} 
			return logFileNames.get(0);
		} 
		return null;
	}

	@Override
	public void cleanupBadFileTest(){
		// Deletes the same first bad file that putBadFileTest uploads; SQL errors are ignored.
		if (_isBadRows && _isBadRows && (!_badFileNames.isEmpty())) {
			ArrayList<String> logFileNames = new ArrayList<String>();
			logFileNames.add(_badFileNames.get(0));
			String ossPath = (String) _iProps.get(ImportKeys.OSS_PATH);
			try {
					deleteObject((String) _iProps.get(ImportKeys.OSS_CREDENTIAL), ossPath, logFileNames);
			} catch (SQLException e) {
			} 
		}
	}

	
	@Override
	public BigDecimal getOperationId(){
		return _operationId;
	}

	public String getXTabBad(){
		return _xTabBad;
	}
	
	public String getXTabLog(){
		return _xTabLog;
	}

	// define the generic cloud external table template
	private String getExtCreateTableStatementStatement() {
		// Wraps the create call in a slash-delimited begin/end block for the script: slash, begin,
		// the call and a semicolon, end;, then slash and two blank lines.
		StringBuffer buffer = new StringBuffer();
		buffer.append(SLASH + NL);
		buffer.append(BEGIN+NL);
		buffer.append(getExtCreateTableStatement());
		buffer.append(SEMI + NL);
		buffer.append(END + SEMI+ NL);
		buffer.append(SLASH);
		buffer.append(NL + NL);
		return buffer.toString();
	}

	private String getExtCreateTableStatement() {
		ArrayList<String> list = getColumns();
		StringBuffer colBuff = new StringBuffer();
		// The first column gets a bare newline and later ones a comma plus newline, so definitions
		// A NUMBER and B DATE become newline A NUMBER, comma, newline B DATE.
		String delim = NL;

		for (String col : list) {
			colBuff.append(delim + col);
			delim = COMMA + NL;
		}

		// Same table choice as _xTableName, recomputed here so the statement follows the current
		// load method.
		String tabRef = ((_loadMethod == 3) || (_loadMethod == 5)) ? addUser(_stagingTableName)
				: addUser(addDoubleQuote(_tableName));
		String sql = getCloudAPI().getExtCreateTableStatement(tabRef,
				(String) _iProps.get(ImportKeys.OSS_CREDENTIAL), 
				(String) _iProps.get(ImportKeys.OSS_PATH), 
				getSchemaName(), 
				colBuff.toString(),
				getFormat());
		return sql;
	}

	public String getColumnsAsString() {
		ArrayList<String> list = getColumns();
		StringBuffer colBuff = new StringBuffer();
		// Joins definitions with a comma and space, for example "A NUMBER, B DATE", with nothing
		// before the first.
		String delim = "";
		for (String col : list) {
			colBuff.append(delim + col);
			delim = ", ";
		}
		return colBuff.toString();
	}
	
	/*
	 * Get the columns for the staging table
	 */
	private ArrayList<String> getColumns() {
		// Column definitions come from the parent; the flag passed is true only for load method 3
		// against an existing table.
		String[] columns = formatTableColumns(_loadMethod == 3 && isExistingTable());

		// strip NOT NULL from the column definitions
		ArrayList<String> list = new ArrayList<String>();
		for (String col : columns) {
			// Every NOT NULL text is removed and its surrounding spaces are left in place, so the
			// column list carries no such constraint.
			col = col.replaceAll("NOT NULL", "");
			list.add(col);
		}
		return list;
	}

	private String getSanityCheck() {

		// Only load method 3 reads from the staging name here. In the script this select is only
		// emitted when the method is not 5.
		String tabRef = (_loadMethod == 3) ? addUser(_stagingTableName)
				: addUser(addDoubleQuote(_tableName));

		StringBuffer buffer = new StringBuffer();
		buffer.append("select * "  + "from ");
		buffer.append(tabRef + " ");
		// Selects at most 100 rows as a quick read check of the external table.
		buffer.append("WHERE ROWNUM <= 100;" + NL);
		return buffer.toString();
	}
 

	private void appendCredential(StringBuffer buffer) {
		String credential = (String) _iProps.get(ImportKeys.OSS_CREDENTIAL);
		buffer.append(CREDENTIAL_NAME);
		buffer.append(SINGLEQ + (String) _iProps.get(ImportKeys.OSS_CREDENTIAL) + SINGLEQ);
		buffer.append(COMMA);
	}

	private void appendFileUri(StringBuffer buffer) {
		buffer.append(FILE_URI_LIST);
		buffer.append(SINGLEQ + _iProps.get(ImportKeys.OSS_PATH) + SINGLEQ);
		buffer.append(COMMA);
	}

	public String getFields() {
		return getFields(NL);
	}

	public String getFields(String sep) {
		return getFields(sep, false);
	}

	public String getFields(String sep, boolean forceOne) {
		return getFields(sep, false, false);
	}

	public String getFields(String sep, boolean forceOne, boolean dcl) {
		StringBuffer buffer = new StringBuffer();
		appendFields(buffer, sep, forceOne, dcl);
		return buffer.toString();
	}

	private void appendFields(StringBuffer buffer, String sep, boolean forceOne, boolean dcl) {
		String field_pre = sep;
		// Fields are only produced for an existing table. With forceOne alone and no existing
		// table, the list stays empty and nothing is appended.
		if (forceOne || isExistingTable()) {
			ArrayList<String> field = new ArrayList<String>();
			if (isExistingTable()) {
				ImportGenHelper.genFieldsFromLoadFile(field, _iProps, isExistingTable(),
						dcl);
			}
			if (!field.isEmpty()) {
				for (String fld : field) {
					// With fields A and B and a newline separator, the buffer gets newline A,
					// comma, newline B.
					buffer.append(field_pre + fld);
					field_pre = COMMA + sep;
				}
			}
		}
	}

	private void appendFormat(StringBuffer buffer) {
		buffer.append("format => ");
		buffer.append(getFormat());
	}

	public String getFormat() {
		// The destination version is read on every call; it drives the backslash handling below.
		_destVersion = RaptorVersionTracker.getDbVersion(getConn());
		StringBuffer buffer = new StringBuffer();
		buffer.append("json_object(");
		buffer.append(SINGLEQ + "delimiter" + SINGLEQ);
		ImportDataFormat dfp = getDataFormat();		
		String delim = BaseDataFormat.getDelimiterString(dfp.getDelimiter());
		String formattedDelim;
		// A missing or empty delimiter falls back to a comma.
		if ((delim == null) || (delim.equals(""))) {
			formattedDelim = SINGLEQ + "," + SINGLEQ;
		} else if (delim.equals("X'09'")){
			// Tab as X'09' is written as a quoted pair of backslashes plus t; from version 18 on,
			// the replace below turns it into a quoted single backslash plus t.
			formattedDelim = "'\\\\t'";
			// for 18 and later replace '\\t' with '\t'
		} else {
			formattedDelim = SINGLEQ + delim + SINGLEQ;			
		}
		if (VERSION18.compareTo(_destVersion) <= 0) {
			formattedDelim = formattedDelim.replace("\\\\", "\\");
		} 
		buffer.append(VALUE + formattedDelim);

		
		String recterm = dfp.getRecordTerminator();
		recterm = BaseDataFormat.getRecordTerminatorString(recterm);
		// The terminator is escaped first, so each backslash becomes two, and the version check
		// then halves them again for 18 and later.
		recterm = formatString(recterm);
		if (VERSION18.compareTo(_destVersion) <= 0) {
			recterm = recterm.replace("\\\\", "\\");
		} 
		// After the version handling the terminator is passed through BaseDataFormat.singleQuote
		// three times before it is appended.
		recterm = BaseDataFormat.singleQuote(BaseDataFormat.singleQuote(BaseDataFormat.singleQuote(recterm)));
		buffer.append(COMMA + SPACE);
		buffer.append(SINGLEQ + "recorddelimiter" + SINGLEQ);
		buffer.append(VALUE);
		buffer.append(recterm);

		// skipRows
		Integer skip = (getDataFormat().isHeader() == true) ? dfp.getSkipRows() + 1 : dfp.getSkipRows(); 
		if (skip != 0) {
			buffer.append(COMMA + SPACE);
			buffer.append(SINGLEQ + "skipheaders" + SINGLEQ);
			buffer.append(VALUE);
			buffer.append(SINGLEQ + skip.toString() + SINGLEQ);
		}

		// dateMask
		String maskDate = (String) _iProps.get(ImportKeys.DATE_MASK_DATE);
		if ((maskDate != null) && (!maskDate.isEmpty())) {
			buffer.append(COMMA + SPACE);
			buffer.append(SINGLEQ + "dateformat" + SINGLEQ);
			buffer.append(VALUE);
			buffer.append(SINGLEQ + maskDate + SINGLEQ);
		}

		// timestamp
		String maskTimestamp = (String) _iProps.get(ImportKeys.DATE_MASK_TIMESTAMP);
		if ((maskTimestamp != null) && (!maskTimestamp.isEmpty())) {
			buffer.append(COMMA + SPACE);
			buffer.append(SINGLEQ + "timestampformat" + SINGLEQ);
			buffer.append(VALUE);
			buffer.append(SINGLEQ + maskTimestamp + SINGLEQ);
		}

		// timestamptz
		String maskTimestamptz = (String) _iProps.get(ImportKeys.DATE_MASK_TIMESTAMPTZ);
		if ((maskTimestamptz != null) && (!maskTimestamptz.isEmpty())) {
			buffer.append(COMMA + SPACE);
			buffer.append(SINGLEQ + "timestamptzformat" + SINGLEQ);
			buffer.append(VALUE);
			buffer.append(SINGLEQ + maskTimestamptz + SINGLEQ);
		}

		// timestampltz
		String maskTimestampltz = (String) _iProps.get(ImportKeys.DATE_MASK_TIMESTAMPLTZ);
		if ((maskTimestampltz != null) && (!maskTimestampltz.isEmpty())) {
			buffer.append(COMMA + SPACE);
			buffer.append(SINGLEQ + "timestampltzformat" + SINGLEQ);
			buffer.append(VALUE);
			buffer.append(SINGLEQ + maskTimestampltz + SINGLEQ);
		}

		 
		String rightQuote = dfp.getEnclosureRightValue();
		String leftQuote = dfp.getEnclosureLeftValue();
		// The escaped left enclosure decides whether a quote option is written at all; an empty
		// left enclosure omits it even if a right one exists.
		String comment = formatString(leftQuote);

		if (comment.length() != 0) {
			buffer.append(COMMA + SPACE);
			buffer.append(SINGLEQ + "quote" + SINGLEQ);
			buffer.append(VALUE);
			if (!rightQuote.equals(leftQuote)) {
				// different left and right enclosures
				buffer.append(SINGLEQ + SINGLEQ + SINGLEQ + comment + SINGLEQ + SINGLEQ);
				buffer.append(AND + SINGLEQ + SINGLEQ + formatString(rightQuote) + SINGLEQ + SINGLEQ + SINGLEQ);
			} else {
				buffer.append(SINGLEQ + comment + SINGLEQ);
			}
		}

		// An explicit reject limit wins. Without one, a test run uses its row count and a normal
		// run uses UNLIMITED.
		if (_iProps.getValueBoolean(ImportKeys.USE_REJECT_LIMIT)) {	
			buffer.append(COMMA + SPACE);
			buffer.append(SINGLEQ + "rejectlimit" + SINGLEQ);
			buffer.append(VALUE );
			buffer.append(SINGLEQ + _iProps.getValueInteger(ImportKeys.REJECT_LIMIT).toString() + SINGLEQ);
		} else {
			buffer.append(COMMA + SPACE);
			buffer.append(SINGLEQ + "rejectlimit" + SINGLEQ);
			buffer.append(VALUE );
			if ((_iProps.get(ImportKeys.TEST_ROWS) == null)) {
				buffer.append("'UNLIMITED'");
			} else {
				BigDecimal testRows = (BigDecimal) _iProps.get(ImportKeys.TEST_ROWS);
				// Test rows are truncated to a whole number, so 50.7 becomes '50'.
				buffer.append(SINGLEQ + testRows.toBigInteger().toString() + SINGLEQ);
			}
				
		}
		
		Integer trim = _iProps.getValueInteger(ImportKeys.TRIM);
		String trimVal = null;
		if (null != trim) {
			// Trim codes 0 to 3 map to the four trim keywords; any other value leaves trimVal null
			// and the option out.
			switch (trim) {
			case 0:
				trimVal = "notrim";
				break;
			case 1:
				trimVal = "ltrim";
				break;
			case 2:
				trimVal = "rtrim";
				break;
			case 3:
				trimVal = "lrtrim";
				break;
			}
			if (null != trimVal) {
				buffer.append(COMMA + SPACE);
				buffer.append(SINGLEQ + "trimspaces" + SINGLEQ);
				buffer.append(VALUE);
				buffer.append(SINGLEQ + trimVal + SINGLEQ);
			}
		}

		// blank lines
		Integer nullRows = _iProps.getValueInteger(ImportKeys.NULL_ROWS);
		// ignoreblanklines is always written: true when the null-rows setting is 0, false for any
		// other value.
		buffer.append(COMMA + SPACE);
		buffer.append(SINGLEQ + "ignoreblanklines" + SINGLEQ);
		buffer.append(VALUE);
		if (nullRows == 0) {
			buffer.append(SINGLEQ + "true" + SINGLEQ);
		} else {
			buffer.append(SINGLEQ + "false" + SINGLEQ);
		}

		// conversion errors
		Integer errorStored = _iProps.getValueInteger(ImportKeys.CONVERSION_ERRORS);
		// Only setting 0 adds conversionerrors store_null; any other value leaves the option out.
		if (errorStored  == 0) {
			buffer.append(COMMA + SPACE);
			buffer.append(SINGLEQ + "conversionerrors" + SINGLEQ);
			buffer.append(VALUE);
			buffer.append(SINGLEQ + "store_null" + SINGLEQ);
		}

		// missing columns -- ignore columns that are missing

		Integer missingFields = _iProps.getValueInteger(ImportKeys.MISSING_FIELDS); 
		// Only setting 0 adds ignoremissingcolumns true.
		if (missingFields == 0) {
			buffer.append(COMMA + SPACE);
			buffer.append(SINGLEQ + "ignoremissingcolumns" + SINGLEQ);
			buffer.append(VALUE);
			buffer.append(SINGLEQ + "true" + SINGLEQ);
		}
		
		// treat zero length columns as null
		if (_iProps.getValueBoolean(ImportKeys.IS_BLANK_COLS)) {
			buffer.append(COMMA + SPACE);
			buffer.append(SINGLEQ + "blankasnull" + SINGLEQ);
			buffer.append(VALUE);
			buffer.append(SINGLEQ + "true" + SINGLEQ);
		}

		// truncate columns
		if (_iProps.getValueBoolean(ImportKeys.IS_TRUNCATE_COLS)) {
			buffer.append(COMMA + SPACE);
			buffer.append(SINGLEQ + "truncatecol" + SINGLEQ);
			buffer.append(VALUE);
			buffer.append(SINGLEQ + "true" + SINGLEQ);
		}
		
		// character set encoding
		boolean provideCharset = _iProps.getValueBoolean(ImportKeys.IS_GENERATE_CHARSET);
		String charset = (String) _iProps.get(ImportKeys.CHARSETVAL);
		// only generate the character set when requested and given
		if ((provideCharset == true) && (charset != null) && (!charset.equals(""))) {
			buffer.append(COMMA + SPACE);
			buffer.append(SINGLEQ + "characterset" + SINGLEQ);
			buffer.append(VALUE);
			buffer.append(SINGLEQ + charset + SINGLEQ);
		}

		buffer.append(CLOSEP);

		return buffer.toString();
	}

	private String getValidateExternalTableStatement() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(SLASH + NL);
		buffer.append(BEGIN + NL);
		// Calls validate_external_table through the fixed owner and package with a row count fixed
		// at 100. As in the sanity check, the staging name is used only for method 3.
		buffer.append(DBMS_CLOUD_OWNER + DOT + DBMS_CLOUD + DOT);
		buffer.append("validate_external_table" + OPENP + NL);
		String tabRef = (_loadMethod == 3) ? addUser(_stagingTableName)
				: addUser(addDoubleQuote(_tableName));
		buffer.append(TABLE_NAME);
		buffer.append(SINGLEQ + tabRef + SINGLEQ);
		buffer.append(COMMA + NL);
		buffer.append("rowcount => '100' ");
		buffer.append(NL);
		buffer.append(CLOSEP + SEMI + NL);
		buffer.append(END + SEMI + NL);
		buffer.append(SLASH + NL);
		return buffer.toString();
	}

	private String getInsertStatementFromStaging() {
		String tableName = (String) _iProps.get(ImportKeys.TABLE_NAME);

		String stagingTableName = (String) _iProps.get(ImportKeys.STAGING_TABLE_NAME);

		Column[] columns = (Column[]) _iProps.get(ImportKeys.SELECTED_COLUMNS);

		ST st = null;
		String[] cols = new String[columns.length];
		int count = 0;
		for (Column column : columns) {
			// Each selected column name is double-quoted into the template's column list, in
			// selection order.
			cols[count++] = addDoubleQuote(column.getName());
		}
		// The drop-staging setting chooses between the two insert templates.
		if ((Boolean) _iProps.get(ImportKeys.DROP_STAGING_TABLE)) {
			st = getTemplateGroup().getInstanceOf("InsertStatementFromStagingWithDrop"); //$NON-NLS-1$
		} else {
			st = getTemplateGroup().getInstanceOf("InsertStatementFromStaging"); //$NON-NLS-1$
		}
		st.add("tableName", addUser(addDoubleQuote(tableName))); //$NON-NLS-1$
		st.add("stagingTableName", addUser(addDoubleQuote(stagingTableName))); //$NON-NLS-1$
		st.add("colList", cols); //$NON-NLS-1$

		int loadLimit = (Integer) _iProps.get(ImportKeys.LOAD_LIMIT);
		// A load limit of 500 adds WHERE ROWNUM <= 500; zero or less leaves the clause out.
		if (loadLimit > 0) {
			st.add("loadLimitClause", "WHERE ROWNUM <= " + loadLimit); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return st.render();
	}

	/** Format the parameter string to valid dbms cloud format
	 * @param value the raw value
	 * @return the value with ["], ['] and [\] escaped
	 */
	private String formatString(String value) {
		StringBuffer buffer = new StringBuffer();
		// Each double quote, single quote or backslash gets a backslash in front of it, so a'b
		// becomes a\'b and a\b becomes a\\b.
		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);
			// escape [ " ]['] and [\]
			if ((ch == '\"') || (ch == '\\') || (ch == '\'')) {
				buffer.append("\\"); //$NON-NLS-1$
			}
			buffer.append(ch);
		}
		return buffer.toString();
	}

	// can throw exception
	private void createExternalTable(String sql) throws SQLException {
		getCloudAPI().createExternalTable(sql);
	}

	// can throw exception
	public BigDecimal validateExternalTable(String xTab, String currentSchema, BigDecimal limit) throws SQLException {
		return getCloudAPI().validateExternalTable(xTab, currentSchema, limit);
	}
	 
	public boolean logXTabLog(String xTabLog, ArrayList<String> badFileNames, ArrayList<String> logFileNames) {
		return getCloudAPI().logXTabLog(xTabLog, badFileNames, logFileNames);
	}

	// log the bad file
	public boolean logXTabBad(String xTabBad) {
		return getCloudAPI().logXTabBad(xTabBad);
	}

	// get the count from the external table
	public String getCountXTab(String xTab, String parm) {
		// For table T and parameter 1 this gives select count(*) from T where rownum = 1.
		String sql = dbms_cloudGetXTabCount1 + xTab + dbms_cloudGetXTabCount2 + parm;
		String dc = null;
		try {
			// If the lock is not obtained, the query is skipped and null is returned; the unlock
			// in finally still runs whenever a connection exists.
			if (Connections.getInstance().lock(getConn())) {
				dc = DBUtil.getInstance(getConn()).executeReturnOneCol(sql, Collections.EMPTY_MAP);
			}
		} finally {
			if (getConn() != null) {
				Connections.getInstance().unlock(getConn());
			}
		}
		return dc;
	}

	public void logIsDataRows(String xTable) {
		// Prints a start line naming the table, a data or no-data message taken from _isDataRows,
		// the success message and an end line. It reports the stored flag and runs no query.
		String successfully = DbmsCloudResources.getString("DBMS_CLOUD_SUCCESS");

		String s = DbmsCloudResources.format("DBMS_CLOUD_STEP_IS_DATA_ROWS", new Object[] { xTable });
		getStream().println(DbmsCloudResources.format("DBMS_CLOUD_STEP_START", new Object[] { s }));
		if (_isDataRows) {
			getStream().println(DbmsCloudResources.getString("DBMS_CLOUD_STEP_DATA_ROWS"));
		} else {
			getStream().println(DbmsCloudResources.getString("DBMS_CLOUD_STEP_NO_DATA_ROWS"));
		}
		getStream().println(successfully);
		getStream().println(
				DbmsCloudResources.format("DBMS_CLOUD_STEP_END", new Object[] { s + NL }));
	}

	private void putObject(String object, String uri, ArrayList<String> files,boolean append) throws SQLException {
		getCloudAPI().putObject(object, uri,files,append);
	}

	public void deleteObject(String object, String uri, ArrayList<String> files) throws SQLException {
		getCloudAPI().deleteObject(object, uri, files);
	}

	public void deleteObject(String object, String uri) throws SQLException {
		getCloudAPI().deleteObject(object, uri);
	}
	
	private boolean dropTable(String tableName, String currentSchema, boolean deleteFile) {
		return getCloudAPI().dropTable(tableName, currentSchema, deleteFile);
	}

	private void deleteOperation(BigDecimal operationId) throws SQLException {
		getCloudAPI().deleteOperation(operationId);
	}

	@Override
	protected String getStatusMsg() {

		StringBuffer statusMsg = new StringBuffer();
		
		boolean isRows = isDataRows();
		boolean isValidate = (getOperationId() != null);
		// get the imported and bad count
		if (!isRows) {
			statusMsg.append(DataImportArb.getString("TASK_FAILED_AND_COMMITTED")+"\n");
			statusMsg.append(DataImportArb.format("PREREQ_TEST_FAIL",DataImportArb.getString("PREREQ_TEST_NO_DATA")));
			
			if (isBadRows()) {
				statusMsg.append("; "+DataImportArb.getString("PREREQ_TEST_BAD_ROWS")); 
			}
		} else if (!isValidate) {
			statusMsg.append(DataImportArb.getString("TASK_FAILED_AND_COMMITTED")+"\n");
			statusMsg.append(DataImportArb.format("PREREQ_TEST_FAIL",DataImportArb.getString("PREREQ_TEST_VAL_FAILED")));
		} else if (!isLogRows()) {
			statusMsg.append(DataImportArb.getString("TASK_FAILED_AND_COMMITTED") +"\n");
			statusMsg.append(DataImportArb.format("PREREQ_TEST_FAIL",DataImportArb.getString("PREREQ_TEST_LOG_FAILED")));

			if (isBadRows()) {
				statusMsg.append("; "+DataImportArb.getString("PREREQ_TEST_BAD_ROWS")); 
			}
		} else if (isBadRows()) {
			statusMsg.append(DataImportArb.getString("TASK_WARNING_AND_COMMITTED") +"\n");
			statusMsg.append(DataImportArb.format("PREREQ_TEST_WARN",DataImportArb.getString("PREREQ_TEST_BAD_ROWS")));
		}else {
			statusMsg.append(DataImportArb.getString("TASK_SUCCEEDED_AND_COMMITTED"));
						 
		}
		return statusMsg.toString();
	}

	private DbmsCloudAPI getCloudAPI() {
		// The first call creates the wrapper, sets its schema, marks the connection as locked and
		// starts the service, storing its exit code. Later calls return the same wrapper without
		// touching the exit code.
		if (_cloudAPI == null) {
			_cloudAPI = new DbmsCloudAPI(new ConnectionsAdapter(), getStream());
			_cloudAPI.setSchema(ImportGenHelper.getSchema(_iProps));

			_cloudAPI.isConnLocked(true);
			ExitCode exitcode = _cloudAPI.startService(getConnName(),false); 
			setExitCode(exitcode);
		}
		return _cloudAPI;
	}
	
	public void putObject(String credentialName, String path, FileInputStream fis) throws SQLException {
		getCloudAPI().putObject(credentialName, path, fis); 
	}

}
