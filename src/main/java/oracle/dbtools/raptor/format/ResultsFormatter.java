package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.nls.DefaultNLSProvider;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.ZipOutputHandler;

/**
 * The base of the export formats. A data provider (a ResultsFormatterWrapper) feeds the rows:
 * start(), then startRow(), printColumn(..) per column and endRow() per row, then end(). The
 * output goes to the writer that the export hands over (or the current zip entry); formats that
 * write bytes of their own (isStreamHandler()) write to the output stream instead.
 * <p>
 * A format offers no option unless it says so; the preference keys of its options are named
 * after its file extension, e.g. EXPORT_CSV_HEADER.
 */
public abstract class ResultsFormatter implements IResultFormatter
{
  private final String _type;
  private final String _description;
  private final String _ext;

  protected Writer _out;
  protected OutputStream _outStream;
  protected ZipOutputHandler _zipper;
  protected ResultsFormatterWrapper _wrapper;

  protected boolean _header = true;
  protected String _delimiter = ","; //$NON-NLS-1$
  protected boolean _enclosures;
  protected String _enclosureLeft = "\""; //$NON-NLS-1$
  protected String _enclosureRight = "\""; //$NON-NLS-1$
  protected boolean _enclosureRightDouble = true;
  protected String _lineTerminator = FormatRegistry.getLineTerminator();
  protected String _lineTerminatorString;
  protected String _encode = "UTF-8"; //$NON-NLS-1$
  protected String _tableName;
  protected String _fileName;
  protected String _dataName;
  protected String _queryName;
  protected boolean _querySaved;
  protected boolean _commit;
  protected int _commitRows;
  protected boolean _separateDataFile;
  protected boolean _deployCloud;
  protected BasicDBObject _dbObject;
  protected String _validationMessage = ""; //$NON-NLS-1$
  private final ArrayList<String> _controllingFiles = new ArrayList<String>();

  protected ResultsFormatter(String type, String description, String ext)
  {
    _type = type;
    _description = description;
    _ext = ext;
  }

  /* ---------------------------------------------------------------- the rows */

  public abstract void start() throws IOException;

  public abstract void startRow() throws IOException;

  /**
   * @param value the value of the column
   * @param column its position in the output
   * @param modelColumn its position in the source
   */
  public abstract void printColumn(Object value, int column, int modelColumn) throws IOException;

  public abstract void endRow() throws IOException;

  public abstract void end() throws IOException;

  /**
   * Prints the rows of the data provider.
   *
   * @return the number of rows
   */
  public int doPrint(IRaptorTaskProgressUpdater updater) throws IOException, ExecutionException
  {
    if (_wrapper == null)
    {
      return print();
    }
    _wrapper.setFormatter(this);
    return updater != null ? _wrapper.print(updater) : _wrapper.print();
  }

  /**
   * The output of a format that has no data provider (the loader files of a data file), written by the format itself;
   * none by default.
   *
   * @return the number of rows
   */
  public int print()
  {
    return 0;
  }

  /**
   * Prints the rows of the data provider to out. Failures are logged.
   *
   * @return the number of rows printed
   */
  public int print(Writer out, IRaptorTaskProgressUpdater updater)
  {
    setOutWriter(out);
    try
    {
      return doPrint(updater);
    }
    catch (IOException | ExecutionException e)
    {
      Logger.warn(getClass(), e);
      return _wrapper != null ? _wrapper.getRowNum() : 0;
    }
  }

  public void log(String message)
  {
    Logger.finer(getClass(), message);
  }

  /* ---------------------------------------------------------------- output */

  /**
   * Writes to the writer, else into the open zip entry.
   */
  protected void write(String text) throws IOException
  {
    if (_out != null)
    {
      _out.write(text);
    }
    else if (_zipper != null)
    {
      _zipper.writeEntryText(text);
    }
    else
    {
      throw new IOException(getType());
    }
  }

  protected void writeln(String text) throws IOException
  {
    write(text + _lineTerminator);
  }

  /** The value as Java has it: the driver's DATE (as a java.util.Date) and TIMESTAMP, which a grid hands over, converted. */
  protected static Object javaValue(Object value)
  {
    if (value instanceof oracle.sql.TIMESTAMP)
    {
      return ((oracle.sql.TIMESTAMP) value).timestampValue();
    }
    if (value instanceof oracle.sql.DATE)
    {
      return new java.util.Date(((oracle.sql.DATE) value).timestampValue().getTime());
    }
    return value;
  }

  public void setOutWriter(Writer out)
  {
    _out = out;
  }

  public void setOutputStream(OutputStream out)
  {
    _outStream = out;
  }

  public void setZipper(ZipOutputHandler zipper)
  {
    _zipper = zipper;
  }

  /**
   * @return true when the format writes the bytes of its file itself (to the output stream)
   */
  public boolean isStreamHandler()
  {
    return false;
  }

  public void flushStream() throws IOException
  {
    if (_outStream != null)
    {
      _outStream.flush();
    }
  }

  public void closeStream() throws IOException
  {
    if (_outStream != null)
    {
      _outStream.flush();
      _outStream.close();
      _outStream = null;
    }
  }

  /**
   * Readies the format for an export of one or more objects; the targets of an earlier export (a writer since closed, a
   * zip) are dropped, the export sets its own.
   */
  public void startExport()
  {
    _controllingFiles.clear();
    _out = null;
    _outStream = null;
    _zipper = null;
  }

  /**
   * Completes the export: what is still buffered is written out.
   */
  public void finishExport() throws IOException
  {
    if (_out != null)
    {
      _out.flush();
    }
  }

  /**
   * Releases the data provider and what it holds open.
   */
  public void close()
  {
    if (_wrapper != null)
    {
      _wrapper.close();
    }
  }

  /* ---------------------------------------------------------------- data provider and columns */

  public void setDataProvider(ResultsFormatterWrapper wrapper)
  {
    _wrapper = wrapper;
  }

  public ResultsFormatterWrapper getResultsFormatterWrapper()
  {
    return _wrapper;
  }

  protected int getColumnCount()
  {
    return _wrapper != null ? _wrapper.getColumnCount() : 0;
  }

  protected String getColumnName(int col)
  {
    return _wrapper.getColumnName(col);
  }

  protected int getColumnSize(int col)
  {
    return _wrapper.getColumnSize(col);
  }

  protected int getDataType(int col)
  {
    return _wrapper.getDataType(col);
  }

  /**
   * @return the value as text: null stays null, LOBs are read, bytes become hex digits, numbers
   *         in plain notation, dates and timestamps in the connection's NLS format
   */
  protected String getValue(Object value) throws IOException
  {
    if (value == null)
    {
      return null;
    }
    try
    {
      if (value instanceof Clob)
      {
        StringBuilder sb = new StringBuilder();
        try (Reader r = ((Clob) value).getCharacterStream())
        {
          char[] buf = new char[4096];
          int n;
          while ((n = r.read(buf)) > 0)
          {
            sb.append(buf, 0, n);
          }
        }
        return sb.toString();
      }
      if (value instanceof Blob)
      {
        Blob b = (Blob) value;
        return toHex(b.getBytes(1, (int) b.length()));
      }
    }
    catch (SQLException e)
    {
      throw new IOException(e);
    }
    if (value instanceof byte[])
    {
      return toHex((byte[]) value);
    }
    if (value instanceof java.math.BigDecimal)
    {
      return ((java.math.BigDecimal) value).toPlainString();
    }
    if (value instanceof java.util.Date || value instanceof java.time.temporal.Temporal || value instanceof oracle.sql.Datum)
    {
      Connection conn = _wrapper != null ? _wrapper.getConnection() : null;
      DefaultNLSProvider nls = conn != null ? NLSProvider.getProvider(conn) : null;
      if (nls != null)
      {
        return nls.format(value);
      }
    }
    return String.valueOf(value);
  }

  private static String toHex(byte[] bytes)
  {
    StringBuilder sb = new StringBuilder(bytes.length * 2);
    for (byte b : bytes)
    {
      sb.append(String.format("%02X", b)); //$NON-NLS-1$
    }
    return sb.toString();
  }

  /**
   * @return the text between the enclosures when they are on, the right enclosure doubled inside
   */
  protected String enclose(String text)
  {
    if (!_enclosures || _enclosureLeft == null || _enclosureLeft.length() == 0)
    {
      return text;
    }
    String right = _enclosureRight == null || _enclosureRight.length() == 0 ? _enclosureLeft : _enclosureRight;
    String body = _enclosureRightDouble ? text.replace(right, right + right) : text;
    return _enclosureLeft + body + right;
  }

  /**
   * @return the enclosure as it stands inside a quoted SQL*Loader string
   */
  protected String handleSpecialEnclosure(String enclosure)
  {
    return enclosure == null ? "" : enclosure.replace("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

  /* ---------------------------------------------------------------- settings */

  public String getType()
  {
    return _type;
  }

  public String getDescription()
  {
    return _description;
  }

  public String getExt()
  {
    return _ext;
  }

  public void isHeader(boolean header)
  {
    _header = header;
  }

  public void setDelimiter(String delimiter)
  {
    _delimiter = delimiter;
  }

  public void setEnclosures(boolean enclosures, String left, String right, boolean rightDouble)
  {
    _enclosures = enclosures;
    _enclosureLeft = left;
    _enclosureRight = right;
    _enclosureRightDouble = rightDouble;
  }

  public void setLineTerminator(String terminator)
  {
    if (terminator != null && terminator.length() > 0)
    {
      _lineTerminator = terminator;
    }
  }

  /**
   * @param terminator the terminator as written in a script, e.g. \r\n
   */
  public void setLineTerminatorString(String terminator)
  {
    _lineTerminatorString = terminator;
  }

  public void setEncode(String encoding)
  {
    if (encoding != null && encoding.length() > 0)
    {
      _encode = encoding;
    }
  }

  public String getEncode()
  {
    return _encode;
  }

  public void setTableName(String tableName)
  {
    _tableName = tableName;
  }

  public String getTableName()
  {
    return _tableName;
  }

  public void setFileName(String fileName)
  {
    _fileName = fileName;
  }

  public String getFileName()
  {
    return _fileName;
  }

  public void setDbObject(BasicDBObject dbObject)
  {
    _dbObject = dbObject;
  }

  public void setDataName(String dataName)
  {
    _dataName = dataName;
  }

  public void setQueryName(String queryName)
  {
    _queryName = queryName;
  }

  public void isQuerySaved(boolean saved)
  {
    _querySaved = saved;
  }

  public void isCommit(boolean commit)
  {
    _commit = commit;
  }

  public void setCommitRows(int rows)
  {
    _commitRows = rows;
  }

  public void isSeparateDataFile(boolean separate)
  {
    _separateDataFile = separate;
  }

  public void isDeployCloud(boolean deployCloud)
  {
    _deployCloud = deployCloud;
  }

  /**
   * Files the format wrote besides its own output, for the controlling script.
   */
  public ArrayList<String> getAddToControllingFile()
  {
    return _controllingFiles;
  }

  protected void addToControllingFile(String fileName)
  {
    _controllingFiles.add(fileName);
  }

  /**
   * @return 0 when the options fit, 1 for an error and 2 for a warning (getValidationMessage())
   */
  public int validateOptions()
  {
    _validationMessage = ""; //$NON-NLS-1$
    return 0;
  }

  public String getValidationMessage()
  {
    return _validationMessage;
  }

  /* ---------------------------------------------------------------- what the format offers */

  public boolean allowsLobs()
  {
    return true;
  }

  public boolean allowsVirtual()
  {
    return true;
  }

  public boolean isTextEditorReadable()
  {
    return true;
  }

  public boolean isStandardEncodings()
  {
    return true;
  }

  public String[] getEncodings()
  {
    return null;
  }

  /**
   * @return the preference key of an option of the format, named after its file extension, e.g.
   *         EXPORT_CSV_HEADER
   */
  protected String key(String option)
  {
    return "EXPORT_" + getExt().toUpperCase() + "_" + option; //$NON-NLS-1$ //$NON-NLS-2$
  }

  public boolean isHeaderOptionSupported()
  {
    return false;
  }

  public String getHeaderConfigKey()
  {
    return key("HEADER"); //$NON-NLS-1$
  }

  public boolean isDelimiterSupported()
  {
    return false;
  }

  public boolean isDelimiterConfigurable()
  {
    return false;
  }

  public String getDefaultDelimiter()
  {
    return ","; //$NON-NLS-1$
  }

  public String getDelimiterConfigKey()
  {
    return key("DELIMITER"); //$NON-NLS-1$
  }

  public boolean isEnclosuresSupported()
  {
    return false;
  }

  public String getEnclosuresConfigKey()
  {
    return key("ENCLOSURES"); //$NON-NLS-1$
  }

  public String getEnclosureLeftConfigKey()
  {
    return key("ENCL_LEFT"); //$NON-NLS-1$
  }

  public String getEnclosureRightConfigKey()
  {
    return key("ENCL_RIGHT"); //$NON-NLS-1$
  }

  public String getEnclosureRightDoubleConfigKey()
  {
    return key("ENCL_RIGHT_DOUBLE"); //$NON-NLS-1$
  }

  public boolean isEnclosureRightDoubleConfigurable()
  {
    return true;
  }

  public boolean isLineTerminatorSupported()
  {
    return false;
  }

  public String getLineTerminatorConfigKey()
  {
    return key("REC_TERM"); //$NON-NLS-1$
  }

  public boolean isSeparateDataFileSupported()
  {
    return false;
  }

  public String getSeparateDataFileConfigKey()
  {
    return key("SEPARATE_DATA_FILE"); //$NON-NLS-1$
  }

  public boolean isCommitSupported()
  {
    return false;
  }

  public String getCommitConfigKey()
  {
    return key("COMMIT"); //$NON-NLS-1$
  }

  public String getCommitRowsConfigKey()
  {
    return key("COMMIT_ROWS"); //$NON-NLS-1$
  }

  public boolean isDataNameSupported()
  {
    return false;
  }

  public String getDataNameConfigKey()
  {
    return key("DATA_NAME"); //$NON-NLS-1$
  }

  public boolean isQuerySupported()
  {
    return false;
  }

  public String getQueryConfigKey()
  {
    return key("QUERY"); //$NON-NLS-1$
  }

  public String getQueryNameConfigKey()
  {
    return key("QUERY_NAME"); //$NON-NLS-1$
  }

  public boolean isTableNameSupported()
  {
    return false;
  }

  public boolean isColumnListFilterable()
  {
    return true;
  }
}
