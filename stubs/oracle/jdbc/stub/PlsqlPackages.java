// Stand-in for the maker's database (not used here): the built-in packages that the jobs call in blocks (PlsqlBlock): DBMS_OUTPUT with a buffer per session; DBMS_CREDENTIAL, which keeps credentials in SYS.CREDENTIAL$ (read by ALL_SCHEDULER_CREDENTIALS and ALL_CREDENTIALS; the password is not kept); DBMS_WARNING.ADD_WARNING_SETTING_CAT, which adds to the session's PLSQL_WARNINGS; the APEX calls of the jobs that read or change the APEX dictionary tables (APEX_UTIL.FIND_SECURITY_GROUP_ID, GET_APPLICATION_ID_STATUS, WWV_FLOW_API.SET_SECURITY_GROUP_ID, REMOVE_FLOW); DBMS_XDB's HTTP port (SETHTTPPORT, and GETHTTPPORT, which SqlText calls as SYS.GETHTTPPORT); and the SQL function DBMS_TRANSACTION.LOCAL_TRANSACTION_ID (SqlText calls SYS.LOCAL_TRANSACTION_ID).
package oracle.jdbc.stub;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import oracle.jdbc.stub.PlsqlBlock.Arg;
import oracle.jdbc.stub.PlsqlText.Token;

public final class PlsqlPackages
{
  /** The parameters of each subprogram in order; an optional one ends with '?'. */
  private static final Map<String, String[]> PARAMETERS = Map.ofEntries(
    Map.entry("DBMS_OUTPUT.ENABLE", new String[] { "BUFFER_SIZE?" }),
    Map.entry("DBMS_OUTPUT.DISABLE", new String[0]),
    Map.entry("DBMS_OUTPUT.PUT", new String[] { "A" }),
    Map.entry("DBMS_OUTPUT.PUT_LINE", new String[] { "A" }),
    Map.entry("DBMS_OUTPUT.NEW_LINE", new String[0]),
    Map.entry("DBMS_OUTPUT.GET_LINE", new String[] { "LINE", "STATUS" }),
    Map.entry("DBMS_CREDENTIAL.CREATE_CREDENTIAL", new String[] { "CREDENTIAL_NAME", "USERNAME", "PASSWORD", "DATABASE_ROLE?",
      "WINDOWS_DOMAIN?", "COMMENTS?", "ENABLED?" }),
    Map.entry("DBMS_CREDENTIAL.DROP_CREDENTIAL", new String[] { "CREDENTIAL_NAME", "FORCE?" }),
    Map.entry("DBMS_CREDENTIAL.UPDATE_CREDENTIAL", new String[] { "CREDENTIAL_NAME", "ATTRIBUTE", "VALUE" }),
    Map.entry("DBMS_CREDENTIAL.ENABLE_CREDENTIAL", new String[] { "CREDENTIAL_NAME" }),
    Map.entry("DBMS_CREDENTIAL.DISABLE_CREDENTIAL", new String[] { "CREDENTIAL_NAME" }),
    Map.entry("DBMS_WARNING.ADD_WARNING_SETTING_CAT", new String[] { "WARNING_CATEGORY", "WARNING_VALUE", "SCOPE" }),
    Map.entry("APEX_UTIL.FIND_SECURITY_GROUP_ID", new String[] { "P_WORKSPACE" }),
    Map.entry("APEX_UTIL.GET_APPLICATION_ID_STATUS", new String[] { "P_APPLICATION_ID", "P_SECURITY_GROUP_ID" }),
    Map.entry("WWV_FLOW_API.SET_SECURITY_GROUP_ID", new String[] { "P_SECURITY_GROUP_ID" }),
    Map.entry("WWV_FLOW_API.REMOVE_FLOW", new String[] { "P_ID" }),
    Map.entry("DBMS_XDB.SETHTTPPORT", new String[] { "NEW_PORT" }));

  /** The subprograms of PARAMETERS that are functions (called for their value: :x := f(...)). */
  private static final Set<String> FUNCTIONS = Set.of("APEX_UTIL.FIND_SECURITY_GROUP_ID", "APEX_UTIL.GET_APPLICATION_ID_STATUS");

  /** The credential attributes that UPDATE_CREDENTIAL changes (the password is not kept). */
  private static final Set<String> ATTRIBUTES = Set.of("USERNAME", "PASSWORD", "DATABASE_ROLE", "WINDOWS_DOMAIN", "COMMENTS");

  /** A session's DBMS_OUTPUT buffer: whether it is on, its limit in characters, the lines not read yet and the line being put. */
  private static final class Output
  {
    boolean enabled;
    long limit;
    long used;
    final Deque<String> lines = new ArrayDeque<>();
    final StringBuilder line = new StringBuilder();
  }

  private static final Map<ConnectionHandler, Output> OUTPUT = Collections.synchronizedMap(new WeakHashMap<>());

  private PlsqlPackages()
  {
  }

  /**
   * Runs package.subprogram(args) (or only checks its arguments) when the stand-in has it, a function's value going to
   * the result bind; false when it does not (an APEX package is there only while APEX_RELEASE holds a version).
   */
  static boolean call(PlsqlBlock b, String pkg, String subprogram, List<Arg> args, Arg result, boolean run) throws SQLException
  {
    String key = pkg + "." + subprogram;
    String[] params = PARAMETERS.get(key);
    if (params == null || FUNCTIONS.contains(key) != (result != null)
        || platform(pkg) && PlsqlUnits.count(b.conn.h2(), "SELECT COUNT(*) FROM SYS.APEX_RELEASE WHERE VERSION_NO IS NOT NULL") == 0)
    {
      return false;
    }
    Arg[] a = new Arg[params.length];
    for (int i = 0; i < args.size(); i++)
    {
      Arg arg = args.get(i);
      int at = arg.name == null ? i : -1;
      for (int p = 0; arg.name != null && p < params.length; p++)
      {
        at = params[p].replace("?", "").equals(arg.name) ? p : at;
      }
      if (at < 0 || at >= params.length || a[at] != null)
      {
        throw b.wrongArguments(subprogram, arg);
      }
      a[at] = arg;
    }
    for (int i = 0; i < params.length; i++)
    {
      if (a[i] == null && !params[i].endsWith("?"))
      {
        throw b.wrongArguments(subprogram, null);
      }
    }
    if (!run)
    {
      return true;
    }
    if (pkg.equals("DBMS_OUTPUT"))
    {
      output(b, subprogram, a);
    }
    else if (pkg.equals("DBMS_CREDENTIAL"))
    {
      credential(b, subprogram, a);
    }
    else if (platform(pkg))
    {
      apex(b, subprogram, a, result);
    }
    else if (pkg.equals("DBMS_XDB"))
    {
      httpPort(b, a);
    }
    else
    {
      warning(b, a);
    }
    return true;
  }

  private static void output(PlsqlBlock b, String subprogram, Arg[] a) throws SQLException
  {
    Output out = OUTPUT.computeIfAbsent(b.conn, c -> new Output());
    synchronized (out)
    {
      switch (subprogram)
      {
        case "ENABLE":
          Object size = b.value(a[0]);
          out.enabled = true;
          out.limit = a[0] == null ? 20000 : size == null ? Long.MAX_VALUE
                      : Math.max(2000, Math.min(1000000, new BigDecimal(size.toString()).longValue()));
          break;
        case "DISABLE":
          out.enabled = false;
          out.lines.clear();
          out.line.setLength(0);
          out.used = 0;
          break;
        case "GET_LINE":
          String line = out.lines.poll();
          out.used -= line == null ? 0 : line.length();
          b.set(a[0], line);
          b.set(a[1], line == null ? 1 : 0);
          break;
        default:
          String text = a.length == 0 ? null : b.string(a[0]);
          if (!out.enabled)
          {
            break;
          }
          out.line.append(text == null ? "" : text);
          if (out.used + out.line.length() > out.limit)
          {
            throw new SQLException("ORA-20000: ORU-10027: buffer overflow, limit of " + out.limit + " bytes", "72000", 20000);
          }
          if (!subprogram.equals("PUT"))
          {
            out.used += out.line.length();
            out.lines.add(out.line.toString());
            out.line.setLength(0);
          }
      }
    }
  }

  /** DBMS_CREDENTIAL: a credential named [schema.]name, in the current schema when no schema is given. */
  private static void credential(PlsqlBlock b, String subprogram, Arg[] a) throws SQLException
  {
    List<Token> t = PlsqlText.tokens(String.valueOf(b.string(a[0])));
    if (t.isEmpty() || t.size() != 1 && (t.size() != 3 || !t.get(1).is(".")))
    {
      throw b.wrongArguments(subprogram, a[0]);
    }
    String[] session = PlsqlUnits.session(b.conn.h2());
    String owner = t.size() == 3 ? t.get(0).name() : session[1];
    String name = t.get(t.size() - 1).name();
    if (!session[0].equals(Users.h2User(b.conn.h2(), owner)) && !"TRUE".equals(session[2]))
    {
      throw new SQLException("ORA-01031: insufficient privileges", "42000", 1031);
    }
    String quoted = "\"" + owner + "\".\"" + name + "\"";
    try (Connection admin = H2Bridge.admin(b.conn.url()))
    {
      int rows;
      switch (subprogram)
      {
        case "CREATE_CREDENTIAL":
          if (PlsqlUnits.count(admin, "SELECT COUNT(*) FROM SYS.CREDENTIAL$ WHERE OWNER = ? AND CREDENTIAL_NAME = ?", owner, name) > 0)
          {
            throw new SQLException("ORA-27477: " + quoted + " already exists", "72000", 27477);
          }
          Object enabled = b.value(a[6]);
          rows = PlsqlUnits.update(admin, "INSERT INTO SYS.CREDENTIAL$ (OWNER, CREDENTIAL_NAME, USERNAME, DATABASE_ROLE, "
            + "WINDOWS_DOMAIN, COMMENTS, ENABLED) VALUES (?, ?, ?, ?, ?, ?, ?)", owner, name, b.string(a[1]), b.string(a[3]),
            b.string(a[4]), b.string(a[5]), a[6] == null || Boolean.parseBoolean(String.valueOf(enabled)) ? "TRUE" : "FALSE");
          break;
        case "DROP_CREDENTIAL":
          rows = PlsqlUnits.update(admin, "DELETE FROM SYS.CREDENTIAL$ WHERE OWNER = ? AND CREDENTIAL_NAME = ?", owner, name);
          break;
        case "UPDATE_CREDENTIAL":
          String attribute = String.valueOf(b.string(a[1])).toUpperCase(Locale.ROOT);
          if (!ATTRIBUTES.contains(attribute))
          {
            throw new SQLException("ORA-27469: " + attribute + " is not a valid credential attribute", "72000", 27469);
          }
          rows = PlsqlUnits.update(admin, "UPDATE SYS.CREDENTIAL$ SET " + (attribute.equals("PASSWORD") ? "OWNER = OWNER"
            : attribute + " = ?") + " WHERE OWNER = ? AND CREDENTIAL_NAME = ?",
            attribute.equals("PASSWORD") ? new Object[] { owner, name } : new Object[] { b.string(a[2]), owner, name });
          break;
        default:
          rows = PlsqlUnits.update(admin, "UPDATE SYS.CREDENTIAL$ SET ENABLED = ? WHERE OWNER = ? AND CREDENTIAL_NAME = ?",
                                   subprogram.startsWith("ENABLE") ? "TRUE" : "FALSE", owner, name);
      }
      if (rows == 0)
      {
        throw new SQLException("ORA-27476: " + quoted + " does not exist", "72000", 27476);
      }
    }
  }

  /** Whether the package is one of APEX, the application platform inside the server, which the stand-in does not rebuild. */
  static boolean platform(String pkg)
  {
    return pkg.startsWith("APEX_") || pkg.startsWith("WWV_FLOW");
  }

  /**
   * The APEX calls that only read or change the APEX dictionary (dictionary.sql): a workspace's id by its name; whether an
   * application id is free (0), taken in the workspace (1) or in another one (-1); the workspace of the session
   * (@APEX_SECURITY_GROUP_ID); the removal of an application of that workspace with its pages, processes and supporting
   * objects, done as the platform's owner.
   */
  private static void apex(PlsqlBlock b, String subprogram, Arg[] a, Arg result) throws SQLException
  {
    Connection h2 = b.conn.h2();
    switch (subprogram)
    {
      case "FIND_SECURITY_GROUP_ID":
        b.set(result, one(h2, "SELECT MAX(WORKSPACE_ID) FROM SYS.APEX_WORKSPACE_SCHEMAS WHERE UPPER(WORKSPACE_NAME) = UPPER(?)",
                          b.value(a[0])));
        break;
      case "GET_APPLICATION_ID_STATUS":
        b.set(result, one(h2, "SELECT CASE WHEN COUNT(*) = 0 THEN 0 WHEN COUNT(CASE WHEN WORKSPACE_ID = ? THEN 1 END) > 0 THEN 1 "
          + "ELSE -1 END FROM SYS.APEX_APPLICATIONS WHERE APPLICATION_ID = ?", b.value(a[1]), b.value(a[0])));
        break;
      case "SET_SECURITY_GROUP_ID":
        try (PreparedStatement ps = h2.prepareStatement("SET @APEX_SECURITY_GROUP_ID = ?"))
        {
          ps.setObject(1, b.value(a[0]));
          ps.execute();
        }
        break;
      default:
        Object id = b.value(a[0]);
        Object workspace = one(h2, "SELECT @APEX_SECURITY_GROUP_ID");
        try (Connection admin = H2Bridge.admin(b.conn.url()))
        {
          if (PlsqlUnits.update(admin, "DELETE FROM SYS.APEX_APPLICATIONS WHERE APPLICATION_ID = ? AND WORKSPACE_ID = ?", id, workspace) == 0)
          {
            throw new SQLException("ORA-20001: application " + id + " not found in workspace " + workspace, "72000", 20001);
          }
          for (String table : new String[] { "APEX_APPLICATION_PAGES", "APEX_APPLICATION_PAGE_PROC", "APEX_APPLICATION_SUPP_OBJECTS" })
          {
            PlsqlUnits.update(admin, "DELETE FROM SYS." + table + " WHERE APPLICATION_ID = ?", id);
          }
        }
    }
  }

  private static Object one(Connection c, String sql, Object... binds) throws SQLException
  {
    try (PreparedStatement ps = c.prepareStatement(sql))
    {
      for (int i = 0; i < binds.length; i++)
      {
        ps.setObject(i + 1, binds[i]);
      }
      try (ResultSet rs = ps.executeQuery())
      {
        return rs.next() ? rs.getObject(1) : null;
      }
    }
  }

  /** DBMS_WARNING.ADD_WARNING_SETTING_CAT(category, value, scope): VALUE:CATEGORY added to the session's PLSQL_WARNINGS. */
  private static void warning(PlsqlBlock b, Arg[] a) throws SQLException
  {
    String category = String.valueOf(b.string(a[0])).toUpperCase(Locale.ROOT);
    String value = String.valueOf(b.string(a[1])).toUpperCase(Locale.ROOT);
    String scope = String.valueOf(b.string(a[2])).toUpperCase(Locale.ROOT);
    if (!Set.of("ALL", "INFORMATIONAL", "SEVERE", "PERFORMANCE").contains(category) || !Set.of("ENABLE", "DISABLE", "ERROR").contains(value)
        || !Set.of("SESSION", "SYSTEM").contains(scope))
    {
      throw new SQLException("ORA-20000: invalid warning setting " + value + ":" + category + " for " + scope, "72000", 20000);
    }
    try (PreparedStatement ps = b.conn.h2().prepareStatement("SET @PLSQL_WARNINGS = CASE WHEN @PLSQL_WARNINGS IS NULL THEN ? "
                                                              + "ELSE @PLSQL_WARNINGS || ',' || ? END"))
    {
      ps.setString(1, value + ":" + category);
      ps.setString(2, value + ":" + category);
      ps.execute();
    }
  }

  /** DBMS_XDB.SETHTTPPORT: the port XML DB listens on for HTTP (0: none), kept in SYS.XDB$HTTP; a DBA's call. */
  private static void httpPort(PlsqlBlock b, Arg[] a) throws SQLException
  {
    Object port = b.value(a[0]);
    try
    {
      port = port == null ? null : new BigDecimal(port.toString().trim());
    }
    catch (NumberFormatException e)
    {
      throw new SQLException("ORA-06502: PL/SQL: numeric or value error: character to number conversion error", "65000", 6502);
    }
    if (!"TRUE".equals(PlsqlUnits.session(b.conn.h2())[2]))
    {
      throw new SQLException("ORA-01031: insufficient privileges", "42000", 1031);
    }
    if (port == null || new BigDecimal(port.toString()).intValue() < 0 || new BigDecimal(port.toString()).intValue() > 65535)
    {
      throw new SQLException("ORA-31112: fail to set HTTP port " + port, "72000", 31112);
    }
    try (Connection admin = H2Bridge.admin(b.conn.url()))
    {
      PlsqlUnits.update(admin, "DELETE FROM SYS.XDB$HTTP");
      PlsqlUnits.update(admin, "INSERT INTO SYS.XDB$HTTP (PORT) VALUES (?)", new BigDecimal(port.toString()).intValue());
    }
  }

  /** DBMS_XDB.GETHTTPPORT (SqlText calls SYS.GETHTTPPORT): the port SETHTTPPORT set, 0 before. */
  public static int getHttpPort(Connection conn) throws SQLException
  {
    try (Statement s = conn.createStatement(); ResultSet rs = s.executeQuery("SELECT MAX(PORT) FROM SYS.XDB$HTTP"))
    {
      return rs.next() ? rs.getInt(1) : 0;
    }
  }

  /**
   * DBMS_TRANSACTION.LOCAL_TRANSACTION_ID: the id of the session's transaction while it has changes
   * that are not committed (H2's TRANSACTION_ID(), which a database kept in memory does not tell), else NULL.
   */
  public static String localTransactionId(Connection conn) throws SQLException
  {
    try (Statement s = conn.createStatement(); ResultSet rs = s.executeQuery("SELECT TRANSACTION_ID()"))
    {
      return rs.next() ? rs.getString(1) : null;
    }
  }

  /** create_transaction: H2 begins the transaction at the first change, so it is not begun here. */
  public static String localTransactionId(Connection conn, boolean create) throws SQLException
  {
    return localTransactionId(conn);
  }
}
