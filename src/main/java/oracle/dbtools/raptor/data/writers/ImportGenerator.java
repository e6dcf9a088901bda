/*
 * Turns an import request held in ImportProperties into SQL text and, depending on the load
 * method, runs it. generate() reads LOAD_METHOD and picks a path. Methods 2 and 3 emit
 * external-table DDL, and 3 also creates the target table and copies rows from the staging table.
 * Method 4 asks about overwriting and then writes .sh, .bat and .ctl loader files. Every other
 * value goes to generateForInserts(), which queues a background ScriptExecutorTask that either
 * writes an insert script and runs it (1) or binds rows into batched prepared inserts on a locked
 * connection (0). Statements are rendered from a StringTemplate group held in a static field, so
 * loadTemplates() must run before any get*Statement method. The task, rollbackTask() and
 * SchemaTaskListener share the connection lock flag and the saved auto-commit state.
 */
package oracle.dbtools.raptor.data.writers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.data.formattors.ITypeFormattor;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.data.readservice.DataFormatException;
import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.formattors.DataTypeFormatterRegistry;
import oracle.dbtools.raptor.data.formattors.NumberFormattorImport;
import oracle.dbtools.raptor.data.readers.DataReaderException;
import oracle.dbtools.raptor.data.readers.DataReaderRegistry;
import oracle.dbtools.importer.readers.IDataReadable;
import oracle.dbtools.raptor.data.writers.ImportWriteStream;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.DnDDropGenerator;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.data.Messages;
import oracle.dbtools.raptor.data.core.Cancelable;
import oracle.dbtools.raptor.data.importer.ImportGenLauncherSDCli;
import oracle.dbtools.raptor.data.importer.ImportGenRegisterSD;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutorTask;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.utils.OutputRedirector;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.util.Resource;
import oracle.ide.Ide;
import oracle.ide.db.model.SqlNode;
import oracle.ide.editor.EditorUtil;
import oracle.ide.log.LogManager;
import oracle.ide.log.MessagePage;
import oracle.ide.model.NodeFactory;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;
import oracle.jdbc.OraclePreparedStatement;

import org.stringtemplate.v4.ST;
import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;

public class ImportGenerator implements Cancelable {
	private final String ERR_FILE_BASE = Resource.RAPTOR_USER.getAbsolutePath() + File.separator;

	/**
	 * Destination for the generated script and for the bad-row file. generate() and the insert
	 * task both print to it, and each path ends by calling finished() on it.
	 */
	private ImportWriteStream _stream;
	/**
	 * Accumulates the script in generate() for methods 2, 3 and 4. It is only ever appended to, so
	 * a second generate() on the same instance continues after the earlier text.
	 */
	private StringBuilder _sql = new StringBuilder();
	/**
	 * Taken from URL_FOR_AUTO_OPEN. When it is set, the generated output is opened in an editor
	 * once the work is done.
	 */
	private URL m_url;
	
	private static String DEFAULT_GROUP_QUOTE = "importgen";
	/**
	 * Static, so every ImportGenerator shares whichever group setTemplateGroup stored last.
	 */
	private static STGroup m_templateGroup = null;
	/**
	 * Set by signalCancel(). It is only checked between generation steps and inside the row loops,
	 * so a cancel takes effect at the next check rather than at once.
	 */
	private boolean CANCELLED;
	/**
	 * True only while the batched-insert task holds the lock obtained from Connections.lock.
	 * Commit and rollback only happen while it is true, and it is cleared once the lock has been
	 * released.
	 */
	private boolean m_connLocked = false;
	/**
	 * Auto-commit state of m_conn before the task started, restored when the lock is released.
	 */
	private boolean m_autoCommit;
	private Connection m_conn;

	/**
	 * Answers gathered by getSqlldrCall(false): false means the user declined to overwrite that
	 * existing file, so getSqlldrCall(true) skips writing it. They start true, so files that did
	 * not exist yet are written.
	 */
	private boolean sqlldrWriteSh = true;
	private boolean sqlldrWriteBat = true;
	private boolean sqlldrWriteCtl = true;
	
	/**
	 * getSqlldrCall sets it to the directory that receives the generated files, and generate()
	 * reports that directory after the script.
	 */
	private String m_outWithPath; // Used by the SQL*Loader version to preview
	// output file
	private ImportDataFormat m_dataFormat;
	private LoadFile m_file;
	
	/**
	 * Charset for the progress lines written by outLine. If the JVM rejects it, the platform
	 * default is used instead.
	 */
	protected final String ENCODING = "UTF-8";
	/**
	 * IDE environment encoding. It is used for the loader files unless IMPORT_LDR_GEN_ENCODING is
	 * set, and for reading the script file back into the task.
	 */
	protected String m_encoding;

	/**
	 * Opened in generate() from the connection named by DBOBJECT. It is handed to the type
	 * formatters and to the ScriptExecutor.
	 */
	private Connection m_baseConn;
	String m_baseUser; // User of the base connection
	String m_schemaName; // Schema the import targets (may possibly be different).

	/**
	 * Set in generate() from IS_EXISTING_TABLE and unboxed in many places, so those paths need
	 * generate() to have set it first. When true, names are double-quoted through addDoubleQuote
	 * and rollback does not drop the table.
	 */
	private Boolean m_insertIntoExistingTable;
	/**
	 * LOAD_METHOD copied in generate(). getExtCreateTableStatement reads it to choose the staging
	 * table name for method 3.
	 */
	private int m_loadMethod;
	/**
	 * Set in the task's startup() and read later by the batch loop and by rollbackTask when it
	 * drops a new table.
	 */
	private String m_tableName;
	private ImportProperties _iProps;
	private ImportGen _generator;
	
	/**
	 * Reads the stream, auto-open URL, data format and load file from the properties; the load
	 * method, table flag and connection are only read later, in generate().
	 */
	public ImportGenerator(ImportProperties properties) {
		_iProps = properties;
		_stream = (ImportWriteStream) _iProps.get(ImportKeys.IMPORT_WRITE_STREAM);
		m_url = (URL)properties.get(ImportKeys.URL_FOR_AUTO_OPEN);
		m_encoding = Ide.getEnvironOptions().getEncoding();
		m_dataFormat = (ImportDataFormat)_iProps.get(ImportKeys.IMPORT_DATA_FORMAT);
		m_file = (LoadFile)_iProps.get(ImportKeys.LOAD_FILE);
	}

	/**
	 * Builds the external-table script as a string without running anything: SET DEFINE OFF, the
	 * external table DDL and, when m_insertIntoExistingTable is true, the insert from the staging
	 * table. A DataReaderException while preparing the reader is handed to ExceptionHandler and an
	 * empty string is returned. Carriage returns are removed from the result and the reader is
	 * closed before returning.
	 */
	public String getExternalTableText()
	{   
		StringBuilder s = new StringBuilder();
		
		loadTemplates();
		Logger.getLogger(getClass().getName()).log(Level.INFO,
				Messages.getString("ImportGenerator.1"));

		s.append("SET DEFINE OFF\n");

		Logger.getLogger(getClass().getName()).log(Level.FINE,
				Messages.getString("ImportGenerator.3"));
		IDataReadable readline = (IDataReadable)_iProps
		.get(ImportKeys.DATA_READER);
		try {
			// A reader already stored under DATA_READER is used as it is; otherwise one is built
			// for the file type, and PAGEID selects a page only when it is present.
			if (readline == null) {
				readline = DataReaderRegistry.getReader(m_file.getType());
				readline.setDataFormat((ImportDataFormat)_iProps
						.get(ImportKeys.IMPORT_DATA_FORMAT));
				readline.setFileName(m_file.getName());
				if (_iProps.get(ImportKeys.PAGEID) != null) {
					// if null, reader will pick the default
					// one
					// page index starts from 1
					readline.setPage((Integer) _iProps
							.get(ImportKeys.PAGEID));
				}
			}
		} catch (DataReaderException ex) {
			ExceptionHandler.handleException(ex);
			return "";
		}

		Logger.getLogger(getClass().getName()).log(Level.FINE,
				Messages.getString("ImportGenerator.4"));

        Object []line = null;
        
        GenericTable table = (GenericTable)_iProps.get(ImportKeys.TABLE);

        // Collects, in source order, the table columns whose source name matches one of the
        // reader's column names. Names without a match leave trailing null slots in pcolarray.
        Column[] tablecolArray = table.getColumns();
            String[] source = readline.getColumnNames();
            Column []pcolarray = new Column[tablecolArray.length];
            int cc = 0;
            for (int col = 0; col < source.length; col++)
            {
                Column fnd = this.getColumnFromSourceName(source[col], tablecolArray);
                if (fnd != null)
                {
                    pcolarray[cc++] = fnd;
                }
            }
            
            if (!CANCELLED){
	            s.append(getExtCreateTableStatement(table) + "\n\n");
            }
            
            // Unboxes m_insertIntoExistingTable, so generate() must have set it before this method
            // is called.
            if (!CANCELLED && m_insertIntoExistingTable){
            	s.append(getInsertStatementFromStaging() + "\n\n");
            }
            
    		String output = s.toString().replaceAll("\r","");
			
		readline.closeFile();
		
		return output;
	}
	
	
	
	/**
	 * Returns false only when the file exists and the user did not confirm the overwrite. A
	 * missing file, an interrupted wait or a failing dialog all return true. The dialog must run
	 * on the event thread: it runs directly when already there, otherwise invokeAndWait blocks
	 * until the answer is known.
	 */
	private boolean writeFile(String outFile) {
		File path = new File(outFile);
		boolean result = true;
		if (path.exists()) {
			ImplementsRunnable t = new ImplementsRunnable(outFile);
			try {
				if (SwingUtilities.isEventDispatchThread()) {
					t.run();
				} else {
					SwingUtilities.invokeAndWait(t);
				}
				if (t.getDeleted() != null
						&& t.getDeleted().equals(Boolean.FALSE)) {
					return false;
				}
			} catch (InterruptedException e) {
				Logger.getLogger(
						getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			} catch (InvocationTargetException e) {
				Logger.getLogger(
						getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}
		}
		return result;

	}

	/**
	 * With preview false, this only asks about overwriting and records the answers in the three
	 * flags. With preview true, it renders and writes the .sh, .bat and .ctl files. For method 4,
	 * generate() calls it in that order. For /data/emp.csv the base name is "emp" and the files
	 * are /data/emp.sh, /data/emp.bat and /data/emp.ctl; a name without an extension is used
	 * whole.
	 */
	private void getSqlldrCall(boolean preview) {

		String datFile = m_file.getName();

		// Pump up the base name to include the path, so that the .sh file
		// includes a complete
		// reference to the data file.
		String fullPath = "filename";
		try {
			// If canonicalisation fails, the "filename" placeholder is kept and the error is only
			// logged.
			fullPath = new File(datFile).getCanonicalPath();
		} catch (IOException e) {
			Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		
		String basefname = fullPath.substring(fullPath.lastIndexOf(File.separator) + 1);
		// Only the last dot is cut, so emp.v2.csv gives the base name emp.v2.
		basefname = basefname.lastIndexOf('.') >= 0 ? basefname.substring(0, basefname.lastIndexOf('.')) : basefname;

		String useGenDir = (String) _iProps.get(ImportKeys.USEGENDIR);
		
		// Detect the output path
		m_outWithPath = fullPath.substring(0, fullPath.lastIndexOf(File.separator));

		// When USEGENDIR is "Y", the final assignment leaves m_outWithPath equal to GENDIR
		// whatever the branch above computed.
		if (useGenDir != null && useGenDir.equals("Y")) {
			
			String genDir = (String) _iProps.get(ImportKeys.GENDIR);
			
			if (m_outWithPath.endsWith(File.separator)) {
				m_outWithPath = genDir.substring(0, m_outWithPath.length() - 2);			
			}
			
			m_outWithPath = genDir;
		}

		String outputshFile = m_outWithPath + File.separator + basefname + ".sh";
		String outputbatFile = m_outWithPath + File.separator + basefname + ".bat";
		String outputctlFile = m_outWithPath + File.separator + basefname + ".ctl";
		
		if (!preview) { // Ask whether existing files may be overwritten
			sqlldrWriteSh = writeFile(outputshFile);
			sqlldrWriteBat = writeFile(outputbatFile);
			sqlldrWriteCtl = writeFile(outputctlFile);
		} else {
			Logger.getLogger(getClass().getName()).log(Level.FINE,
					Messages.getString("ImportGenerator.13"));
			ST template = m_templateGroup
					.getInstanceOf("CreateSqlldrStatement");
			template.add("fileName", basefname);

			String logDir = (String) _iProps.get(ImportKeys.LOGDIRNAME);
			String logClause = "";
			if ((null != logDir) && (logDir.length() > 0))
				logClause = "LOG=" + logDir + File.separator + basefname
						+ ".log";
			template.add("logClause", logClause);

			String badDir = (String) _iProps.get(ImportKeys.BADDIRNAME);
			String badClause = "";
			if ((null != badDir) && (badDir.length() > 0))
				badClause = "BAD=" + badDir + File.separator + basefname + ".bad";
			template.add("badClause", badClause);
			// A header row adds one to the skip count: skip rows 2 with a header gives 3.
			template.add("rowsToSkip", Integer.valueOf((m_dataFormat.isHeader() ? m_dataFormat.getSkipRows() + 1 : m_dataFormat.getSkipRows())).toString());
			Integer loadLimit = (Integer)_iProps.get(ImportKeys.LOAD_LIMIT);
			// LOAD_LIMIT must be present because it is unboxed. A value of 0 or less adds no LOAD
			// clause.
			if (loadLimit.intValue() > 0){
				template.add("loadLimitClause","LOAD=" + loadLimit);
			}
			String output = template.render();
			File outputFile = new File(outputshFile);
			// The same rendered text gets LF endings in the .sh file and CRLF endings in the .bat
			// file, and each file is written only if its overwrite flag allows it.
			if (sqlldrWriteSh) writeOutFile(outputFile,nix(output));
			outputFile = new File(outputbatFile);
			if (sqlldrWriteBat) writeOutFile(outputFile,dos(output));

			/*** Formulate the CTL file **/

			ST template2 = m_templateGroup.getInstanceOf("CreateSqlldrCtlFile");
			
			GenericTable table = (GenericTable)_iProps.get(ImportKeys.TABLE);
			// The table name is quoted only for an existing table, then prefixed with the schema
			// when the schema differs from the connected user.
			String tablename = addDoubleQuote(table.getTable().getTablename());
			template2.add("tableName", addUser(tablename));

			// Get the column names
			Column[] columns = table.getColumns();
			// The template appends commas as seperator, so we have an array of
			// strings
			ArrayList<String> colList = new ArrayList<String>();

			// DATE and TIMESTAMP columns carry their format mask when one is set. Every other
			// column is read as CHAR, using CHARNUMCHARACTERS when that value is non-empty and all
			// digits, else 4000. For example "255" gives CHAR(255), while "25a" or "" gives
			// CHAR(4000).
			for (Column c : columns) {
				if (c.getType().equalsIgnoreCase("DATE")) {
					if (c.getFormat() == null)
						colList.add(addDoubleQuote(c.getName()) + " DATE");
					else
						colList.add(addDoubleQuote(c.getName()) + " DATE " + "\"" + c.getFormat() + "\"");
				} else if (c.getType().equalsIgnoreCase("TIMESTAMP")) {
					
					if (c.getFormat() == null)
						colList.add(addDoubleQuote(c.getName()) + " TIMESTAMP");
					else
						colList.add(addDoubleQuote(c.getName()) + " TIMESTAMP " + "\"" + c.getFormat() + "\"");					
                } else {
                    String charNumChars = (String)_iProps.get(ImportKeys.CHARNUMCHARACTERS);
                    if (charNumChars != null &&
                        charNumChars.length() > 0 && charNumChars.replaceAll("[0-9]*","").equals("")) {
                    
                        colList.add(addDoubleQuote(c.getName()) + " CHAR(" + charNumChars + ")");
                    } else {
                        colList.add(addDoubleQuote(c.getName()) + " CHAR(4000)");
                    }
                }
			}
			template2.add("nameList", colList.toArray());

			
			// With a generation directory the .ctl sits apart from the data, so it names the data
			// file by full path. Otherwise it sits in the data file's directory and the bare file
			// name is used.
			if (useGenDir != null && useGenDir.equals("Y")) {
				template2.add("fileName", fullPath);
			}
			else
			{
				template2.add("fileName", fullPath.substring(fullPath.lastIndexOf(File.separator)+1));
			}
			
			String rt = "";
			rt = BaseDataFormat.getRecordTerminatorString(m_dataFormat.getRecordTerminator());
			
			String newLineStr = BaseDataFormat.singleQuote(rt);
			template2.add("endOfRow", newLineStr);

			String enclosureLeft = m_dataFormat.getEnclosureLeftValue();
			String enclosureRight = m_dataFormat.getEnclosureRightValue();

			String enclosureStr = "";

			// Only the left enclosure decides: an empty left value means no clause, even if a
			// right value is set.
			if( enclosureLeft.length() != 0 ) {
				enclosureStr = "OPTIONALLY ENCLOSED BY '"+enclosureLeft+"' AND '"+enclosureRight+"'";
			}

			template2.add("enclosures", enclosureStr);

			// See if there is a character set spec
			String charset = (String)_iProps.get(ImportKeys.CHARSETVAL);
			// CHARSETVAL must be non-null. An empty value adds no clause; for example a value of
			// UTF8 would become "CHARACTERSET UTF8".
			if (!charset.equals("")) {
				charset = "CHARACTERSET " + charset;
			}
			template2.add("charset", charset);

			// Set the field delimiter
			String delim = BaseDataFormat.getDelimiterString(m_dataFormat.getDelimiter());
			delim = BaseDataFormat.singleQuote(delim);
			// An empty delimiter falls back to a quoted comma. WHITESPACE is passed without quotes
			// because it is a keyword, not a literal character.
			if (delim == null || delim.equals("") ) {
				delim = "','";
			} else {
				if (delim.equals("'WHITESPACE'")) delim = "WHITESPACE";
			}
			template2.add("fieldDelimiter", delim);
			// Write the mess out
			output = template2.render();
			outputFile = new File(outputctlFile);

			// The control file's line endings follow translateEOL, with a newline appended after
			// the last line.
			if (sqlldrWriteCtl) writeOutFile(outputFile,translateEOL(output + "\n"));
		}

	}  // Method

	/**
	 * Prefixes the quoted schema name when the target schema is not the connected user; for user
	 * APP and schema HR, EMP becomes "HR".EMP. It needs m_baseUser, which only generate() sets.
	 */
	private String addUser(String objectName)
	{
		if (!m_baseUser.equals(m_schemaName))
		{
			return DBUtil.addDoubleQuote(m_schemaName)+ ".".concat(objectName);
		}
		else
		{
			return objectName;
		}
	}
	
	/**
	 * Quotes names only when inserting into an existing table; names for a new table pass through
	 * as entered. It unboxes m_insertIntoExistingTable.
	 */
	private String addDoubleQuote(String objectName)
	{
		if (m_insertIntoExistingTable)
		{
			return DBUtil.addDoubleQuote(objectName);
		}
		else
		{
			return objectName;
		}
	}
	
	/**
	 * Normalises to LF, then turns each LF into a line terminator. The terminator from
	 * FILEOUTNEWLINE is used unless isRecordTerminatorImportFile accepts it; in that case, or when
	 * it is null, the data format's own terminator is used.
	 */
	private String translateEOL(String source)
	{
		// Formulate the supplied EOL
		String no_cr = source.replaceAll("\\r", "");

		String supplied_nl = m_dataFormat.getRecordTerminatorValue((String)_iProps.get(ImportKeys.FILEOUTNEWLINE));;

		String intern_nl = m_dataFormat
		.getRecordTerminatorValue(m_dataFormat.getRecordTerminator());

		// Don't replace if it's a DB terminator
		if (supplied_nl != null && !BaseDataFormat.isRecordTerminatorImportFile(supplied_nl))
			intern_nl = supplied_nl;

		return no_cr.replaceAll("\\n", intern_nl);

	}

	/**
	 * Carriage returns are stripped first, so existing CRLF pairs become LF and then CRLF rather
	 * than CRCRLF.
	 */
	private String dos(String source)
	{
		return source.replaceAll("\\r","").replaceAll("\\n","\r\n");
	}

	private String nix(String source)
	{
		return source.replaceAll("\\r","");
	}

	/**
	 * Centralized file output
	 * @param file - file object
	 * @param buffer - String to write
	 */
	private void writeOutFile(File file,String buffer) {
		OutputStreamWriter osw = null;
		final String charSet = DBConfig.getInstance().getString("IMPORT_LDR_GEN_ENCODING");
		// Charset priority is IMPORT_LDR_GEN_ENCODING, then m_encoding, then the platform default.
		// Failures are only logged and not reported to the caller. The finally block flushes and
		// closes the writer even after a write error.
		try {
			if ((null != charSet) && (charSet.length() > 0))
				osw = new OutputStreamWriter(new FileOutputStream(file), charSet);
			else if (m_encoding == null)
				osw = new OutputStreamWriter(new FileOutputStream(file));
			else
				osw = new OutputStreamWriter(new FileOutputStream(file), m_encoding);

			osw.write(buffer);
		} catch (IOException ioe){
			Logger.getLogger(
					getClass().getName()).log(Level.WARNING, ioe.getStackTrace()[0].toString(), ioe);
			return;
		} finally {
			if (null != osw) {
				try {
					osw.flush();
					osw.close();
				} catch (IOException e) {
					Logger.getLogger(
							getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				}
			}
		}
	}

	/**
	 * Print failures are logged at SEVERE and not thrown, so a broken stream does not stop
	 * generation.
	 */
	private void streamPrintln(String s) {
		try {
			_stream.println(s);
		} catch (Exception e) {
			Logger.getLogger(
					getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
		}
	}

	/**
	 * Only sets the flag. Work in progress stops at the next CANCELLED check.
	 */
	public void signalCancel() {
		CANCELLED = true;
	}

	/**
	 * Runs the import through the command-line launcher instead of the IDE paths below. It
	 * registers the handlers, marks IS_BATCH in the shared properties (which changes them for
	 * later users), then calls start and process and returns the model's exit code.
	 */
	public ExitCode gen() {
		ImportGenLauncherSDCli gen = new ImportGenLauncherSDCli();
		ImportGenRegisterSD.registerHandlers();
		_iProps.put(ImportKeys.IS_BATCH, true);
		gen.start(_iProps);
		gen.process();
		return gen.getGenModel().getExitCode();
	}
	/**
	 * Main entrance to generate document.
	 */
	public void generate() {
		
		// LOAD_METHOD must be present, because unboxing a missing value throws.
		m_loadMethod = (Integer) _iProps.get(ImportKeys.LOAD_METHOD);
		this.loadTemplates();
	
		String createTableDDL;
		m_insertIntoExistingTable = (Boolean) _iProps.get(ImportKeys.IS_EXISTING_TABLE);

		// Proceed on the assumption that the connection in use will also be
		// used to create the table if necessary.
		
		String connName = ((DBObject)_iProps.get(ImportKeys.DBOBJECT)).getConnectionName();
		
		// A failure here is only logged. Later calls to addUser then see a null m_baseUser.
		try {
			m_baseConn = Connections.getInstance().getConnection(connName);
			m_baseUser = m_baseConn.getMetaData().getUserName();
			m_schemaName = ((DBObject)_iProps.get(ImportKeys.DBOBJECT)).getSchemaName();
		} catch (Exception e) {
			Logger.getLogger(
					getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
		}
		
		// The flags choose the path. Method 4 asks about overwrites now, so the answers exist
		// before getSqlldrCall(true) writes the files. Methods 2 and 3 build worksheet text.
		// Anything else runs generateForInserts and returns immediately.
		boolean saveOnly = false;
		boolean toWorkSheet = false;
		boolean toInsertStatementWS = false;
		if (m_loadMethod == 4) { // SQL*Loader: check the generated files first
			saveOnly = true;
			getSqlldrCall(false);
		} else if (m_loadMethod == 2 ||
            		m_loadMethod == 3) { // external table, 3 also inserts from the staging table
			toWorkSheet = true;
		} else
			toInsertStatementWS = true;

		if (toInsertStatementWS) {
			generateForInserts();
			return;
		}
		
		ScriptRunnerContext runnerCtx = new ScriptRunnerContext();
        
	    // Turns off substitution-variable handling so that an ampersand in the data or in comments
	    // is not treated as a prompt.
	    _sql.append("SET DEFINE OFF\n");
		Logger.getLogger(getClass().getName()).log(Level.INFO,
				Messages.getString("ImportGenerator.1"));

		GenericTable table = (GenericTable)_iProps.get(ImportKeys.TABLE);
		String wsTableName = table.getTable().getTablename();
		
		if (toWorkSheet) {
			// Method 3 first creates the target table, unless it already exists, and adds one
			// COMMENT ON COLUMN per column whose comment is not blank.
			if (m_loadMethod == 3 &&
				!m_insertIntoExistingTable && !CANCELLED){
				Column[] cols = table.getColumns();
				createTableDDL = getCreateTableStatement(table);
				_sql.append(createTableDDL + "\n\n");				
				for (int i = 0; i < cols.length; i++){
					if (cols[i] != null && cols[i].getComment() != null
							&& cols[i].getComment().trim().length() > 0){
						_sql.append(getCommentStatement(table.getTable().getTablename(), cols[i].getName(), cols[i].getComment())
								+ "\n\n");
					}
				}							
			}
			if (!CANCELLED){
				_sql.append(getExtCreateTableStatement(table) + "\n\n");
			}
			
			if (!CANCELLED && m_loadMethod == 3){
				_sql.append(getInsertStatementFromStaging() + "\n\n");
			}

			// The whole script goes to the stream in one call, with carriage returns removed.
			streamPrintln(_sql.toString().replaceAll("\\r",""));

			Logger.getLogger(getClass().getName()).log(Level.INFO,
					Messages.getString("ImportGenerator.68"));
			
			if (m_url != null) {
				try {
					openSqlNodeForURL(m_url);
				} catch (Exception e) {
					Logger.getLogger(
							getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				}
			}
        } else {
			// Method 4 path: the create-table DDL and column comments go into _sql, the loader
			// files are written next, and the script can either be opened or run now.
			if (!m_insertIntoExistingTable && !CANCELLED) {
				Column[] cols = table.getColumns();
				createTableDDL = getCreateTableStatement(table);
				_sql.append(createTableDDL + "\n\n");				
				for (int i = 0; i < cols.length; i++){
					if (cols[i] != null && cols[i].getComment() != null
							&& cols[i].getComment().trim().length() > 0){
						_sql.append(getCommentStatement(table.getTable().getTablename(), cols[i].getName(), cols[i].getComment())
								+ "\n\n");
					}
				}	
			}

			// Add the SQL*Loader call
			getSqlldrCall(true);
			
			// Remind the user where the generated files are
			_sql.append(DataImportArb.format("GEN_FILES_LOCATION", m_outWithPath));
			
			// Got all the text, put it into an output stream
			String output = _sql.toString();
			output = output.replaceAll("\r", "");
			streamPrintln(output);
			
			// Send to worksheet
			if ((Boolean)_iProps.get(ImportKeys.SEND_TO_WORKSHEET)){

				Logger.getLogger(getClass().getName()).log(
						Level.INFO,
						Messages.getString("ImportGenerator.77"));
				
				if (m_url != null) {
					try {
						openSqlNodeForURL(m_url);
					} catch (Exception e) {
						Logger.getLogger(
								getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
				}
				
			} else {//send to messages
				
				/**
				 * Redirect the output of the SQLExecutor.runStatement's
				 * OutputStreamWrapper to a MessagePage
				 */
				try {
					// The executor writes into the buffered end of a pipe and OutputRedirector
					// copies the other end into the message page. A pipe blocks its writer once
					// its buffer fills, so the redirector is started before executor.run().
					// Closing the buffered stream afterwards flushes the last output and ends the
					// stream for the reader.
					PipedInputStream pins = new PipedInputStream();
					PipedOutputStream pipe = new PipedOutputStream(pins);
					BufferedOutputStream redirBufferedOS = new BufferedOutputStream(pipe);
	
					MessagePage page = (MessagePage)LogManager.getLogManager().getMsgPage();
	
					if (page == null) {
						page = new MessagePage();
						LogManager.getLogManager().addPage(page);
					}
	
					OutputRedirector orPipeMsgWindow = new OutputRedirector(pins, page);
					
					Logger.getLogger(getClass().getName()).log(
							Level.INFO,
							Messages.getString("ImportGenerator.78") 
									+ wsTableName
									+ Messages.getString("ImportGenerator.79")
									+ connName);
					
					/**
					 * Create a SQLExecutor to do the work and pass the
					 * runStatement options to run the statement
					 * synchronously.
					 */
					ScriptExecutor executor = new ScriptExecutor(_sql
							.toString(), m_baseConn);
					// Script errors are written to the bad file through the stream's bad writer.
					runnerCtx.setErrWriter(new PrintWriter(_stream.getBadStreamWriter()));
					runnerCtx.setOutputStreamWrapper(redirBufferedOS);
					runnerCtx.setEscape(false);
					executor.setScriptRunnerContext(runnerCtx);
					executor.setOut(redirBufferedOS);
					
					Logger.getLogger(getClass().getName()).log(
							Level.FINE,
							Messages.getString("ImportGenerator.84"));
				
					// Start piping
					orPipeMsgWindow.start();
					executor.run();
					redirBufferedOS.close();
	
				} catch (Exception e) {
					Logger.getLogger(
							getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				} finally {
					// Runs whether or not execution succeeded. It closes the error writer so the
					// bad file is complete before isBadFileUsed decides between opening it and
					// deleting it, and then runs the post-process callback.
					LogManager.getLogManager().getLogWindow()
							.selectPage(
									LogManager.getLogManager().getMsgPage());
					LogManager.getLogManager().getLogWindow().activate();
					
					PrintWriter pw = runnerCtx.getErrWriter();
					if (pw != null)	{
						pw.flush();
						pw.close();
					}
					if (_stream.isBadFileUsed()) {
						try {
							openSqlNodeForURL(_stream.geturlBad());
						} catch (Exception e) {
							Logger.getLogger(
									getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
						}
					} else {
						_stream.deleteEmptyBadFile();
					}
					getPostProcessCallback().run();
				}
			}
		}
		// Ends the stream for the external table and loader paths; the insert paths finish it
		// inside the task instead.
		_stream.finished();
	}
	
    /**
     * Builds the callback from the OBJECTACTION and DBOBJECT held in the properties.
     */
    private ObjectActionController.ObjectActionPostProcess getPostProcessCallback()
    {	return ObjectActionController.getPostProcessCallback((ObjectAction)_iProps.get(ImportKeys.OBJECTACTION), (DBObject)_iProps.get(ImportKeys.DBOBJECT));
    }
    
	
	/**
	 * Prepares and queues the background task for load methods 0 and 1. It captures the connection
	 * and its auto-commit state and builds the task name from the table and data file names.
	 * Output is wired through a pipe. The rows are loaded by the task's overridden methods after
	 * this method returns. Setup failures bring the message page forward and are logged.
	 */
	private void generateForInserts() {

		ScriptRunnerContext runnerCtx = new ScriptRunnerContext();
		
		try {
			String connName = ((DBObject)_iProps.get(ImportKeys.DBOBJECT)).getConnectionName();

			Logger.getLogger(getClass().getName()).log(
					Level.INFO,
					Messages.getString("ImportGenerator.78") 
							);
			
			m_conn = Connections.getInstance().getConnection(connName);
			m_autoCommit = m_conn.getAutoCommit();
			
			String userName = Connections.getInstance().getDatabase(
					connName).getUserName();
			String dataFileName = m_file.getName();
			GenericTable table = (GenericTable)_iProps.get(ImportKeys.TABLE);
			int lastSep = -1;
			// Only a '/' after the first character is treated as a separator, so a path using
			// backslashes keeps its directories in the task name.
			if ((lastSep = dataFileName.lastIndexOf("/")) > 0) {
				dataFileName = dataFileName.substring(lastSep + 1);
			}

			String tableName = table.getTable().getTablename();
			String taskshortname = ImportResources.format("TASK_FULL_NAME",
					new Object[] { tableName, dataFileName });
			// Redirect output
			PipedInputStream pins = new PipedInputStream();
			PipedOutputStream pipe = new PipedOutputStream(pins);
			BufferedOutputStream redirBufferedOS = new BufferedOutputStream(
					pipe);
			runnerCtx.setOutputStreamWrapper(redirBufferedOS);
			runnerCtx.setEscape(false);
			ScriptExecutorTask task = new ScriptExecutorTask(taskshortname,
					IRaptorTaskRunMode.MODAL_OPTIONAL, true, true) {
				// Opened in startup() and read again by afterLoopProcessing for method 0.
				IDataReadable _readline;
                Column[] _insCols;
				StringBuffer _createTableSql = new StringBuffer();
				// INSERT prefix without values. Each failed row's value tuple is appended to it
				// when the row is reported.
				String _insertForErrSql;
				// Set when the user chooses to ignore all further errors, after which no more
				// continue prompts are shown.
				boolean _ignoreAllErrors = false;
				final Integer _loadLimit = (Integer)_iProps.get(ImportKeys.LOAD_LIMIT);
				// A limit of 0 or less means every row is loaded.
				final boolean _isLoadLimit = (_loadLimit.intValue() > 0);
				// 0: execute with batched inserts, 1: run the generated insert script
				final int _loadMethod = (Integer) _iProps.get(ImportKeys.LOAD_METHOD);

				// Method 1 calls startup() directly and then, even if it failed, finishes the bad
				// file, opens or deletes it, and opens m_url. Every other load method delegates to
				// super.doWork().
				public Void doWork() throws TaskException {
					try {
						if (_loadMethod == 1) {
							Logger.getLogger( getClass().getName()).log(
									Level.INFO, Messages.getString("ImportGenerator.77"));
							try {
								// Do execution without spooling
								startup();
							} finally {
								try {
									_stream.finishedBad();
								} catch (Exception e) {
									Logger.getLogger(getClass().getName()).log( Level.WARNING, e.getStackTrace()[0].toString(), e);
								}
								if (_stream.isBadFileUsed()) {
									try {
										openSqlNodeForURL(_stream.geturlBad());
									} catch (Exception e) {
										Logger.getLogger(getClass().getName()).log( Level.WARNING, e.getStackTrace()[0].toString(), e);
									}
								} else {
									_stream.deleteEmptyBadFile();
								}
								if (m_url != null) {
									try {
										openSqlNodeForURL(m_url);
									} catch (Exception e) {
										Logger.getLogger(getClass().getName()).log( Level.WARNING, e.getStackTrace()[0].toString(), e);
									}
								}
							}
						} else {
							super.doWork();
						}
					} catch (ExecutionException e1) {

					} catch (Throwable e) {
						throw e;
					}
					return null;
				}

				// Matches SELECTED_COLUMNS to table columns, writes SET DEFINE OFF and, for a new
				// table, the CREATE TABLE and comment DDL to the stream, and opens the reader.
				// Method 1 then writes one INSERT per data row. Both methods end by turning the
				// stream's file into the script passed to super.startup(). For method 0 that
				// script holds only the DDL; its rows are bound later in afterLoopProcessing.
				@Override
				public void startup() throws ExecutionException {
					int errorCount = 0;

					GenericTable table =  (GenericTable)_iProps.get(ImportKeys.TABLE);
					m_tableName =  table.getTable().getTablename();

					String createTableDDL = null;
					Column []tablecolArray = table.getColumns();
					Column[] pcolarray = (Column[])_iProps.get(ImportKeys.SELECTED_COLUMNS);

						String[] source = new String[pcolarray.length];
						for (int col = source.length - 1; col >= 0; col--) {
							source[col] = pcolarray[col].getSourceColumnName();
						}

						// Only matches are stored, so selected columns without a match leave null
						// slots at the end of _insCols.
						_insCols = new Column[pcolarray.length];
						int cc = 0;
						for (int col = 0; col < source.length; col++) {
							Column fnd = getColumnFromSourceName(source[col],
									tablecolArray);
							if (fnd != null) {
								_insCols[cc++] = fnd;
							}
						}


					// Only method 0 keeps the separate copy of the DDL for the bad file; the
					// stream copy is the script that actually runs.
					if (_loadMethod == 0 ) {
						_createTableSql.append("SET DEFINE OFF\n");
					}
					streamPrintln("SET DEFINE OFF\n");
					
					if (!m_insertIntoExistingTable) {

						createTableDDL = getCreateTableStatement(table) + "\n";
						streamPrintln(createTableDDL);

						if ( _loadMethod == 0 ) {
							String dropTableDDL = getDropTableStatement(table);
							_createTableSql.append(dropTableDDL + "\n");
							_createTableSql.append("/*\n");
							_createTableSql.append(createTableDDL);
						}

						for (int i = 0; i < tablecolArray.length; i++) {
							if (tablecolArray[i] != null
									&& tablecolArray[i].getComment() != null
									&& tablecolArray[i].getComment().trim()
											.length() > 0) {

								String intempDDL = getCommentStatement(table
										.getTable().getTablename(),
										tablecolArray[i].getName(),
										tablecolArray[i].getComment())
										+ "\n";
								streamPrintln(intempDDL);

								if (_loadMethod == 0) {
									_createTableSql.append(intempDDL);
								}
							}
						}
						if (_loadMethod == 0 ) {
							_createTableSql.append("*/\n");
						}
					}

					_readline = (IDataReadable) _iProps
							.get(ImportKeys.DATA_READER);
					if (_readline == null) {
						_readline = DataReaderRegistry.getReader(m_file.getType());
						_readline
								.setDataFormat((ImportDataFormat) _iProps
										.get(ImportKeys.IMPORT_DATA_FORMAT));

						String dataFile = m_file.getName();

						try {
							_readline.setFileName(dataFile);
							if (_iProps.get(ImportKeys.PAGEID) != null) {
								// if null, reader will pick the default
								// one
								// page index starts from 1
								_readline.setPage((Integer) _iProps
										.get(ImportKeys.PAGEID));
							}
						} catch (DataReaderException e) {
							ExceptionHandler.handleException(e);
						}
					}


					if (_loadMethod == 1) {
						try {
							Logger.getLogger(this.getClass().getName()).log(
									Level.INFO,
									Messages.getString("ImportGenerator.74"));
							int total = 0;
							try {
								_readline.start();
                            } catch (DataReaderException e) {
								ExceptionHandler.handleException(e);
                            }
							// With nonzero skip rows, that many rows are dropped, plus one for a
							// header. With zero skip rows and a header, only the header is
							// dropped. For example skip 2 with a header reads and drops 3 rows;
							// malformed skipped rows are ignored.
							if (m_dataFormat.getSkipRows() != 0) {
								int skip = (m_dataFormat.isHeader() ? m_dataFormat.getSkipRows() + 1 : m_dataFormat.getSkipRows());
								for (int i = 0; i < skip && _readline.hasMoreRows() && !CANCELLED; i++) {
									try {
										_readline.readline();
                                    } catch (DataFormatException e) {
										//move cur to next row
                                    }
								}
							} else if (m_dataFormat.isHeader() && _readline.hasMoreRows()) {//skip the header even if no skip rows was specified
								try {
									_readline.readline();
                                } catch (DataFormatException e) {
									//move cur to next row
                                }
							}

							// total counts every row read, including malformed ones, against the
							// load limit.
							while (_readline.hasMoreRows() && (!_isLoadLimit || total < _loadLimit.intValue())) {
								checkCanProceed();
								if (CANCELLED) break;
								try {
									// Incremented before the read, so a failing row is reported
									// with its 1-based number among the data rows.
									total++;
									Object[] line = _readline.readline();
									if (line != null) {
										streamPrintln(getInsertStatement(
												m_tableName, _insCols, line)
												+ "\n");
									}
                                } catch (DataFormatException dfe) {

									// A malformed row is counted and the user is asked whether to
									// continue. The script gets the error, the raw line and a
									// comment-form insert, while the bad file gets the same notes
									// plus a plain insert that can be corrected and rerun.
									errorCount++;
									String[] errLine = dfe.getColumns();

									handleScriptException(total, dfe);
									streamPrintln("-- " + dfe.getMessage());

									streamPrintln("-- " + ImportResources.getString("DATA_FORMAT_EXCEPTION_LINE") );
									streamPrintln("-- " + dfe.getLine() );
									
                                    streamPrintln(getInsertStatementForComment(m_tableName, _insCols, errLine) + "\n");

                                    outBad("-- " + dfe.getMessage());
                                    outBad("-- " + ImportResources.getString("DATA_FORMAT_EXCEPTION_LINE") );
                                    outBad("-- " + dfe.getLine() );
                                    outBad(getInsertStatement(m_tableName, _insCols, errLine) + "\n");
								}
							}
						} finally {
							// Runs even after a cancel or an exception. The script built so far is
							// still handed to super.startup() and executed.
							if (errorCount > 0) {
								streamPrintln("-- "
										+ ImportResources.getString("DATA_FORMAT_EXCEPTION_SUMMARY"));
							}
							OutputRedirector orPipeMsgWindow = getScriptRedirector();
							super.startup();
							orPipeMsgWindow.start();
						}
					} else {
						OutputRedirector orPipeMsgWindow = getScriptRedirector();
						super.startup();
						orPipeMsgWindow.start();
					}
				}

				// Closes the reader and finishes the stream so its file is complete, then sets
				// that file, decoded with m_encoding, as the task's statement text. It returns a
				// redirector from the pipe's input end to the message page; callers start it after
				// super.startup().
				private OutputRedirector getScriptRedirector() {
					_readline.closeFile();
					_stream.finished();
					try {
						setStmt(new FileInputStream(new File(_stream.getFileName())), m_encoding);
					} catch (Exception e1) {
						Logger.getLogger( getClass().getName()).log(
								Level.WARNING, e1.getStackTrace()[0].toString(), e1);
					}
					MessagePage page = (MessagePage) LogManager
							.getLogManager().getMsgPage();
					if (page == null) {
						page = new MessagePage();
						LogManager.getLogManager().addPage(page);
					}
					return new OutputRedirector(
							pins, page);
				}

				// For method 0 this takes the connection lock and switches auto-commit off, so all
				// batches form one transaction that rollbackTask can undo. If the lock is refused
				// the task is cancelled. Failures are only logged.
				@Override
				public void beforeLoopProcessing() throws ExecutionException {
					super.beforeLoopProcessing();
					try {
						if (_loadMethod == 0) {
							m_connLocked = Connections.getInstance().lock(
									m_conn);
							if (!m_connLocked) {
								super.cancel();
							} else {
								m_conn.setAutoCommit(false);
							}
						}
					} catch (Exception e) {
						Logger.getLogger( getClass().getName()).log(
								Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
				}

				protected void afterRunStatementProcessing()
						throws ExecutionException {
					if (wasErrorEncountered()) {
						outBad("/*");
						outBad(getStatementErrorMessage());
						outBad("*/");
						String message = DataImportArb.getString("IMPORT_CANCELLED") + "\n" + getStatementErrorMessage();
						MessageDialog.information(Ide.getMainWindow(), message,ImportResources.getString("TASK_SHORT_NAME"), null);
						rollbackTask();
						requestCancel();
					}
				}

				// Method 1 returns at once because its rows were already in the script. For method
				// 0 it prepares one parameterised INSERT over _insCols, skips rows as startup
				// does, binds each row through getBatchForInsert and runs executeBatch every
				// IMPORT_INSERT_BATCH_SIZE rows. startIdx and endIdx are the 1-based row numbers
				// of the current batch, used in progress and error messages.
				@Override
				public void afterLoopProcessing() throws ExecutionException {
					super.afterLoopProcessing();
					if (_loadMethod == 1) {
						return;
					}

					int batchsize = DBConfig.getInstance().getInt(
							"IMPORT_INSERT_BATCH_SIZE");
					ArrayList<Object> valList = new ArrayList<Object>(batchsize);
		            int idx = 0;
					int startIdx = 1;
					int endIdx = 0;
					int readLines = 0;
					OraclePreparedStatement pstmt = null;
					int total = 0;
					try {
						// An empty value array is enough here: the prepared form renders a ? per
						// column and the error form renders no values at all.
						String[] str = {};

                        String preparedStatement = getInsertStatementForPrepare(m_tableName, _insCols, str);
                        _insertForErrSql = getInsertStatementForError(m_tableName, _insCols, str);

						checkCanProceed();
						pstmt = (OraclePreparedStatement) getConnection().prepareStatement(
								preparedStatement);
						try {
							// The reader is restarted for this pass, and PAGEID is applied again
							// after start().
							_readline.start();
							if (_iProps.get(ImportKeys.PAGEID) != null) {
								// if null, reader will pick the default
								// one
								// page index starts from 1
								_readline.setPage((Integer) _iProps
										.get(ImportKeys.PAGEID));
							}
						} catch (DataReaderException e) {
							ExceptionHandler.handleException(e);
						}

						if (m_dataFormat.getSkipRows() != 0) {
							int skip = ( m_dataFormat.isHeader() ? m_dataFormat.getSkipRows() + 1 : m_dataFormat.getSkipRows() );
							for (int i = 0; i < skip
									&& _readline.hasMoreRows()
									&& !CANCELLED; i++) {
								try {
									_readline.readline();
                                } catch (DataFormatException dfe) {
									//ignore
                                }
							}
						} else if (m_dataFormat.isHeader() && _readline.hasMoreRows()) {//if header is checked, then it should be skipped even if skip is set to 0
							try {
								_readline.readline();
                            } catch (DataFormatException dfe) {
								//ignore
                            }
						}

						// readLines counts only rows added to a batch, so rows that fail to bind
						// do not count toward the load limit, unlike total in method 1.
						while (_readline.hasMoreRows() && (!_isLoadLimit || readLines < _loadLimit.intValue())) {
							StringBuffer values = new StringBuffer();
                            StringBuffer errorText = new StringBuffer();
							try {
								if (!CANCELLED) {
									Object[] line = null;
									try {
										// A malformed row still supplies its columns through the
										// exception. Its message in errorText makes
										// getBatchForInsert return false, so the row is reported
										// but never batched.
										line = _readline.readline();
                                    } catch (DataFormatException dfe) {
										errorText.append("--"+dfe.getMessage()+"\n");
										line = dfe.getColumns();
                                    }
									if (line != null) {
										checkCanProceed();
										if (getBatchForInsert(m_tableName,
                                                    _insCols, line, values, pstmt,errorText)) {
                                            valList.add(values.toString());
		                                    idx ++;
											readLines ++;
                                        }
									}

									// Flushes when the batch is full, or when a bad row arrives
									// while rows are pending, so that row numbers are reported in
									// order. Example with batch size 50: rows 1 to 3 bind and row
									// 4 fails, so rows 1 to 3 run as one batch, then row 4 is
									// reported alone with startIdx 4 and the next batch starts at
									// 5.
									if (idx == batchsize || errorText.length() > 0 && idx > 0) {
										endIdx = startIdx + idx - 1;
										String message = DataImportArb.format(
														"TASK_PROGRESS_INS2",
														"" + startIdx,
														"" + endIdx);

										// A batch of one row uses the single-row message.
										if (startIdx == endIdx) {
											message = DataImportArb.format("TASK_PROGRESS_INS",
													"" + startIdx);
										}

                                        outLine(message);
										super.setMessage(message);
										checkCanProceed();

										
								    	processUpdateCounts(pstmt.executeBatch(),idx, startIdx,valList);
								    	
									    idx = 0;
										startIdx = endIdx + 1;
							            

									    endIdx = startIdx;
									    valList.clear();
				                        
									}
									// A bad row is reported on its own as a one-row failure, and
									// startIdx moves past it.
									if (errorText.length() > 0) {
										valList.add(values.toString());
										endIdx = startIdx;
										handleBatchUpdateException(new BatchUpdateException(errorText.toString(),null), 1, startIdx, endIdx,valList);
										valList.clear();
										startIdx ++;
										endIdx = startIdx;
									}
								} else {
									break;
								}
                            } catch (BatchUpdateException bue) {
    							// A failed batch inside the loop is reported, the counters move
    							// past it, and any pending bad row is then reported exactly as on
    							// the normal path.
    							handleBatchUpdateException(bue,idx, startIdx, endIdx,valList);
					    	    idx = 0;
								startIdx = endIdx + 1;
					            
							    valList.clear();
							    if (errorText != null && errorText.length() > 0) {
									valList.add(values.toString());
									endIdx = startIdx;
									handleBatchUpdateException(new BatchUpdateException(errorText.toString(),null), 1, startIdx, endIdx,valList);
									valList.clear();
									startIdx ++;
									endIdx = startIdx;
								}
                            }
						}
						// Runs the remaining partial batch after the loop. With idx 1, endIdx
						// equals startIdx and the single-row message is used.
						if (idx != 0) {
							endIdx = startIdx + idx - 1;
							String message = DataImportArb.format(
									"TASK_PROGRESS_INS2", "" + startIdx,
									"" + endIdx);
							if (idx == 1) {
								message = DataImportArb.format(
										"TASK_PROGRESS_INS", "" + endIdx);
							}

							super.checkCanProceed();
							super.setMessage(message);
                            outLine(message);					
							super.checkCanProceed();

							processUpdateCounts(pstmt.executeBatch(),idx, startIdx,valList);
						}
					} catch (BatchUpdateException bue) {
						// This catch receives failures of the final executeBatch. Other SQL errors
						// are logged, written to the bad file, and the task is cancelled with a
						// rollback.
						handleBatchUpdateException(bue,idx, startIdx, endIdx,valList);
					    
					} catch (SQLException e) {
						Logger.getLogger( getClass().getName()).log(
								Level.WARNING, e.getStackTrace()[0].toString(), e);
						outBad("--" + e.getMessage());
						cancelTask();
					} finally {
						if (pstmt != null) {
							try {
								pstmt.close();
							} catch (SQLException e) {
								Logger.getLogger( getClass().getName()).log(
										Level.WARNING, e.getStackTrace()[0].toString(), e);
							}
						}
					}
					
					checkCanProceed();
				}
				// Drops the final character of the exception message and, unless errors are being
				// ignored, asks whether to continue. If the prompt itself throws, the work is
				// rolled back and the task cancelled.
				private void handleScriptException(int idx, Exception ex) throws ExecutionException {
					String msg = ex.getMessage();
					String truncatedMsg = msg.substring(0, msg.length()-1);
				    if (!_ignoreAllErrors ) {
				    	try {
				    		askContinueOnError(truncatedMsg+"\n\n"+DataImportArb.getString("TASK_PROGRESS_SCRIPT_CONTINUE"));
				    	} catch (Throwable t) {
    						Logger.getLogger( getClass().getName()).log(
    								Level.WARNING, t.getStackTrace()[0].toString(), t);
							rollbackTask();
							requestCancel();
				    	}
				    }
				}
				// Writes _createTableSql once, builds a range or single-row failure message with
				// exactly one leading "--", and shows it without dashes on the output and with
				// them in the bad file. Each failed row is listed through processUpdateCounts, and
				// then the user is asked whether to continue unless errors are being ignored.
				private void handleBatchUpdateException(BatchUpdateException bue,int idx, int startIdx, int endIdx, ArrayList<Object> valList) throws ExecutionException {
					if (_createTableSql != null && _createTableSql.length() > 0) {
						outBad(_createTableSql.toString());
						_createTableSql = null; 
					}
					int[] ret = bue.getUpdateCounts();
					Logger.getLogger( getClass().getName()).log(
							Level.WARNING, bue.getMessage(), bue);
					
		    		String exception = bue.getMessage().startsWith("--") ? bue.getMessage() : "--"+bue.getMessage();
					String message = DataImportArb.format("TASK_PROGRESS_INS_FAIL2", " "+startIdx+" ", " "+endIdx+" ")+ exception;
					if (idx == 1) {
						message = DataImportArb.format("TASK_PROGRESS_INS_FAIL", " "+startIdx+" ")+ exception;
					}
					String messageErr = message.substring(0,message.length()-1);
					String message2 = messageErr.replace("--","");
					
		            outLine(message2);					

					outBad("--"+messageErr);

		    		
					processUpdateCounts(ret, idx, startIdx,valList);
				    
					if (!_ignoreAllErrors ) {
				    	try {
				    		askContinueOnError(message2+"\n\n"+DataImportArb.getString("TASK_PROGRESS_CONTINUE"));
				    	} catch (Throwable t) {
    						Logger.getLogger( getClass().getName()).log(
    								Level.WARNING, t.getStackTrace()[0].toString(), t);
							rollbackTask();
							requestCancel();
				    	}
				    }
				}
				// Shows the continue dialog on the event thread and waits for the answer. An
				// exception inside the dialog call cancels the task. A failure of invokeAndWait
				// rethrows its cause, and the callers roll back and cancel.
				private void askContinueOnError(final String message) throws Throwable {

				    Runnable t = new Runnable()
				    {
				      public void run() {
						try {
					    	int ret = MessageDialog.confirmOrCancel(Ide.getMainWindow(),message,ImportResources.getString("TASK_SHORT_NAME"), null);
						    if (ret == -1) { // cancelled
                                requestCancel();
                            } else if (ret == 1) { // ignore all further errors
								_ignoreAllErrors = true;
                            }
						} catch (Exception e) {
    						Logger.getLogger(
    								getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
							requestCancel();
						}
					}
				    };
				    if (SwingUtilities.isEventDispatchThread())
				    {
				      t.run();
				    }
				    else
				      try {
						SwingUtilities.invokeAndWait(t);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				}
				// Closes the reader, rolls back the open work and requests cancellation.
				protected boolean cancelTask() {
					if (_readline != null) {
						_readline.closeFile();
					}
					rollbackTask();
					return super.requestCancel();
				}
				// Maps JDBC update counts back to input rows, each printed as a ROW message and
				// its insert on both the output and the bad file. A null or empty array reports
				// every row of the batch. Otherwise only EXECUTE_FAILED entries are reported, and
				// rows past the end of a short array are reported too. Example: count 5 with two
				// counts where the second is EXECUTE_FAILED reports rows startIdx+1 through
				// startIdx+4. valList positions line up with positions in the batch.
				private void processUpdateCounts(int[] types, int count, int startIdx, ArrayList<Object> valList) {

					if (null == types || types.length < 1) {
						for (int i = 0; i < count; i++) {
							String message = DataImportArb.format("ROW",startIdx);
							outLine(message);
							outBad("--" + message);
							String val = (String) valList.get(i);
							outLine(_insertForErrSql+val);
							outBad(_insertForErrSql+val);
							startIdx++;
						}
						return;
					}
					for (int i = 0; i < types.length; i++, startIdx++) {
						if (types[i] < 0) {
							if (types[i] == Statement.SUCCESS_NO_INFO) {
								// do nothing
							} else if (types[i] == Statement.EXECUTE_FAILED) {
								String message = DataImportArb.format("ROW",startIdx);
								outLine(message);
								outBad("--" + message);								
								String val = (String) valList.get(i);
								outLine(_insertForErrSql+val);
								outBad(_insertForErrSql+val);
							}
						}
					}
					if (types.length < count) {
						for (int i = types.length; i < count; i++, startIdx++) {
							String message = DataImportArb.format("ROW",startIdx);
							outLine(message);
							outBad("--" + message);
							String val = (String) valList.get(i);
							outLine(_insertForErrSql+val);
							outBad(_insertForErrSql+val);
						}
					}

				}
                // Writes a progress line to the task output in UTF-8, falling back to the default
                // charset. Any other failure is silently ignored.
                private void outLine(String mesg) {
                    try {
                        try {
                            getOut().write(mesg.getBytes(ENCODING));
                        } catch (UnsupportedEncodingException e) {
                            getOut().write(mesg.getBytes()); 
                        }
                        getOut().write('\n');
                    } catch (Exception e) {
                    } 
                }
				// Bad-file writes that fail are logged and do not interrupt the load.
				private void outBad(String mesg) {
					try {
						_stream.printlnBad(mesg);
					} catch (Exception e) {
			    		Logger.getLogger(
			    				getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
				}
				// Rolls back when the task was cancelled, closes the reader, finishes both
				// streams, opens the bad file or deletes it when empty, and flushes the output.
				public void cleanup() {
					if (getDescriptor().isCancelled())	{
						rollbackTask();
					}
					if (_readline != null) {
						_readline.closeFile();
					}
					_stream.finished();
					try {
						_stream.finishedBad();
					} catch (Exception e) {
			    		Logger.getLogger(
			    				getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
					if (_stream.isBadFileUsed()) {
						try {
							openSqlNodeForURL(_stream.geturlBad());
						} catch (Exception e) {
				    		Logger.getLogger(
				    				getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
						}
					} else {
						_stream.deleteEmptyBadFile();;
					}
					flushOut(true);
				}
			};
			
			// The task writes into the pipe whose input end getScriptRedirector feeds to the
			// message page.
			task.setOut(redirBufferedOS);
			task.setScriptRunnerContext(runnerCtx);
			task.setConnection(m_conn);
			// Only method 0 gets the listener that runs the post-process callback.
			if (((Integer) _iProps.get(ImportKeys.LOAD_METHOD)).intValue() == 0 ) {
				IRaptorTaskListener listener = ObjectActionController.getRaptorTaskListener(getPostProcessCallback(), true);
				task.getDescriptor().addListener(listener);
			}
			runTask(task, taskshortname);
		} catch (Exception e) {
			LogManager.getLogManager().getLogWindow().selectPage(LogManager.getLogManager().getMsgPage());
			LogManager.getLogManager().getLogWindow().activate();
    		Logger.getLogger(
    				getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
	}
	
	private String[] formatTableColumns(GenericTable table) {
		return formatTableColumns(table,false);
	}

	/**
	 * Builds one column definition per table column through the formatter for its type, with
	 * locale and decimal separator applied where they matter. Unknown types fall back to the
	 * VARCHAR2 formatter. doShorten is passed to isAddDoubleQuote. A null table gives a null
	 * array.
	 */
	private String[] formatTableColumns(GenericTable table, boolean doShorten) {
		String[] result = null;

		ITypeFormattor formattor;

		String dataType = null;
		String typeFilter = null;
		String nameFilter = null;
		if (table != null) {
			Column[] columns = table.getColumns();
			result = new String[columns.length];
			for (int i = 0; i < columns.length; i++) {
				dataType = columns[i].getType();
				formattor = DataTypeFormatterRegistry.getInstance()
						.getFormattor(dataType.toUpperCase());
				if (formattor != null) {
					formattor.setLocale((Locale)_iProps
							.get(ImportKeys.LOCALE));
				} else {
					// no need to provide the locale. we only extract sql type
					formattor = DataTypeFormatterRegistry.getInstance()
							.getFormattor("VARCHAR2");
				}
				if (formattor instanceof NumberFormattorImport) {
					((NumberFormattorImport) formattor)
					.setNlsDecimalSeparator((Character) _iProps
							.get(ImportKeys.NLS_DECIMAL_SEPARATOR));
				}
				formattor.isAddDoubleQuote(doShorten);
				result[i] = formattor.formatColumn(columns[i]);
			}
		}
		return result;
	}
	
	/**
	 * Returns the first column whose source name equals name exactly (case-sensitive); null inputs
	 * or no match give null.
	 */
	private Column getColumnFromSourceName(String name, Column[] inArray) {
		Column result = null;
		if (name != null && inArray != null) {
			for (int i = 0; i < inArray.length; i ++) {
				if (inArray[i].getSourceColumnName() != null
                        && inArray[i].getSourceColumnName().equals(name)) {
					return inArray[i];	   
				}
			}
		} else {
			return null;
		}
		return null;
	}
	
	/**
	 * @return DDL statement for comment on column
	 */
	private String getCommentStatement(String tableName, String colName, String comment) {
		ST template = m_templateGroup.getInstanceOf("CommentOnColumnStatement");
		// The table name gets the schema prefix but no quoting here, while the column name is
		// quoted for existing tables.
		template.add("tableName", addUser(tableName));
		template.add("colName", addDoubleQuote(colName));
		template.add("comment", comment);
		return template.render();
	}

	/**
	 * @return DDL statement for drop table
	 */
	private String getDropTableStatement(GenericTable table) {
		String tableName = table.getTable().getTablename();
		ST template = m_templateGroup.getInstanceOf("DropTableStatement");
		template.add("tableName", addUser(tableName));
		return template.render();
	}
	
	
	/**
	 * @return querystatement for drop table
	 */
	private String getDropTableStatementForPrepare(String tableName) {
		// Used by rollbackTask to drop a table that the import created.
		ST template = m_templateGroup
				.getInstanceOf("DropTableStatementForPrepare");
		template.add("tableName", addUser(tableName));
		return template.render();
	}

	/**
	 * @return DDL statement for create table
	 */
	private String getCreateTableStatement(GenericTable table) {
		String tableName = table.getTable().getTablename();		
		String[] colList = formatTableColumns(table);
		ST template = m_templateGroup.getInstanceOf("CreateTableStatement");
		template.add("tableName", addUser(tableName));
		template.add("colList", colList);
		return template.render();
	}

	/**
	 * @return DDL statement for external create table
	 */
	private String getExtCreateTableStatement(GenericTable table) {
		String tableName = table.getTable().getTablename();
		// The staging table name
		String stagingTableName = (String) _iProps.get(ImportKeys.STAGING_TABLE_NAME);
		// Definitions are quoted only for method 3 into an existing table, and NOT NULL is removed
		// from every definition.
		String[] colList = formatTableColumns(table,m_loadMethod == 3 && m_insertIntoExistingTable);
		ArrayList<String> tempColList = new ArrayList<String>();
		for (String col : colList) {
			tempColList.add(col.replaceAll("NOT NULL", ""));
		}

		ArrayList<String> nameList = new ArrayList<String>();
		Column[] columns = table.getColumns();

		// Builds the field list: every column is read as CHAR, with the same CHARNUMCHARACTERS
		// rule as the .ctl file. DATE and TIMESTAMP columns add date_format plus a mask when a
		// format is set.
		for (Column c : columns) {
            String charNumChars = (String)_iProps.get(ImportKeys.CHARNUMCHARACTERS);
            String colDef = addDoubleQuote(c.getName()) + " CHAR(4000)";
            if (null != charNumChars &&
                charNumChars.length() > 0 &&
                charNumChars.replaceAll("[0-9]*","").equals("")) {
            
                colDef = addDoubleQuote(c.getName()) + " CHAR(" + charNumChars + ")";
            }
			if (c.getType().equalsIgnoreCase("DATE")) {
				if (c.getFormat() == null)
					nameList.add(colDef + " date_format DATE");
				else
					nameList.add(colDef + " date_format DATE" + " mask " + "\"" + c.getFormat() + "\"");
			} else if (c.getType().equalsIgnoreCase("TIMESTAMP")) {
				if (c.getFormat() == null)
					nameList.add(colDef + " date_format TIMESTAMP");
				else
					nameList.add(colDef + " date_format TIMESTAMP" + " mask " + "\"" + c.getFormat() + "\"");
            } else {
                nameList.add(colDef);
            }
		}

		ST template = m_templateGroup
				.getInstanceOf("CreateExtTableStatement");
		// Method 3 creates the external table under the staging name; other methods use the target
		// table name.
		template
				.add(
						"tableName",
						m_loadMethod == 3 ? addUser(addDoubleQuote(stagingTableName)) : addUser(addDoubleQuote(tableName)));
		template.add("colList", tempColList.toArray());
		template.add("nameList", nameList.toArray());

		// Inserts a backslash after a drive letter that lacks one, so C:data\emp.csv becomes
		// C:\data\emp.csv; other paths are unchanged.
		String origFile = m_file.getCanonicalName().replaceFirst(
				"^([a-zA-Z]:)([^\\\\])", "$1\\\\$2");

		String allFile = origFile.substring(origFile
				.lastIndexOf(File.separator) + 1);
		// The name without its extension is used for the bad, log and discard file names.
		String fileName = allFile.lastIndexOf('.') >= 0
				? allFile.substring(0, allFile.lastIndexOf('.'))
				: allFile;
		template.add("fileName", fileName);

		template.add("path", _iProps.get(ImportKeys.DIRPATH));
		template.add("dirName", (String)_iProps.get(ImportKeys.ORADIRNAME));

		// Each enabled file uses its own directory or falls back to ORADIRNAME, and a disabled
		// file gets its NO... keyword. For example, with no bad directory, ORADIRNAME DATA_DIR and
		// file emp, the clause is BADFILE DATA_DIR:'emp.bad'.
		String keyWord = "NOBADFILE";
		if (_iProps.getValueBoolean(ImportKeys.USEBADFILE)) {
			String badDirName = (String) _iProps.get(ImportKeys.BADDIRNAME);
			if (badDirName == null || badDirName.length() == 0) {
				badDirName = (String) _iProps.get(ImportKeys.ORADIRNAME);
			}
			keyWord = "BADFILE " + badDirName + ":" + "'" + fileName + ".bad" + "'";
		}
		template.add("badClause", keyWord);

		keyWord = "NOLOGFILE";
		if (_iProps.getValueBoolean(ImportKeys.USELOGFILE)) {
			String logfileDirName = (String) _iProps.get(ImportKeys.LOGDIRNAME);
			if (logfileDirName == null || logfileDirName.length() == 0) {
				logfileDirName = (String) _iProps.get(ImportKeys.ORADIRNAME);
			}
			keyWord = "LOGFILE " + logfileDirName + ":" + "'" + fileName + ".log" + "'";
		}
		template.add("logClause", keyWord);

		keyWord = "NODISCARDFILE";
		if (_iProps.getValueBoolean(ImportKeys.USEDISCARDFILE)) {
			String discardDirName = (String) _iProps.get(ImportKeys.DISCARDDIRNAME);
			if (discardDirName == null || discardDirName.length() == 0) {
				discardDirName = (String) _iProps.get(ImportKeys.ORADIRNAME);
			}
			keyWord = "DISCARDFILE " + discardDirName + ":" + "'" + fileName
					+ ".discard" + "'";
		}
		template.add("discardClause", keyWord);

		String delim = BaseDataFormat.getDelimiterString(m_dataFormat.getDelimiter());
		delim = BaseDataFormat.singleQuote(delim);
		if(delim == null || delim.equals("") ) {
			delim = "','";
		} else {
			if (delim.equals("'WHITESPACE'")) delim = "WHITESPACE";
		}
		template.add("fieldDelimiter", delim);

		template.add("toSkip", Integer.valueOf((m_dataFormat.isHeader() ? m_dataFormat.getSkipRows() + 1 : m_dataFormat.getSkipRows())).toString());

		template.add("allFile", allFile);

		// See if there is a character set spec
		String charset = (String)_iProps.get(ImportKeys.CHARSETVAL);
		if (!charset.equals("")) {
			charset = "CHARACTERSET " + charset;
		}
		template.add("charset", charset);

		String rt = BaseDataFormat.getRecordTerminatorString(m_dataFormat
				.getRecordTerminator());
		String newLineStr = BaseDataFormat.singleQuote(rt);
		template.add("newline", newLineStr);

		String enclosureLeft = m_dataFormat.getEnclosureLeftValue();
		String enclosureRight = m_dataFormat.getEnclosureRightValue();

		String enclosureStr = "";

		if( enclosureLeft.length() != 0 ) {
			enclosureStr = "OPTIONALLY ENCLOSED BY '"+enclosureLeft+"' AND '"+enclosureRight+"'";
		}

		template.add("enclosures", enclosureStr);

		// PREVIEW_LIMIT is cast to String and inserted into the ROWNUM bound as it is.
		if (_iProps.get(ImportKeys.PREVIEW_LIMIT) == null) {
			template.add("limit", "");
		} else {
			template.add("limit", "WHERE ROWNUM <= "
							+ (String)_iProps.get(ImportKeys.PREVIEW_LIMIT));
		}
		return template.render();
	}

	/**
	 * @return DML statement for insert statement
	 */
	private String getInsertStatementFromStaging() {
		// Destination and staging names are quoted only for existing tables and both get the
		// schema prefix. DROP_STAGING_TABLE (unboxed) picks the template variant, and a positive
		// LOAD_LIMIT bounds the copy by ROWNUM.
		String destTableName = (String)_iProps.get(ImportKeys.TABLE_NAME);
		String stagingTableName = (String)_iProps.get(ImportKeys.STAGING_TABLE_NAME);
		Column[] columns = (Column[])_iProps.get(ImportKeys.SELECTED_COLUMNS);
		String[] colList = new String[columns.length];
		int c = 0;
		for (Column col : columns) {
			colList[c++] = addDoubleQuote(col.getName());
		}
		
		ST template = null;
		
		if ((Boolean)_iProps.get(ImportKeys.DROP_STAGING_TABLE)){
			template = m_templateGroup
					.getInstanceOf("InsertStatementFromStagingWithDrop");
		} else {
			template = m_templateGroup
				.getInstanceOf("InsertStatementFromStaging");
		}
		template.add("tableName", addUser(addDoubleQuote(destTableName)));
		template.add("stagingTableName", addUser(addDoubleQuote(stagingTableName)));
		template.add("colList", colList);
		int loadLimit = (Integer)_iProps.get(ImportKeys.LOAD_LIMIT);
		if (loadLimit > 0){
			template.add("loadLimitClause","WHERE ROWNUM <= " + loadLimit);
		}
		
		return template.render();
	}
	
	/**
	 * @return DML statement for insert statement
	 */
	private String getInsertStatement(String tableName, Column[] columns,
			Object[] colvalue) {
		return getInsertStatement(tableName, columns, colvalue,1);
	}

	private String getInsertStatementForPrepare(String tableName, Column[] columns,
			Object[] colvalue) {
            return getInsertStatement(tableName, columns, colvalue,2);
	}

	private String getInsertStatementForError(String tableName, Column[] columns,
			Object[] colvalue) {
            return getInsertStatement(tableName, columns, colvalue,3);
	}

	private String getInsertStatementForComment(String tableName, Column[] columns,
			Object[] colvalue) {
            return getInsertStatement(tableName, columns, colvalue,4);
	}

	/**
	 * type 1 renders a literal INSERT, 2 one ? per column, 3 no values (the error prefix) and
	 * anything else the comment form. Positions beyond the supplied values become empty strings.
	 * Column names are quoted only for existing tables. Values are formatted by each column's type
	 * formatter, with VARCHAR2 as the fallback.
	 */
	private String getInsertStatement(String tableName, Column[] columns,
			Object[] colvalue, int type) {
		ST template = null;
        boolean preparedStatement = false;
		boolean end = false;
        if (type == 1) {
			template = m_templateGroup.getInstanceOf("InsertStatement");
        } else if (type == 2) { 
            preparedStatement = true;
			template = m_templateGroup.getInstanceOf("InsertStatementForPrepare");
        } else if (type == 3) { 
            end = true;
			template = m_templateGroup.getInstanceOf("InsertStatementForError");
		} else {
			template = m_templateGroup.getInstanceOf("InsertStatementForComment");
		}

		// Some colvalues don't have corresponding colnames
		String[] colList = new String[columns.length];

		ArrayList<Object> temp = new ArrayList<Object>();

		for (int i = 0; i < columns.length; i++) {
			// If there is a column value supplied, use it
			if (i < colvalue.length) {
					temp.add(colvalue[columns[i].getSourceColID()]);
			} else {
				// Otherwise we've got a missing column
				temp.add("");
			}
		}

		colvalue = temp.toArray();

		String[] valList = new String[colvalue.length];

		for (int i = 0; i < columns.length; i++) {
			if (m_insertIntoExistingTable) {
				colList[i] = DBUtil.addDoubleQuote(columns[i].getName());
			} else {
				colList[i] = columns[i].getName();
			}
		}
        
        if (!end) {
    		for (int i = 0; i < colvalue.length; i++) {
    			if (preparedStatement) {
    			    valList[i] = "?";
    			    continue;
    			}
    			ITypeFormattor format = DataTypeFormatterRegistry.getInstance().getFormattor(columns[i].getType());
    			if (format == null) {
    				format = DataTypeFormatterRegistry.getInstance().getFormattor("VARCHAR2");
    			}
    			format.setLocale((Locale)_iProps.get(ImportKeys.LOCALE));
    		    if (format instanceof NumberFormattorImport) {
                    ((NumberFormattorImport)format).setNlsDecimalSeparator((Character)_iProps.get(ImportKeys.NLS_DECIMAL_SEPARATOR));
                }
    		    valList[i] = format.formatData(colvalue[i], columns[i]);
    		}
        }

		template.add("tableName", addUser(addDoubleQuote(tableName)));
		template.add("colList", colList);
        if (!end) {
    		template.add("valList", valList);
        }
	    return template.render();
	}

	/**
	 * Binds one row into pstmt at 1-based positions and builds its literal tuple in insertVal for
	 * error reports, in the shape "(" v1 "," v2 ");". Empty, '' or NULL strings are bound as SQL
	 * NULL, NCHAR and NVARCHAR2 use the national form, and non-strings go through setObject. A
	 * failing column appends its name and message to errorText and binding continues. The row
	 * joins the batch only while errorText is empty, including any read error the caller put there
	 * first.
	 */
	private boolean getBatchForInsert(String tableName, Column[] columns,
			Object[] colvalue, StringBuffer insertVal, OraclePreparedStatement pstmt,StringBuffer errorText) {

		ArrayList<Object> temp = new ArrayList<Object>();
		for (int i = 0; i < columns.length; i++) {
			// If there is a column value supplied, use it
			if (i < colvalue.length) {
				temp.add(colvalue[columns[i].getSourceColID()]);
			} else {
				// Otherwise we've got a missing column
				temp.add("");
			}
		}
		colvalue = temp.toArray();
		String valSep = "(";
		ITypeFormattor format = null;
		for (int i = 0; i < colvalue.length; i++) {
            format = DataTypeFormatterRegistry.getInstance().getFormattor(columns[i].getType());
            if (format == null) {
                format = DataTypeFormatterRegistry.getInstance().getFormattor("VARCHAR2");
            }
            format.setLocale((Locale) _iProps.get(ImportKeys.LOCALE));
            if (format instanceof NumberFormattorImport) {
                ((NumberFormattorImport) format)
                        .setNlsDecimalSeparator((Character) _iProps
                                .get(ImportKeys.NLS_DECIMAL_SEPARATOR));
            }
			format.setConnection(m_baseConn);
			String val = "";
			try {
				insertVal.append(valSep);
				val = format.formatData(colvalue[i], columns[i]);

				insertVal.append(val);
				Object ret = format.formatDataForJava(colvalue[i], columns[i]);
				if (ret != null && ret instanceof String) {
					String str = (String) ret;
					if (str == null || str.length() == 0 || str.equals("''")
							|| str.equals("NULL")) {
							pstmt.setNull(i+1, format.getSqlType(columns[i].getType()));
					} else {
			            if(columns[i].getType().equals("NCHAR") || 
			               columns[i].getType().equals("NVARCHAR2"))
			            {
				            pstmt.setFormOfUse(i+1,OraclePreparedStatement.FORM_NCHAR);
			            }
						pstmt.setString(i+1, str);
					}
				} else {
					pstmt.setObject(i+1, ret, format.getSqlType(columns[i].getType()));					
				}
			} catch (Exception e) {
				errorText.append(columns[i].getName()+" "+e.getMessage()+" ");
			}

			valSep = ",";
		}
		insertVal.append(");");
		
		if (errorText.length() == 0) {
			try {
				pstmt.addBatch();
            } catch (Exception e) {
				errorText.append(e.getMessage());
            }
		}

		return errorText.length() == 0;
	}
	
	private void loadTemplates() {

		setTemplateName(DEFAULT_GROUP_QUOTE);

	}

	/**
	 * Swaps in DnDDropGenerator's class loader as the context loader while the group file under
	 * oracle/dbtools/raptor/data/templates is loaded. The finally block restores the previous
	 * loader even if loading fails.
	 */
	public void setTemplateName(String templateName) {
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(
				DnDDropGenerator.class.getClassLoader());
		try {
			setTemplateGroup(new STGroupFile(
					"oracle/dbtools/raptor/data/templates/" + templateName
							+ ".stg"));
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}

	}

	/**
	 * Writes the static field, so the change is seen by every instance.
	 */
	protected void setTemplateGroup(STGroup group) {
		ImportGenerator.m_templateGroup = group;
	}

	protected STGroup getTemplateGroup() {
		return m_templateGroup;
	}
	
	/**
	 * Finds or creates the node at once but opens the editor later on the event thread, after the
	 * next repaint, so it returns before the editor appears.
	 */
	private static void openSqlNodeForURL(URL url) throws Exception {

		SqlNode sn = null;
		sn = NodeFactory.findOrCreate(SqlNode.class, url);

		if (sn != null) {
			final SqlNode sn2 = sn;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					IdeUtil.invokeAfterRepaint(new Runnable() {
						public void run() {
							EditorUtil.openDefaultEditorInFrame(sn2);
						}
					});
				}
			});
		}
	}
	/**
	 * Queues the task with the manager, so generateForInserts returns before the import runs. The
	 * listener reports the outcome and handles the commit.
	 */
	private void runTask(ScriptExecutorTask task, String taskshortname) {
		task.setCancellable(true);
		task.setPausable(true);
		task.getDescriptor().addListener(new SchemaTaskListener(taskshortname,m_conn,(Boolean)_iProps.get(ImportKeys.SEND_TO_WORKSHEET)));
		RaptorTaskManager.getInstance().addTask((RaptorTask) task);
	}

    /**
     * Acts only while the connection is open and the lock is held. It rolls back, drops a table
     * created by this import and commits that drop, then releases the lock and restores
     * auto-commit. Once the release succeeds, m_connLocked is false and later calls from the
     * prompt, cancel, cleanup or listener do nothing.
     */
    final void rollbackTask() {
        try {
            if (!m_conn.isClosed() && m_connLocked) {

                try {
                    m_conn.rollback();
					
					if (!m_insertIntoExistingTable) {
						String dropTableDDL = getDropTableStatementForPrepare(m_tableName);
						PreparedStatement dropStmt = m_conn.prepareStatement(dropTableDDL);
						try {
							dropStmt.execute();
						} finally {
							dropStmt.close();
						}
						m_conn.commit();
					}						
                } catch (SQLException e) {
        			Logger.getLogger(
        					getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                }
                try {
    				if (m_connLocked) {
                    	Connections.getInstance().unlock(m_conn);
                        m_conn.setAutoCommit(m_autoCommit);
                        m_connLocked = false;
    				}
                } catch (SQLException e) {
        			Logger.getLogger(
        					getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                }
            }
		} catch (SQLException e) {
			Logger.getLogger(
					getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
	}

	/**
	 * Reports the end of an insert task in a dialog whose wording depends on whether results went
	 * to the worksheet. A failure that is not a cancel rolls back. A normal finish commits while
	 * the lock is held, then releases the lock and restores auto-commit.
	 */
	final class SchemaTaskListener extends RaptorTaskAdapter {
		private String _taskFullName;
		private Connection _conn;
		private boolean _sendToWorksheet;
		private String _msg = ""; 

		SchemaTaskListener(String taskFullName,Connection conn,Boolean sendToWorksheet) {
			_taskFullName = taskFullName;
			_conn = conn;
			_sendToWorksheet = sendToWorksheet;
		}

		public void taskFailed(RaptorTaskEvent evt) {
			if (evt.getTaskDescriptor().isCancelled()) {
				_msg = _taskFullName+". ";
				_msg += _sendToWorksheet ? ImportResources.getString("TASK_CANCELLED") : ImportResources.getString("TASK_CANCELLED_ROLLBACK");
				Logger.getLogger(getClass().getName()).log(Level.WARNING, _msg);
			} else {
				_msg = _taskFullName+". ";
				_msg += _sendToWorksheet ? ImportResources.getString("TASK_FAILED") : ImportResources.getString("TASK_FAILED_ROLLBACK");
				rollbackTask();
				Logger.getLogger(getClass().getName()).log(Level.SEVERE, _msg);
			}
			showFinalMsg(_msg);
		}

		public void taskCancelled(RaptorTaskEvent evt) {
			_msg = _taskFullName+". ";
			_msg += _sendToWorksheet ? ImportResources.getString("TASK_CANCELLED") : ImportResources.getString("TASK_CANCELLED_ROLLBACK");
			Logger.getLogger(getClass().getName()).log(Level.WARNING, _msg);
			showFinalMsg(_msg);
		}

		public void taskFinished(RaptorTaskEvent evt) {
			if (evt.getTaskDescriptor().isCancelled()) {
				_msg = _taskFullName+". ";
				_msg += _sendToWorksheet ? ImportResources.getString("TASK_FAILED") : ImportResources.getString("TASK_FAILED_ROLLBACK");
			} else {
				try {
					if (m_connLocked) {
						_conn.commit();
					}
				} catch (Exception e) {
					_msg = _taskFullName+". ";
					_msg += _sendToWorksheet ? ImportResources.getString("TASK_FAILED") : ImportResources.getString("TASK_FAILED_ROLLBACK");
				}
			}
			if (_msg.length() == 0) {
				if (_sendToWorksheet) {
					_msg = _taskFullName+". "+ImportResources.getString("TASK_SUCCEEDED");
				} else {
					_msg = _taskFullName+". "+ImportResources.getString("TASK_SUCCEEDED_AND_COMMITTED");
				}
			}

			try {
				if (m_connLocked) {
					Connections.getInstance().unlock(_conn);
					_conn.setAutoCommit(m_autoCommit);
					m_connLocked = false;
				}
			} catch (Exception e) {
				Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			}
			showFinalMsg(_msg);
		}

		private void showFinalMsg(final String eMsg) {
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					try {
						MessageDialog.information(Ide.getMainWindow(), eMsg,
								ImportResources.getString("TASK_SHORT_NAME"),
								null);
					} catch (Exception e) {
						Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
				}
			});
		}
	}

	/**
	 * Asks on the event thread whether an existing file may be overwritten and deletes it when
	 * answer 1 is given. Any other answer leaves the file alone, and deleted records the choice
	 * for writeFile.
	 */
	static class ImplementsRunnable implements Runnable {
		private Boolean deleted = false;
		private String in = null;

		private File inFile = null;

		public ImplementsRunnable(String inFile) {
			in = inFile;
			this.inFile = new File(in);
		}

		public void run() {
			String tmp = in;
			int pos = in.lastIndexOf(File.separator);
			if (pos != -1)
				tmp = in.substring(pos + 1);

			int ret = MessageDialog.confirmOrCancel(Ide.getMainWindow(),
					ImportResources.getString("FILE_EXISTS_OVERWRITE"), tmp);
			switch (ret) {
			case 1: // overwrite confirmed
				this.inFile.delete();
				deleted = true;
				break;
			default:
				deleted = false;
			}
		}

		public Boolean getDeleted() {
			return deleted;
		}
	}
}
