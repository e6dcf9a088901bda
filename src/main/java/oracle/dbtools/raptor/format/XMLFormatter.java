package oracle.dbtools.raptor.format;

import java.io.IOException;

/**
 * An XML document: a ROW element per row holding a COLUMN element per value, named by its NAME
 * attribute, the value in a CDATA section.
 */
public class XMLFormatter extends ResultsFormatter
{
  public static final String TYPE = "xml"; //$NON-NLS-1$
  public static final String EXT = "xml"; //$NON-NLS-1$

  public XMLFormatter()
  {
    super(TYPE, Messages.getString("XMLFormatter.0"), EXT); //$NON-NLS-1$
  }

  @Override
  public void start() throws IOException
  {
    writeln("<?xml version='1.0' encoding='" + _encode + "'?>"); //$NON-NLS-1$ //$NON-NLS-2$
    writeln("<RESULTS>"); //$NON-NLS-1$
  }

  @Override
  public void startRow() throws IOException
  {
    writeln("\t<ROW>"); //$NON-NLS-1$
  }

  @Override
  public void printColumn(Object value, int column, int modelColumn) throws IOException
  {
    String text = getValue(value);
    writeln("\t\t<COLUMN NAME=\"" + HTMLFormatter.escape(getColumnName(column)) + "\"><![CDATA[" //$NON-NLS-1$ //$NON-NLS-2$
      + (text == null ? "" : text.replace("]]>", "]]]]><![CDATA[>")) + "]]></COLUMN>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
  }

  @Override
  public void endRow() throws IOException
  {
    writeln("\t</ROW>"); //$NON-NLS-1$
  }

  @Override
  public void end() throws IOException
  {
    writeln("</RESULTS>"); //$NON-NLS-1$
    if (_out != null)
    {
      _out.flush();
    }
  }
}
