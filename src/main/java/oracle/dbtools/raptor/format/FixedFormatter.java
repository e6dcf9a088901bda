package oracle.dbtools.raptor.format;

import java.io.IOException;
import java.sql.Types;

/**
 * Fixed width text: each value padded with blanks to the width of its column (cut when longer),
 * one line per row, the column names on the first line.
 */
public class FixedFormatter extends ResultsFormatter
{
  public static final String TYPE = "fixed"; //$NON-NLS-1$
  public static final String EXT = "txt"; //$NON-NLS-1$

  private StringBuilder _line;

  public FixedFormatter()
  {
    super(TYPE, Messages.getString("FixedFormatter.0"), EXT); //$NON-NLS-1$
  }

  private String pad(String text, int col) throws IOException
  {
    // a date or timestamp takes the width of the session's format, not the column's size
    int type = getDataType(col);
    int size = type == Types.DATE || type == Types.TIMESTAMP ? getValue(new java.sql.Timestamp(0)).length() : getColumnSize(col);
    int width = Math.max(size, getColumnName(col).length());
    if (text.length() >= width)
    {
      return text.substring(0, width);
    }
    StringBuilder sb = new StringBuilder(text);
    while (sb.length() < width)
    {
      sb.append(' ');
    }
    return sb.toString();
  }

  @Override
  public void start() throws IOException
  {
    if (_header)
    {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < getColumnCount(); i++)
      {
        sb.append(pad(getColumnName(i), i));
      }
      writeln(sb.toString());
    }
  }

  @Override
  public void startRow() throws IOException
  {
    _line = new StringBuilder();
  }

  @Override
  public void printColumn(Object value, int column, int modelColumn) throws IOException
  {
    String text = getValue(value);
    _line.append(pad(text == null ? "" : text, column)); //$NON-NLS-1$
  }

  @Override
  public void endRow() throws IOException
  {
    writeln(_line.toString());
  }

  @Override
  public void end() throws IOException
  {
    if (_out != null)
    {
      _out.flush();
    }
  }

  @Override
  public boolean isHeaderOptionSupported()
  {
    return true;
  }

  @Override
  public boolean isLineTerminatorSupported()
  {
    return true;
  }

  @Override
  public boolean allowsLobs()
  {
    return false;
  }
}
