// Stand-in for the maker's database (not used here): DBMS_SQLTUNE.REPORT_SQL_MONITOR, a plain report of the statement that a session is running, from what H2 tells of its sessions (INFORMATION_SCHEMA.SESSIONS, read as its admin: all of them to an admin, else the caller's user's own, as the server shows a user the statements of his own sessions).
package oracle.jdbc.stub;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.Locale;

public final class SqlMonitor
{
  private static final String[] LABELS = { "Session", "User", "Status", "Session Started", "Statement Started", "Duration",
    "Waiting On Session", "SQL Text" };

  private SqlMonitor()
  {
  }

  /**
   * REPORT_SQL_MONITOR(sql_id, session_id, session_serial, report_level, type): the sessions given
   * (all the caller sees when session_id is NULL) that run a statement, or the one given whatever it
   * does; the sql_id, serial and level are not used. type HTML (the default) or TEXT.
   */
  public static String reportSqlMonitor(Connection conn, String sqlId, Long sessionId, Long serial, String level, String type)
    throws SQLException
  {
    boolean html = type == null || type.equalsIgnoreCase("HTML");
    if (!html && !type.equalsIgnoreCase("TEXT"))
    {
      throw new SQLException("ORA-13616: The type " + type + " is not supported", "99999", 13616);
    }
    StringBuilder report = new StringBuilder(html ? "<html><head><title>SQL Monitor Report</title></head><body>\n<h1>SQL Monitor Report</h1>\n"
                                                  : "SQL Monitor Report\n\n");
    String[] caller = PlsqlUnits.session(conn);
    String path;
    long own;
    try (java.sql.Statement s = conn.createStatement(); ResultSet rs = s.executeQuery("SELECT DATABASE_PATH(), SESSION_ID()"))
    {
      rs.next();
      path = rs.getString(1);
      own = rs.getLong(2);
    }
    // H2 shows a user who is not its admin the session in use alone, so its sessions are read as the admin
    try (Connection admin = H2Bridge.adminOf(path);
         PreparedStatement ps = admin.prepareStatement("SELECT SESSION_ID, USER_NAME, SESSION_STATE, SESSION_START, "
           + "EXECUTING_STATEMENT_START, BLOCKER_ID, EXECUTING_STATEMENT FROM INFORMATION_SCHEMA.SESSIONS "
           + "WHERE ((CAST(? AS BIGINT) IS NULL AND EXECUTING_STATEMENT IS NOT NULL AND SESSION_ID <> ?) OR SESSION_ID = ?) "
           + "AND (? = 'TRUE' OR USER_NAME = ?) ORDER BY SESSION_ID"))
    {
      ps.setObject(1, sessionId);
      ps.setLong(2, own);
      ps.setObject(3, sessionId);
      ps.setString(4, caller[2]);
      ps.setString(5, caller[0]);
      try (ResultSet rs = ps.executeQuery())
      {
        if (!rs.isBeforeFirst())
        {
          report.append(html ? "<p>" : "").append("No session ").append(sessionId == null ? "runs a statement" : sessionId + " is known")
                .append(html ? ".</p>\n" : ".\n");
        }
        while (rs.next())
        {
          OffsetDateTime start = rs.getObject(5, OffsetDateTime.class);
          String[] values = { rs.getString(1), rs.getString(2),
            rs.getString(7) == null ? "IDLE" : rs.getString(3).toUpperCase(Locale.ROOT), rs.getString(4), rs.getString(5),
            start == null ? null : Duration.between(start, OffsetDateTime.now()).toMillis() / 1000.0 + " s", rs.getString(6),
            rs.getString(7) };
          report.append(html ? "<table border=\"1\">\n" : "");
          for (int i = 0; i < LABELS.length; i++)
          {
            String value = values[i] == null ? "" : values[i];
            report.append(html ? "<tr><th align=\"left\">" + LABELS[i] + "</th><td>" + (i == LABELS.length - 1 ? "<pre>" + escape(value) + "</pre>"
                                 : escape(value)) + "</td></tr>\n" : String.format("%-20s: %s%n", LABELS[i], value));
          }
          report.append(html ? "</table>\n" : "\n");
        }
      }
    }
    return report.append(html ? "</body></html>\n" : "").toString();
  }

  private static String escape(String text)
  {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
