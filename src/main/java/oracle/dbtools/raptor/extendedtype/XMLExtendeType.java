package oracle.dbtools.raptor.extendedtype;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLXML;

import oracle.sql.OPAQUE;

/**
 * An XMLType value. Its text is the saved data; a new value is the text of a file (e.g. the one a
 * breakout XML editor saved), written as XMLTYPE(text).
 */
public class XMLExtendeType extends AbstractExtendedType
{
  private Object m_value;

  /**
   * @param value the value read from the database (an OPAQUE, SQLXML or text), or null
   */
  public XMLExtendeType(Object value)
  {
    m_value = value;
  }

  public void setValue(OPAQUE value)
  {
    m_value = value;
  }

  /**
   * @return the value read from the database, or null
   */
  public Object getObjectValue()
  {
    return m_value;
  }

  /**
   * @return the XML text of the value read from the database, or null
   */
  public String getText() throws SQLException
  {
    if (m_value instanceof OPAQUE)
    {
      return ((OPAQUE) m_value).stringValue();
    }
    if (m_value instanceof SQLXML)
    {
      return ((SQLXML) m_value).getString();
    }
    return m_value != null ? m_value.toString() : null;
  }

  @Override
  protected InputStream getSavedStream() throws SQLException
  {
    String text = getText();
    return text != null ? new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)) : null;
  }

  @Override
  protected long getSavedLength() throws SQLException
  {
    String text = getText();
    return text != null ? text.getBytes(StandardCharsets.UTF_8).length : -1;
  }

  @Override
  protected void refresh(ResultSet rs) throws SQLException
  {
    m_value = rs.getObject(1);
  }

  @Override
  public Reader getReader(boolean savedData, String encoding) throws SQLException, IOException
  {
    InputStream in = getBinaryStream(savedData);
    if (in == null)
    {
      return null;
    }
    // The saved text is held as UTF-8; a loaded file is read in the given encoding.
    return new InputStreamReader(in, savedData || encoding == null ? "UTF-8" : encoding);
  }

  @Override
  protected String getBindExpression()
  {
    return "XMLTYPE(?)";
  }

  @Override
  protected void bindNewValue(PreparedStatement ps, int index) throws SQLException, IOException
  {
    ps.setString(index, new String(java.nio.file.Files.readAllBytes(getLoadFromFile().toPath()), StandardCharsets.UTF_8));
  }

  @Override
  public String toString()
  {
    try
    {
      String text = getLoadFromURL() != null ? "(XMLTYPE)" : getText();
      return isSetNULL() || text == null ? "" : text;
    }
    catch (SQLException e)
    {
      return "(XMLTYPE)";
    }
  }
}
