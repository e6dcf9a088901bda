/*
 * Writes a SQL*Loader control file. start writes the LOAD DATA header, the field clause and the
 * column list, then either BEGINDATA so rows follow inline, or opens a writer on a separate data
 * file. printColumn and endRow send all row text through writeData, which uses the data writer
 * when it is open and the main output otherwise. end closes the data file and, inside a zip, adds
 * the temporary file as an entry and deletes it. _dataOut is the shared switch between inline and
 * separate data.
 */
package oracle.dbtools.raptor.format;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Types;
import java.text.SimpleDateFormat;

import oracle.dbtools.db.DBUtil;

/**
 * A SQL*Loader control file. The rows follow BEGINDATA in it, or go to a data file of their own
 * (same name, extension ldr) when a separate data file is chosen; the values are delimited and
 * enclosed, dates and timestamps written in the masks the control file names.
 */
public class LoaderFormatter extends ResultsFormatter
{
  public static final String TYPE = "loader"; //$NON-NLS-1$
  public static final String EXT = "ctl"; //$NON-NLS-1$
  public static final String EXT_DATA = "ldr"; //$NON-NLS-1$

  /**
   * These masks must match the SimpleDateFormat patterns in printColumn: yyyy-MM-dd HH:mm:ss for
   * DATE, plus a nine-digit fraction for FF.
   */
  private static final String DATE_MASK = "YYYY-MM-DD HH24:MI:SS"; //$NON-NLS-1$
  private static final String TIMESTAMP_MASK = "YYYY-MM-DD HH24:MI:SS.FF"; //$NON-NLS-1$

  /**
   * Non-null only from start to end when a separate data file is written; writeData tests it.
   */
  private Writer _dataOut;
  private File _dataFile;
  private String _dataEntry;
  private boolean _firstColumn;

  public LoaderFormatter()
  {
    super(TYPE, Messages.getString("LoaderFormatter.3"), EXT); //$NON-NLS-1$
    _enclosures = true;
    _delimiter = getDefaultDelimiter();
  }

  @Override
  public void start() throws IOException
  {
    String dataFile = null;
    // A separate data file needs a file name; with only a stream the rows stay inline even when
    // the option is set.
    if (_separateDataFile && _fileName != null)
    {
      int dot = _fileName.lastIndexOf('.');
      // E.g. out/emp.ctl gives out/emp.ldr; a name with no dot, or whose only dot is its first
      // character, just gets .ldr appended.
      dataFile = (dot > 0 ? _fileName.substring(0, dot) : _fileName) + "." + EXT_DATA; //$NON-NLS-1$
      // in a zip the file name is an entry's: the rows go to a temporary file, added as that entry in end()
      _dataEntry = dataFile;
      _dataFile = _zipper != null ? File.createTempFile("export", "." + EXT_DATA) : new File(dataFile); //$NON-NLS-1$
      _dataOut = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(_dataFile), _encode));
      addToControllingFile(dataFile);
    }
    writeln("LOAD DATA"); //$NON-NLS-1$
    // INFILE * points at the rows after BEGINDATA; a separate file is named by its base name only,
    // without directories.
    writeln(dataFile == null ? "INFILE *" : "INFILE '" + new java.io.File(dataFile).getName() + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    writeln("APPEND"); //$NON-NLS-1$
    writeln("INTO TABLE " + (_tableName != null ? _tableName : "EXPORT_TABLE")); //$NON-NLS-1$ //$NON-NLS-2$
    String fields = "FIELDS TERMINATED BY '" + handleSpecialEnclosure(_delimiter) + "'"; //$NON-NLS-1$ //$NON-NLS-2$
    // The OPTIONALLY ENCLOSED clause is written only when enclosures are on and a left enclosure
    // is set.
    if (_enclosures && _enclosureLeft != null && _enclosureLeft.length() > 0)
    {
      fields += " OPTIONALLY ENCLOSED BY '" + handleSpecialEnclosure(_enclosureLeft) + "' AND '" //$NON-NLS-1$ //$NON-NLS-2$
        + handleSpecialEnclosure(_enclosureRight) + "'"; //$NON-NLS-1$
    }
    writeln(fields);
    writeln("TRAILING NULLCOLS"); //$NON-NLS-1$
    StringBuilder sb = new StringBuilder("("); //$NON-NLS-1$
    for (int i = 0; i < getColumnCount(); i++)
    {
      sb.append(i > 0 ? "," + _lineTerminator + " " : " ").append(DBUtil.addDoubleQuote(getColumnName(i))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      int type = getDataType(i);
      if (type == Types.DATE)
      {
        sb.append(" DATE \"").append(DATE_MASK).append('"'); //$NON-NLS-1$
      }
      else if (type == Types.TIMESTAMP)
      {
        sb.append(" TIMESTAMP \"").append(TIMESTAMP_MASK).append('"'); //$NON-NLS-1$
      }
      else if (type == Types.CLOB || type == Types.LONGVARCHAR || getColumnSize(i) > 255)
      {
        // Reached for CLOB and LONGVARCHAR columns and for any column wider than 255; the length
        // is at least 4000, e.g. a size of 300 gives CHAR(4000) and a size of 10000 gives
        // CHAR(10000). Other columns get no type clause.
        sb.append(" CHAR(").append(Math.max(getColumnSize(i), 4000)).append(')'); //$NON-NLS-1$
      }
    }
    writeln(sb.append(")").toString()); //$NON-NLS-1$
    // BEGINDATA is written only when the rows are inline.
    if (_dataOut == null)
    {
      writeln("BEGINDATA"); //$NON-NLS-1$
    }
  }

  private void writeData(String text) throws IOException
  {
    if (_dataOut != null)
    {
      _dataOut.write(text);
    }
    else
    {
      write(text);
    }
  }

  @Override
  public void startRow() throws IOException
  {
    _firstColumn = true;
  }

  @Override
  public void printColumn(Object value, int column, int modelColumn) throws IOException
  {
    if (!_firstColumn)
    {
      writeData(_delimiter);
    }
    _firstColumn = false;
    String text;
    value = javaValue(value);
    // A Timestamp keeps its fraction only in a TIMESTAMP column, e.g. 5000 nanos gives .000005000;
    // in a DATE column it falls to the next branch and matches DATE_MASK.
    if (value instanceof java.sql.Timestamp && getDataType(column) == Types.TIMESTAMP)
    {
      text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value) //$NON-NLS-1$
        + String.format(".%09d", ((java.sql.Timestamp) value).getNanos()); //$NON-NLS-1$
    }
    else if (value instanceof java.util.Date)
    {
      text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value); //$NON-NLS-1$
    }
    else
    {
      text = getValue(value);
    }
    if (text != null)
    {
      // Numbers are written bare and everything else goes through enclose; a null writes nothing
      // between the delimiters, and TRAILING NULLCOLS lets missing trailing fields load as null.
      writeData(value instanceof Number ? text : enclose(text));
    }
  }

  @Override
  public void endRow() throws IOException
  {
    // With a separate data file the terminator goes there, not into the control file.
    writeData(_lineTerminator);
  }

  @Override
  public void end() throws IOException
  {
    if (_dataOut != null)
    {
      // Closed before zipping so the buffered rows reach the temporary file; the field is reset so
      // a second end does not close it again.
      _dataOut.close();
      _dataOut = null;
      if (_zipper != null)
      {
        // The entry takes the name computed in start, not the temporary file's name.
        _zipper.writeFileEntry(_dataFile.getPath(), _dataEntry, true);
        _dataFile.delete();
      }
    }
    if (_out != null)
    {
      _out.flush();
    }
  }

  @Override
  public String getDefaultDelimiter()
  {
    return "|"; //$NON-NLS-1$
  }

  @Override
  public boolean isDelimiterSupported()
  {
    return true;
  }

  @Override
  public boolean isDelimiterConfigurable()
  {
    return true;
  }

  @Override
  public boolean isEnclosuresSupported()
  {
    return true;
  }

  @Override
  public boolean isLineTerminatorSupported()
  {
    return true;
  }

  @Override
  public boolean isSeparateDataFileSupported()
  {
    return true;
  }

  @Override
  public boolean isTableNameSupported()
  {
    return true;
  }
}
