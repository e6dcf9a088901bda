/*
 * Streams the rows as JSON text while the export runs. start writes the opening and the column
 * list, each row becomes one object across startRow, printColumn and endRow, and end closes the
 * arrays. _firstRow and _firstColumn decide where commas go, so start must precede the rows and
 * startRow must precede each row's columns.
 */
package oracle.dbtools.raptor.format;

import java.io.IOException;

/**
 * A JSON document: {"results":[{"columns":[{"name":..}],"items":[{..},..]}]}, an item per row
 * keyed by the lower-case column names; numbers stay numbers, other values become strings.
 */
public class JSONFormatter extends ResultsFormatter
{
  public static final String TYPE = "json"; //$NON-NLS-1$
  public static final String EXT = "json"; //$NON-NLS-1$

  private boolean _firstRow;
  private boolean _firstColumn;

  public JSONFormatter()
  {
    super(TYPE, Messages.getString("JSONFormatter.0"), EXT); //$NON-NLS-1$
  }

  private static String string(String text)
  {
    StringBuilder sb = new StringBuilder("\""); //$NON-NLS-1$
    for (char c : text.toCharArray())
    {
      switch (c)
      {
        case '"': sb.append("\\\""); break; //$NON-NLS-1$
        case '\\': sb.append("\\\\"); break; //$NON-NLS-1$
        case '\n': sb.append("\\n"); break; //$NON-NLS-1$
        case '\r': sb.append("\\r"); break; //$NON-NLS-1$
        case '\t': sb.append("\\t"); break; //$NON-NLS-1$
        default:
          if (c < 0x20)
          {
            sb.append(String.format("\\u%04x", (int) c)); //$NON-NLS-1$
          }
          else
          {
            sb.append(c);
          }
      }
    }
    return sb.append('"').toString();
  }

  @Override
  public void start() throws IOException
  {
    StringBuilder sb = new StringBuilder("{\"results\":[{\"columns\":["); //$NON-NLS-1$
    for (int i = 0; i < getColumnCount(); i++)
    {
      sb.append(i > 0 ? "," : "").append("{\"name\":").append(string(getColumnName(i))).append('}'); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
    writeln(sb.append("],\"items\":[").toString()); //$NON-NLS-1$
    _firstRow = true;
  }

  @Override
  public void startRow() throws IOException
  {
    // Every row after the first is preceded by a comma and the line terminator, so no comma trails
    // the last item.
    write(_firstRow ? "{" : "," + _lineTerminator + "{"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    _firstRow = false;
    _firstColumn = true;
  }

  @Override
  public void printColumn(Object value, int column, int modelColumn) throws IOException
  {
    String text = getValue(value);
    // Only a value that is a Java Number is written bare; null text becomes JSON null and
    // everything else a quoted string.
    String json = text == null ? "null" : (value instanceof Number ? text : string(text)); //$NON-NLS-1$
    // Keys are the lower-cased column names, so two columns differing only in case give the same
    // key twice in an item.
    write((_firstColumn ? "" : ",") + string(getColumnName(column).toLowerCase()) + ":" + json); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    _firstColumn = false;
  }

  @Override
  public void endRow() throws IOException
  {
    write("}"); //$NON-NLS-1$
  }

  @Override
  public void end() throws IOException
  {
    // The terminator ends the last item's line before the arrays close; with no rows the items
    // array is empty.
    writeln(_lineTerminator + "]}]}"); //$NON-NLS-1$
    if (_out != null)
    {
      _out.flush();
    }
  }
}
