// Stand-in for the maker's JDBC driver (not used here): a character datum.
package oracle.sql;

public class CHAR extends Datum
{
  public CHAR(String value)
  {
    super(value);
  }

  public String getString() throws java.sql.SQLException
  {
    return toString();
  }
}
