// Stand-in for the maker's JDBC driver (not used here): a TIMESTAMP WITH LOCAL TIME ZONE datum.
package oracle.sql;

import java.sql.Timestamp;

public class TIMESTAMPLTZ extends Datum
{
  public TIMESTAMPLTZ(Timestamp value)
  {
    super(value);
  }
}
