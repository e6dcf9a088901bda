// Stand-in for the maker's XML DB library (not used here): an XMLType value, held as its XML text.
package oracle.xdb;

import java.sql.SQLException;

import oracle.sql.OPAQUE;

public class XMLType extends OPAQUE
{
  public XMLType(String xml)
  {
    super(xml);
  }

  public static XMLType createXML(OPAQUE value) throws SQLException
  {
    return value == null ? null : new XMLType(value.stringValue());
  }

  public String getStringVal() throws SQLException
  {
    return stringValue();
  }
}
