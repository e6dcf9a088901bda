package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.sql.Types;
import java.text.SimpleDateFormat;

import oracle.dbtools.db.DBUtil;

/**
 * A SQL script of one INSERT statement per row. Numbers are written as they are, dates and
 * timestamps through TO_DATE and TO_TIMESTAMP, text as a quoted literal (in TO_CLOB pieces when
 * longer than 4000 characters); with commits on, a COMMIT follows every n rows and the last one.
 */
public class InsertFormatter extends ResultsFormatter
{
  public static final String TYPE = "insert"; //$NON-NLS-1$
  public static final String EXT = "sql"; //$NON-NLS-1$

  private static final int MAX_LITERAL = 4000;
  private static final int CLOB_CHUNK = 500;

  private StringBuilder _values;
  private String _insertPrefix;
  private int _rows;

  public InsertFormatter()
  {
    this(TYPE, Messages.getString("InsertFormatter.0"), EXT); //$NON-NLS-1$
  }

  protected InsertFormatter(String type, String description, String ext)
  {
    super(type, description, ext);
  }

  private String getTargetName()
  {
    return _tableName != null && _tableName.length() > 0 ? _tableName : "EXPORT_TABLE"; //$NON-NLS-1$
  }

  @Override
  public void start() throws IOException
  {
    _rows = 0;
    StringBuilder cols = new StringBuilder();
    for (int i = 0; i < getColumnCount(); i++)
    {
      if (i > 0)
      {
        cols.append(',');
      }
      cols.append(DBUtil.addDoubleQuote(getColumnName(i)));
    }
    _insertPrefix = "Insert into " + getTargetName() + " (" + cols + ") values ("; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    writeln("REM INSERTING into " + getTargetName()); //$NON-NLS-1$
    writeln("SET DEFINE OFF;"); //$NON-NLS-1$
  }

  @Override
  public void startRow() throws IOException
  {
    _values = new StringBuilder();
  }

  @Override
  public void printColumn(Object value, int column, int modelColumn) throws IOException
  {
    if (_values.length() > 0)
    {
      _values.append(',');
    }
    _values.append(toLiteral(value, column));
  }

  /**
   * @return the value as a SQL literal
   */
  protected String toLiteral(Object value, int column) throws IOException
  {
    if (value == null)
    {
      return "null"; //$NON-NLS-1$
    }
    value = javaValue(value);
    if (value instanceof java.sql.Timestamp)
    {
      return "to_timestamp('" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value) //$NON-NLS-1$ //$NON-NLS-2$
        + String.format(".%09d", ((java.sql.Timestamp) value).getNanos()) + "','YYYY-MM-DD HH24:MI:SS.FF')"; //$NON-NLS-1$ //$NON-NLS-2$
    }
    if (value instanceof java.util.Date)
    {
      return "to_date('" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value) + "','YYYY-MM-DD HH24:MI:SS')"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
    String text = getValue(value);
    if (text == null || text.length() == 0)
    {
      return "null"; //$NON-NLS-1$
    }
    if (value instanceof Number || isNumeric(column))
    {
      return text;
    }
    if (text.length() <= MAX_LITERAL)
    {
      return quote(text);
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < text.length(); i += CLOB_CHUNK)
    {
      if (i > 0)
      {
        sb.append(_lineTerminator).append("|| "); //$NON-NLS-1$
      }
      sb.append("TO_CLOB(").append(quote(text.substring(i, Math.min(text.length(), i + CLOB_CHUNK)))).append(')'); //$NON-NLS-1$
    }
    return sb.toString();
  }

  private boolean isNumeric(int column)
  {
    switch (getDataType(column))
    {
      case Types.NUMERIC:
      case Types.DECIMAL:
      case Types.INTEGER:
      case Types.SMALLINT:
      case Types.BIGINT:
      case Types.DOUBLE:
      case Types.FLOAT:
      case Types.REAL:
        return true;
      default:
        return false;
    }
  }

  private static String quote(String text)
  {
    return "'" + text.replace("'", "''") + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
  }

  @Override
  public void endRow() throws IOException
  {
    writeln(_insertPrefix + _values + ");"); //$NON-NLS-1$
    _rows++;
    if (_commit && _commitRows > 0 && _rows % _commitRows == 0)
    {
      writeln("commit;"); //$NON-NLS-1$
    }
  }

  @Override
  public void end() throws IOException
  {
    if (_commit && (_commitRows <= 0 || _rows % _commitRows != 0))
    {
      writeln("commit;"); //$NON-NLS-1$
    }
    if (_out != null)
    {
      _out.flush();
    }
  }

  /**
   * Commits every n rows need a positive n.
   */
  @Override
  public int validateOptions()
  {
    super.validateOptions();
    if (_commit && _commitRows <= 0)
    {
      _validationMessage = Messages.getString("InsertFormatter.1"); //$NON-NLS-1$
      return 1;
    }
    return 0;
  }

  @Override
  public boolean isCommitSupported()
  {
    return true;
  }

  @Override
  public boolean isTableNameSupported()
  {
    return true;
  }
}
