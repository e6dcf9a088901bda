package oracle.dbtools.raptor.format;

import java.io.IOException;

/**
 * Delimited text: one line per row, the values separated by the delimiter and, when enclosures
 * are on, enclosed (the right enclosure doubled inside a value). An optional first line holds the
 * column names.
 */
public class DelimitedFormatter extends ResultsFormatter
{
  public static final String TYPE = "delimited"; //$NON-NLS-1$
  public static final String EXT = "dsv"; //$NON-NLS-1$

  private boolean _firstColumn;

  public DelimitedFormatter()
  {
    this(TYPE, Messages.getString("DelimitedFormatter.0"), EXT); //$NON-NLS-1$
  }

  protected DelimitedFormatter(String type, String description, String ext)
  {
    super(type, description, ext);
    _enclosures = true;
    _delimiter = getDefaultDelimiter();
  }

  @Override
  public void start() throws IOException
  {
    if (_header)
    {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < getColumnCount(); i++)
      {
        if (i > 0)
        {
          sb.append(_delimiter);
        }
        sb.append(enclose(getColumnName(i)));
      }
      writeln(sb.toString());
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
      write(_delimiter);
    }
    _firstColumn = false;
    String text = getValue(value);
    if (text != null)
    {
      write(isCharacterColumn(column, value) ? enclose(text) : text);
    }
  }

  /**
   * Numbers (also Oracle NUMBER values, as a grid holds them) are written bare; everything else may be enclosed.
   */
  protected boolean isCharacterColumn(int column, Object value)
  {
    return !(value instanceof Number || value instanceof oracle.sql.NUMBER);
  }

  @Override
  public void endRow() throws IOException
  {
    write(_lineTerminator);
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
  public String getDefaultDelimiter()
  {
    return "|"; //$NON-NLS-1$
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
}
