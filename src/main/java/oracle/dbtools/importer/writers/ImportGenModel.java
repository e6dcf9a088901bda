package oracle.dbtools.importer.writers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.data.formattors.ITypeFormattor;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.formattors.DataTypeFormatterRegistry;
import oracle.dbtools.raptor.data.formattors.NumberFormattorImport;
import oracle.dbtools.raptor.data.writers.ImportGenHelper;
import oracle.dbtools.raptor.data.writers.ImportWriteStream;
import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.raptor.extract.ToolLogger;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.IToolRunMode;
import oracle.dbtools.util.Logger;

import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;
import org.stringtemplate.v4.ST;

/**
 * The state of one import run that every load method shares: the properties, the run mode and its
 * task, the target connection and its lock, the output stream, the error log, the exit code and
 * the statements (from the importgen templates) that create and drop the target table.
 */
public class ImportGenModel
{
  private static final String TEMPLATE_GROUP = "oracle/dbtools/raptor/data/templates/importgen.stg"; //$NON-NLS-1$

  private final ImportProperties _iProps;
  private IToolRunMode _runMode;
  private IImportGenerator _service;
  private STGroup _templateGroup;
  private ExitCode _exitCode = ExitCode.EXIT_SUCCESS;
  private Connection _conn;
  private boolean _connLocked;
  private boolean _autoCommit;
  private boolean _isCancel;
  private boolean _isTableCreated;
  private boolean _isIgnoreAllErrors;
  private StringBuffer _createTableSql;
  private ToolLogger _eLogger;

  public ImportGenModel(ImportProperties iProps, IToolRunMode runMode)
  {
    _iProps = iProps;
    _runMode = runMode;
  }

  public IToolRunMode getRunMode()
  {
    return _runMode;
  }

  public void setRunMode(IToolRunMode runMode)
  {
    _runMode = runMode;
  }

  public IImportGenerator getService()
  {
    return _service;
  }

  public void setService(IImportGenerator service)
  {
    _service = service;
  }

  private RaptorTask<?> getTask()
  {
    return _runMode != null ? _runMode.getTask() : null;
  }

  public boolean isBatch()
  {
    return _iProps.getValueBoolean(ImportKeys.IS_BATCH);
  }

  public boolean isExistingTable()
  {
    return _iProps.getValueBoolean(ImportKeys.IS_EXISTING_TABLE);
  }

  public GenericTable getGenTable()
  {
    return (GenericTable) _iProps.get(ImportKeys.TABLE);
  }

  /**
   * The target table's name as the wizard holds it; TABLE_NAME when no table model is set.
   */
  public String getTableName()
  {
    GenericTable table = getGenTable();
    if (table != null && table.getTable().getTablename() != null)
    {
      return table.getTable().getTablename();
    }
    return (String) _iProps.get(ImportKeys.TABLE_NAME);
  }

  public ImportDataFormat getDataFormat()
  {
    return (ImportDataFormat) _iProps.get(ImportKeys.IMPORT_DATA_FORMAT);
  }

  public ImportWriteStream getStream()
  {
    return (ImportWriteStream) _iProps.get(ImportKeys.IMPORT_WRITE_STREAM);
  }

  /**
   * Write failures are logged; the import goes on.
   */
  public void streamPrintln(String s)
  {
    try
    {
      getStream().println(s);
    }
    catch (Exception e)
    {
      Logger.warn(getClass(), e);
    }
  }

  public String addUser(String objectName)
  {
    return ImportGenHelper.addUser(_iProps, objectName);
  }

  public String addDoubleQuote(String objectName)
  {
    return ImportGenHelper.addDoubleQuote(_iProps, objectName);
  }

  /* ---------------------------------------------------------------- exit code, cancel, task */

  public ExitCode getExitCode()
  {
    return _exitCode;
  }

  public void setExitCode(ExitCode exitCode)
  {
    _exitCode = exitCode;
  }

  public boolean isExitCodeSuccess()
  {
    return _exitCode == ExitCode.EXIT_SUCCESS;
  }

  /**
   * True once the import was cancelled here or its task was cancelled.
   */
  public boolean isCancel()
  {
    RaptorTask<?> task = getTask();
    return _isCancel || (task != null && task.getDescriptor().isCancelled());
  }

  public void isCancel(boolean cancel)
  {
    _isCancel = cancel;
  }

  public boolean isIgnoreAllErrors()
  {
    return _isIgnoreAllErrors;
  }

  public void isIgnoreAllErrors(boolean ignore)
  {
    _isIgnoreAllErrors = ignore;
  }

  /**
   * Marks the import cancelled and asks its task, if any, to stop.
   */
  public void requestCancel()
  {
    _isCancel = true;
    RaptorTask<?> task = getTask();
    if (task != null)
    {
      task.requestCancel();
    }
  }

  /**
   * Waits while the task is paused; throws once it has been cancelled.
   */
  public void checkCanProceed() throws ExecutionException
  {
    RaptorTask<?> task = getTask();
    if (task != null)
    {
      task.checkCanProceed();
    }
  }

  public void setMessage(String message)
  {
    RaptorTask<?> task = getTask();
    if (task != null)
    {
      task.setMessage(message);
    }
  }

  /**
   * E.g. the import of emp.csv into EMP_IMP, named after the table and the data file.
   */
  public String getTaskFullName()
  {
    LoadFile file = (LoadFile) _iProps.get(ImportKeys.LOAD_FILE);
    String fileName = file != null ? file.getName() : (String) _iProps.get(ImportKeys.OSS_PATH);
    if (fileName != null)
    {
      int sep = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf(File.separatorChar));
      fileName = fileName.substring(sep + 1);
    }
    return ImportResources.format("TASK_FULL_NAME", getTableName(), fileName); //$NON-NLS-1$
  }

  /* ---------------------------------------------------------------- connection */

  public String getConnName()
  {
    String name = (String) _iProps.get(ImportKeys.CONNECTION_NAME);
    DBObject dbo = (DBObject) _iProps.get(ImportKeys.DBOBJECT);
    if (name == null && dbo != null)
    {
      name = dbo.getConnectionName();
    }
    return name;
  }

  /**
   * The connection of the target; null (with EXIT_SEVERE) when it cannot be opened.
   */
  public Connection getConn()
  {
    if (_conn == null)
    {
      try
      {
        _conn = Connections.getInstance().getConnection(getConnName());
      }
      catch (Exception e)
      {
        Logger.warn(getClass(), e);
        setSevere(e);
      }
    }
    return _conn;
  }

  public boolean isConnLocked()
  {
    return _connLocked;
  }

  /**
   * Takes the connection for this import alone and turns auto-commit off, so that the import
   * commits or rolls back as one unit.
   */
  public boolean lockConnectionForImport()
  {
    Connection conn = getConn();
    if (conn == null || !Connections.getInstance().lock(conn))
    {
      return false;
    }
    _connLocked = true;
    try
    {
      _autoCommit = conn.getAutoCommit();
      conn.setAutoCommit(false);
    }
    catch (Exception e)
    {
      Logger.warn(getClass(), e);
    }
    return true;
  }

  public void unlockConnectionForImport()
  {
    if (!_connLocked)
    {
      return;
    }
    try
    {
      _conn.setAutoCommit(_autoCommit);
    }
    catch (Exception e)
    {
      Logger.warn(getClass(), e);
    }
    Connections.getInstance().unlock(_conn);
    _connLocked = false;
  }

  /* ---------------------------------------------------------------- target table */

  public STGroup getTemplateGroup()
  {
    if (_templateGroup == null)
    {
      _templateGroup = new STGroupFile(ImportGenModel.class.getClassLoader().getResource(TEMPLATE_GROUP), "UTF-8", '<', '>'); //$NON-NLS-1$
    }
    return _templateGroup;
  }

  public boolean isTableCreated()
  {
    return _isTableCreated;
  }

  public void isTableCreated(boolean created)
  {
    _isTableCreated = created;
  }

  public StringBuffer getCreateTableSql()
  {
    return _createTableSql;
  }

  public void setCreateTableSql(StringBuffer sql)
  {
    _createTableSql = sql;
  }

  /**
   * Creates the target table unless it exists. The statements go to the output stream too, and
   * are kept (commented out, after a DROP) as the create-table SQL that the bad file starts with.
   * A failure sets EXIT_SEVERE, is logged, and gives false.
   */
  public boolean doCreateTable()
  {
    if (isExistingTable())
    {
      return true;
    }
    String create = getCreateTableStatement();
    String comments = getCommentStatements();
    streamPrintln("SET DEFINE OFF\n"); //$NON-NLS-1$
    streamPrintln(create + "\n"); //$NON-NLS-1$
    if (comments.length() > 0)
    {
      streamPrintln(comments);
    }
    StringBuffer sql = new StringBuffer("SET DEFINE OFF\n"); //$NON-NLS-1$
    sql.append(getDropTableStatement()).append("\n/*\n"); //$NON-NLS-1$
    sql.append(create).append("\n").append(comments).append("*/\n"); //$NON-NLS-1$ //$NON-NLS-2$
    _createTableSql = sql;
    try
    {
      checkCanProceed();
      Connection conn = getConn();
      if (conn == null)
      {
        return false;
      }
      try (Statement st = conn.createStatement())
      {
        st.execute(stripTerminator(create));
        _isTableCreated = true;
        for (String comment : comments.split("\n")) //$NON-NLS-1$
        {
          if (comment.trim().length() > 0)
          {
            st.execute(stripTerminator(comment));
          }
        }
      }
      return true;
    }
    catch (Exception e)
    {
      Logger.warn(getClass(), e);
      setSevere(e);
      eLogException(e);
      return false;
    }
  }

  public String getCreateTableStatementWithComments()
  {
    return getCreateTableStatement() + "\n" + getCommentStatements(); //$NON-NLS-1$
  }

  private String getCreateTableStatement()
  {
    ST template = getTemplateGroup().getInstanceOf("CreateTableStatement"); //$NON-NLS-1$
    template.add("tableName", addUser(addDoubleQuote(getTableName()))); //$NON-NLS-1$
    template.add("colList", formatTableColumns()); //$NON-NLS-1$
    return template.render();
  }

  /**
   * One COMMENT ON COLUMN statement per line, for the columns that carry a comment.
   */
  private String getCommentStatements()
  {
    StringBuilder sb = new StringBuilder();
    GenericTable table = getGenTable();
    if (table == null)
    {
      return ""; //$NON-NLS-1$
    }
    for (Column col : table.getColumns())
    {
      if (col != null && col.getComment() != null && col.getComment().trim().length() > 0)
      {
        ST template = getTemplateGroup().getInstanceOf("CommentOnColumnStatement"); //$NON-NLS-1$
        template.add("tableName", addUser(addDoubleQuote(getTableName()))); //$NON-NLS-1$
        template.add("colName", addDoubleQuote(col.getName())); //$NON-NLS-1$
        template.add("comment", col.getComment().replace("'", "''")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        sb.append(template.render()).append("\n"); //$NON-NLS-1$
      }
    }
    return sb.toString();
  }

  private String getDropTableStatement()
  {
    ST template = getTemplateGroup().getInstanceOf("DropTableStatement"); //$NON-NLS-1$
    template.add("tableName", addUser(addDoubleQuote(getTableName()))); //$NON-NLS-1$
    return template.render();
  }

  public String getDropTableStatementForPrepare()
  {
    ST template = getTemplateGroup().getInstanceOf("DropTableStatementForPrepare"); //$NON-NLS-1$
    template.add("tableName", addUser(addDoubleQuote(getTableName()))); //$NON-NLS-1$
    return template.render();
  }

  /**
   * The column definitions of the target table; unknown types are formatted as VARCHAR2.
   */
  private String[] formatTableColumns()
  {
    Column[] columns = getGenTable().getColumns();
    String[] result = new String[columns.length];
    for (int i = 0; i < columns.length; i++)
    {
      String type = columns[i].getType() == null ? "VARCHAR2" : columns[i].getType().toUpperCase(); //$NON-NLS-1$
      ITypeFormattor formattor = DataTypeFormatterRegistry.getInstance().getFormattor(type);
      if (formattor == null)
      {
        formattor = DataTypeFormatterRegistry.getInstance().getFormattor("VARCHAR2"); //$NON-NLS-1$
      }
      formattor.setLocale((Locale) _iProps.get(ImportKeys.LOCALE));
      if (formattor instanceof NumberFormattorImport)
      {
        ((NumberFormattorImport) formattor).setNlsDecimalSeparator((Character) _iProps.get(ImportKeys.NLS_DECIMAL_SEPARATOR));
      }
      formattor.isAddDoubleQuote(isExistingTable());
      result[i] = formattor.formatColumn(columns[i]);
    }
    return result;
  }

  private static String stripTerminator(String sql)
  {
    String s = sql.trim();
    while (s.endsWith(";") || s.endsWith("/")) //$NON-NLS-1$ //$NON-NLS-2$
    {
      s = s.substring(0, s.length() - 1).trim();
    }
    return s;
  }

  private void setSevere(Exception e)
  {
    ExitCode code = ExitCode.EXIT_SEVERE;
    code.setMessage(e.getLocalizedMessage());
    _exitCode = code;
  }

  /* ---------------------------------------------------------------- generated files */

  /**
   * True when the file can be written: it is writable, or it does not exist yet in a writable
   * directory.
   */
  public boolean isFileWritable(String path)
  {
    File file = new File(path);
    if (file.exists())
    {
      return file.isFile() && file.canWrite();
    }
    File dir = file.getAbsoluteFile().getParentFile();
    return dir != null && dir.isDirectory() && dir.canWrite();
  }

  /**
   * Writes the text in the IMPORT_LDR_GEN_ENCODING character set, else in the run's encoding.
   * Failures are logged.
   */
  public void writeOutFile(File file, String buffer)
  {
    String charSet = DBConfig.getInstance().getString("IMPORT_LDR_GEN_ENCODING"); //$NON-NLS-1$
    if (charSet == null || charSet.length() == 0)
    {
      charSet = _runMode != null ? _runMode.getEncoding() : null;
    }
    try (OutputStreamWriter osw = (charSet == null || charSet.length() == 0)
        ? new OutputStreamWriter(new FileOutputStream(file))
        : new OutputStreamWriter(new FileOutputStream(file), charSet))
    {
      osw.write(buffer);
    }
    catch (IOException e)
    {
      Logger.warn(getClass(), e);
      eLogException(e);
    }
  }

  /**
   * Removes CRs and ends each line with the FILEOUTNEWLINE terminator; the data format's own
   * terminator when none is set or it names the import file's terminator; the platform's when
   * neither gives a line break.
   */
  public String translateEOL(String source)
  {
    String noCr = source.replaceAll("\\r", ""); //$NON-NLS-1$ //$NON-NLS-2$
    ImportDataFormat format = getDataFormat();
    String supplied = (String) _iProps.get(ImportKeys.FILEOUTNEWLINE);
    String newLine = (supplied != null && supplied.length() > 0 && !BaseDataFormat.isRecordTerminatorImportFile(supplied))
        ? format.getRecordTerminatorValue(supplied) : format.getRecordTerminatorValue(format.getRecordTerminator());
    if (newLine == null || !newLine.matches("[\\r\\n]+")) //$NON-NLS-1$
    {
      newLine = System.getProperty("line.separator"); //$NON-NLS-1$
    }
    return noCr.replaceAll("\\n", java.util.regex.Matcher.quoteReplacement(newLine)); //$NON-NLS-1$
  }

  public String dos(String source)
  {
    return source.replaceAll("\\r", "").replaceAll("\\n", "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
  }

  public String nix(String source)
  {
    return source.replaceAll("\\r", ""); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /* ---------------------------------------------------------------- error log */

  /**
   * Starts the error log of the run mode (the extract log page when it shows one, else a file).
   */
  public void initELogger()
  {
    if (_runMode != null)
    {
      _eLogger = _runMode.newToolLogger();
    }
  }

  /**
   * Opens the log with the tool's start line and what is imported where, and how.
   */
  public void eLogImportMessages()
  {
    if (_eLogger == null)
    {
      return;
    }
    _eLogger.logToolStart(_runMode.getToolName());
    LoadFile file = (LoadFile) _iProps.get(ImportKeys.LOAD_FILE);
    if (file != null)
    {
      _eLogger.log(ImportResources.getString("SOURCE_FILE") + ": " + file.getName()); //$NON-NLS-1$ //$NON-NLS-2$
    }
    _eLogger.log(ImportResources.getString("CONN") + ": " + getConnName()); //$NON-NLS-1$ //$NON-NLS-2$
    _eLogger.log(ImportResources.getString("TABLE") + ": " + addUser(addDoubleQuote(getTableName()))); //$NON-NLS-1$ //$NON-NLS-2$
    Integer method = _iProps.getValueInteger(ImportKeys.LOAD_METHOD);
    _eLogger.log(ImportResources.getString("SHOW_LOAD_METHOD") + ": " //$NON-NLS-1$ //$NON-NLS-2$
        + (_service != null ? _service.getName() : String.valueOf(method)));
  }

  public void eLogHref(URL url)
  {
    if (_eLogger != null && url != null)
    {
      _eLogger.logHref(url);
    }
  }

  public void eLogException(Exception e)
  {
    if (_eLogger != null)
    {
      _eLogger.logException(e);
    }
  }

  public void eLogToolEnd()
  {
    if (_eLogger != null)
    {
      _eLogger.logToolEnd();
    }
  }
}
