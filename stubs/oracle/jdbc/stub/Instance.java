// Stand-in for the maker's database (not used here): the instance's state, which V$INSTANCE shows and which the driver's startup and shutdown and ALTER DATABASE MOUNT|OPEN|CLOSE|DISMOUNT move, in a session that an admin (SYSTEM) opened as SYSDBA or SYSOPER. One state per database, kept in its SYS.INSTANCE$ (OPEN from the first connection of a run, dictionary.sql): STARTED, MOUNTED or OPEN, no row while the instance is down. The H2 database stays open whatever the state: sessions go on, while a new logon other than SYSDBA or SYSOPER is refused until the instance is open (H2Bridge).
package oracle.jdbc.stub;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import oracle.jdbc.OracleConnection;

public final class Instance
{
  /** The states in order, from down (no row) to OPEN. */
  private static final List<String> STATES = List.of("", "STARTED", "MOUNTED", "OPEN");

  /** Per ALTER DATABASE word: the state it takes, the state it leaves, the error in a later state, the error in an earlier one. */
  private static final String[][] ALTER = {
    { "MOUNT", "STARTED", "MOUNTED", "ORA-01100: database already mounted", null },
    { "OPEN", "MOUNTED", "OPEN", "ORA-01531: a database already open by the instance", "ORA-01507: database not mounted" },
    { "CLOSE", "OPEN", "MOUNTED", null, "ORA-01109: database not open" },
    { "DISMOUNT", "MOUNTED", "STARTED", "ORA-01106: database must be closed before dismounting", "ORA-01507: database not mounted" },
  };

  private Instance()
  {
  }

  static boolean takes(String head)
  {
    return head.matches("(?is)ALTER\\s+DATABASE\\s+(?:MOUNT|OPEN|CLOSE(?:\\s+(?:NORMAL|IMMEDIATE))?|DISMOUNT)\\s*");
  }

  /** V$INSTANCE.STATUS (SYS.INSTANCE_STATUS()): the state; an instance that is down is not available. */
  public static String status(Connection conn) throws SQLException
  {
    try (Statement s = conn.createStatement(); ResultSet rs = s.executeQuery("SELECT STATUS FROM SYS.INSTANCE$"))
    {
      if (!rs.next())
      {
        throw new SQLException("ORA-01034: ORACLE not available", "99999", 1034);
      }
      return rs.getString(1);
    }
  }

  static void alter(ConnectionHandler conn, String sql) throws SQLException
  {
    String word = PlsqlText.tokens(sql).get(2).up();
    for (String[] a : ALTER)
    {
      if (a[0].equals(word))
      {
        move(conn, a[1], a[2], a[3], a[4]);
      }
    }
  }

  /** startup: an instance that is down starts (STARTED). */
  static void startup(ConnectionHandler conn) throws SQLException
  {
    move(conn, "", "STARTED", "ORA-01081: cannot start already-running ORACLE - shut it down first", null);
  }

  /** shutdown: ABORT and FINAL (after ALTER DATABASE CLOSE and DISMOUNT) end the instance; the other modes only begin. */
  static void shutdown(ConnectionHandler conn, OracleConnection.DatabaseShutdownMode mode) throws SQLException
  {
    boolean end = mode == OracleConnection.DatabaseShutdownMode.ABORT || mode == OracleConnection.DatabaseShutdownMode.FINAL;
    move(conn, null, end ? "" : null, null, null);
  }

  /**
   * Moves the instance from the state from (any but down, when null) to the state to (none, when null), as the
   * session may: the error later or earlier when the instance is past or short of from.
   */
  private static void move(ConnectionHandler conn, String from, String to, String later, String earlier) throws SQLException
  {
    if (!conn.getProperties().getProperty("internal_logon", "").matches("(?i)SYSDBA|SYSOPER")
        || !"TRUE".equals(PlsqlUnits.session(conn.h2())[2]))
    {
      throw new SQLException("ORA-01031: insufficient privileges", "42000", 1031);
    }
    try (Connection admin = H2Bridge.admin(conn.url()))
    {
      String now;
      try
      {
        now = status(admin);
      }
      catch (SQLException e)
      {
        now = "";
      }
      int at = STATES.indexOf(now);
      int need = from == null ? Math.max(at, 1) : STATES.indexOf(from);
      if (at != need)
      {
        String error = at == 0 ? "ORA-01034: ORACLE not available" : at > need ? later : earlier;
        throw new SQLException(error, "99999", Integer.parseInt(error.substring(4, 9)));
      }
      if (to != null)
      {
        PlsqlUnits.update(admin, "DELETE FROM SYS.INSTANCE$");
        if (!to.isEmpty())
        {
          PlsqlUnits.update(admin, "INSERT INTO SYS.INSTANCE$ (STATUS) VALUES (?)", to);
        }
      }
    }
  }
}
