// Stand-in for the IDE host API (not rebuilt here): an SQL call cancelled by the user.
package oracle.javatools.db;

import java.sql.SQLException;

public class CancelledSQLException extends SQLException
{
  public CancelledSQLException(String message)
  {
    super(message);
  }
}
