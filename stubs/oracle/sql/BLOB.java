// Stand-in for the maker's JDBC driver (not used here): a BLOB datum over the JDBC Blob it was read as.
package oracle.sql;

import java.sql.Blob;

public class BLOB extends Datum
{
  public BLOB(Blob value)
  {
    super(value);
  }
}
