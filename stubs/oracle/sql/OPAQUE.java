// Stand-in for the maker's JDBC driver (not used here): an OPAQUE datum (e.g. an XMLType value).
package oracle.sql;

public class OPAQUE extends Datum
{
  public OPAQUE(Object value)
  {
    super(value);
  }
}
