// Stand-in for the maker's JDBC driver (not used here): a BLOB datum over the JDBC Blob it was read as (a LOB stored in a table, never a temporary one).
package oracle.sql;

import java.sql.Blob;
import java.sql.SQLException;

public class BLOB extends Datum
{
  public BLOB(Blob value)
  {
    super(value);
  }

  public boolean isEmptyLob() throws SQLException
  {
    return ((Blob) toJdbc()).length() == 0;
  }

  public boolean isTemporary()
  {
    return false;
  }

  /** LOBs read through the stand-in are never opened explicitly. */
  public boolean isOpen()
  {
    return false;
  }
}
