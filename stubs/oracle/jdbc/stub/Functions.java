// Stand-in for the maker's database (not used here): the Oracle functions H2 lacks, bound as H2 aliases by dictionary.sql.
package oracle.jdbc.stub;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;

public final class Functions
{
  private Functions()
  {
  }

  /** SYS_CONTEXT('USERENV', parameter) for the parameters the session can tell. */
  public static String sysContext(Connection conn, String namespace, String parameter) throws SQLException
  {
    if (!"USERENV".equalsIgnoreCase(namespace))
    {
      return null;
    }
    String p = parameter == null ? "" : parameter.toUpperCase(Locale.ROOT);
    switch (p)
    {
      case "CURRENT_SCHEMA":
        return one(conn, "SELECT CURRENT_SCHEMA");
      case "CURRENT_USER":
      case "SESSION_USER":
        return one(conn, "SELECT CURRENT_USER");
      case "CON_NAME":
      case "DB_NAME":
      case "INSTANCE_NAME":
      case "SERVICE_NAME":
        return one(conn, "SELECT DATABASE()");
      case "SESSIONID":
      case "SID":
        return one(conn, "SELECT SESSION_ID()");
      default:
        throw new SQLException("ORA-02003: invalid USERENV parameter " + parameter);
    }
  }

  private static String one(Connection conn, String sql) throws SQLException
  {
    try (Statement s = conn.createStatement(); ResultSet rs = s.executeQuery(sql))
    {
      return rs.next() ? rs.getString(1) : null;
    }
  }
}
