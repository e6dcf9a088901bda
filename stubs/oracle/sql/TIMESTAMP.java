// Stand-in for the maker's JDBC driver (not used here): a TIMESTAMP datum.
package oracle.sql;

import java.sql.Timestamp;

public class TIMESTAMP extends Datum
{
  public TIMESTAMP(Timestamp value)
  {
    super(value);
  }

  public Timestamp timestampValue()
  {
    try
    {
      return (Timestamp) toJdbc();
    }
    catch (java.sql.SQLException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
