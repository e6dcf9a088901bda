// Stand-in for the maker's JDBC driver (not used here): a TIMESTAMP WITH TIME ZONE datum.
package oracle.sql;

import java.time.OffsetDateTime;

public class TIMESTAMPTZ extends Datum
{
  public TIMESTAMPTZ(OffsetDateTime value)
  {
    super(value);
  }
}
