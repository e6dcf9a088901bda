package oracle.dbtools.raptor.format;

import java.io.IOException;

/**
 * An HTML page holding the rows in a table, the column names as its header row.
 */
public class HTMLFormatter extends ResultsFormatter
{
  public static final String TYPE = "html"; //$NON-NLS-1$
  public static final String EXT = "html"; //$NON-NLS-1$

  public HTMLFormatter()
  {
    super(TYPE, Messages.getString("HTMLFormatter.0"), EXT); //$NON-NLS-1$
  }

  static String escape(String text)
  {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
  }

  @Override
  public void start() throws IOException
  {
    String title = escape(_tableName != null ? _tableName : ""); //$NON-NLS-1$
    writeln("<!DOCTYPE html>"); //$NON-NLS-1$
    writeln("<html><head><meta charset=\"" + _encode + "\"><title>" + title + "</title></head>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    writeln("<body><table border=\"1\">"); //$NON-NLS-1$
    StringBuilder sb = new StringBuilder("<tr>"); //$NON-NLS-1$
    for (int i = 0; i < getColumnCount(); i++)
    {
      sb.append("<th>").append(escape(getColumnName(i))).append("</th>"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    writeln(sb.append("</tr>").toString()); //$NON-NLS-1$
  }

  @Override
  public void startRow() throws IOException
  {
    write("<tr>"); //$NON-NLS-1$
  }

  @Override
  public void printColumn(Object value, int column, int modelColumn) throws IOException
  {
    String text = getValue(value);
    write("<td>" + (text == null ? "" : escape(text)) + "</td>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

  @Override
  public void endRow() throws IOException
  {
    writeln("</tr>"); //$NON-NLS-1$
  }

  @Override
  public void end() throws IOException
  {
    writeln("</table></body></html>"); //$NON-NLS-1$
    if (_out != null)
    {
      _out.flush();
    }
  }
}
