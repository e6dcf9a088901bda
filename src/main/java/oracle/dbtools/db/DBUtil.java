package oracle.dbtools.db;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.Service;

/**
 * Query, execute and call helpers over one JDBC connection. Binds are given by name (a map whose
 * keys are the ":NAME" markers of the statement, matched without regard to case) or by position (a
 * list, one value per marker in order). Named markers are turned into JDBC "?" markers before the
 * statement is prepared, so any driver runs them.
 * <p>
 * Errors do not propagate: they are kept for {@link #getLastException()} and, while raise-error is
 * on (the default), also reported to the {@link ExceptionHandler}; the method then returns null
 * (or -1, or false).
 */
public class DBUtil
{
  /** A bind value that binds SQL NULL. */
  public static final Object NULL_VALUE = "NULL_VALUE";

  public static final Version ORACLE9i_VERSION = new Version("9");
  public static final Version ORACLE10g_VERSION = new Version("10");
  public static final Version ORACLE11g_VERSION = new Version("11");

  /** The statement each thread is running through a DBUtil, for {@link #cancelExecution}. */
  private static final Map<Thread, Statement> s_running = new ConcurrentHashMap<Thread, Statement>();

  private final ConnectionIdentifier m_id;
  private boolean m_raiseError = true;
  private SQLException m_lastException;

  protected DBUtil(ConnectionIdentifier id)
  {
    m_id = id;
  }

  public static DBUtil getInstance(Connection conn)
  {
    return new DBUtil(DefaultConnectionIdentifier.createIdentifier(conn));
  }

  public static DBUtil getInstance(String connName)
  {
    return new DBUtil(DefaultConnectionIdentifier.createIdentifier(connName, null));
  }

  public static DBUtil getInstance(ConnectionIdentifier id)
  {
    return new DBUtil(id);
  }

  public Connection getConnection()
  {
    return m_id.getConnection();
  }

  public String getConnectionName()
  {
    return m_id.getConnectionName();
  }

  public ConnectionIdentifier getConnectionIdentifier()
  {
    return m_id;
  }

  /**
   * Whether errors are reported to the exception handler (true) or only kept (false).
   */
  public void setRaiseError(boolean raiseError)
  {
    m_raiseError = raiseError;
  }

  /**
   * @return the error of the last call, or null when it succeeded
   */
  public SQLException getLastException()
  {
    return m_lastException;
  }

  /* ---------------------------------------------------------------- execute */

  public boolean execute(String sql)
  {
    return execute(sql, Collections.emptyList());
  }

  public boolean execute(String sql, List<?> binds)
  {
    return executeImpl(sql, null, binds);
  }

  public boolean execute(String sql, Map<?, ?> binds)
  {
    return executeImpl(sql, binds, null);
  }

  private boolean executeImpl(String sql, Map<?, ?> map, List<?> list)
  {
    PreparedStatement ps = prepare(sql, map, list);
    if (ps == null)
    {
      return false;
    }
    try
    {
      run(ps, Mode.EXECUTE);
      return true;
    }
    catch (SQLException e)
    {
      error(e);
      return false;
    }
    finally
    {
      close(ps);
    }
  }

  public int executeUpdate(String sql, Map<?, ?> binds)
  {
    return executeUpdateImpl(sql, binds, null);
  }

  public int executeUpdate(String sql, List<?> binds)
  {
    return executeUpdateImpl(sql, null, binds);
  }

  private int executeUpdateImpl(String sql, Map<?, ?> map, List<?> list)
  {
    PreparedStatement ps = prepare(sql, map, list);
    if (ps == null)
    {
      return -1;
    }
    try
    {
      return (Integer) run(ps, Mode.UPDATE);
    }
    catch (SQLException e)
    {
      error(e);
      return -1;
    }
    finally
    {
      close(ps);
    }
  }

  /**
   * @return the result set (close it with {@link #closeResultSet}, which also closes its
   *         statement), or null on error
   */
  public ResultSet executeQuery(String sql, List<?> binds)
  {
    return executeQueryImpl(sql, null, binds);
  }

  public ResultSet executeQuery(String sql, Map<?, ?> binds)
  {
    return executeQueryImpl(sql, binds, null);
  }

  /**
   * A query that may use Oracle-only syntax; it runs as any other through the connection's driver.
   */
  public ResultSet executeOracleQuery(String sql, Map<?, ?> binds)
  {
    return executeQueryImpl(sql, binds, null);
  }

  private ResultSet executeQueryImpl(String sql, Map<?, ?> map, List<?> list)
  {
    PreparedStatement ps = prepare(sql, map, list);
    if (ps == null)
    {
      return null;
    }
    try
    {
      return (ResultSet) run(ps, Mode.QUERY);
    }
    catch (SQLException e)
    {
      close(ps);
      error(e);
      return null;
    }
  }

  /**
   * @return the statement, prepared and bound but not run, or null on error
   */
  public PreparedStatement prepareExecute(String sql, Map<?, ?> binds)
  {
    return prepare(sql, binds, null);
  }

  public PreparedStatement prepareExecute(String sql, List<?> binds)
  {
    return prepare(sql, null, binds);
  }

  /* ------------------------------------------------------ single values */

  /**
   * @return the first column of the first row as text, or null
   */
  public String executeReturnOneCol(String sql)
  {
    return executeReturnOneCol(sql, Collections.emptyList());
  }

  public String executeReturnOneCol(String sql, List<?> binds)
  {
    return oneCol(executeQueryImpl(sql, null, binds));
  }

  public String executeReturnOneCol(String sql, Map<?, ?> binds)
  {
    return oneCol(executeQueryImpl(sql, binds, null));
  }

  public String executeOracleReturnOneCol(String sql, Map<?, ?> binds)
  {
    return oneCol(executeQueryImpl(sql, binds, null));
  }

  private String oneCol(ResultSet rs)
  {
    if (rs == null)
    {
      return null;
    }
    try
    {
      return rs.next() ? rs.getString(1) : null;
    }
    catch (SQLException e)
    {
      error(e);
      return null;
    }
    finally
    {
      closeResultSet(rs);
    }
  }

  /**
   * @return the first row as a map from column label to value, or null when there is none
   */
  public Map<String, Object> executeReturnMap(String sql, Map<?, ?> binds)
  {
    List<Map> rows = rows(executeQueryImpl(sql, binds, null), 1);
    return rows == null || rows.isEmpty() ? null : rows.get(0);
  }

  /**
   * @return every row as a map from column label to value (an empty list on error)
   */
  public List<Map> executeReturnList(String sql, Map<?, ?> binds)
  {
    List<Map> rows = rows(executeQueryImpl(sql, binds, null), Integer.MAX_VALUE);
    return rows == null ? new ArrayList<Map>() : rows;
  }

  @SuppressWarnings("unchecked")
  private List<Map> rows(ResultSet rs, int max)
  {
    if (rs == null)
    {
      return null;
    }
    List<Map> rows = new ArrayList<Map>();
    try
    {
      ResultSetMetaData md = rs.getMetaData();
      int n = md.getColumnCount();
      while (rows.size() < max && rs.next())
      {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        for (int i = 1; i <= n; i++)
        {
          row.put(md.getColumnLabel(i), rs.getObject(i));
        }
        rows.add(row);
      }
    }
    catch (SQLException e)
    {
      error(e);
    }
    finally
    {
      closeResultSet(rs);
    }
    return rows;
  }

  /**
   * Reads the lines that the session wrote with DBMS_OUTPUT since the last read.
   *
   * @return the lines, each ended by a new line; null when there are none or on error
   */
  public String getDBMSOUTPUT()
  {
    Connection conn = getConnection();
    if (conn == null)
    {
      return null;
    }
    StringBuilder sb = new StringBuilder();
    try (CallableStatement cs = conn.prepareCall("begin dbms_output.get_line(?, ?); end;"))
    {
      cs.registerOutParameter(1, Types.VARCHAR);
      cs.registerOutParameter(2, Types.INTEGER);
      while (true)
      {
        cs.execute();
        if (cs.getInt(2) != 0)
        {
          break;
        }
        String line = cs.getString(1);
        sb.append(line == null ? "" : line).append('\n');
      }
    }
    catch (SQLException e)
    {
      error(e);
      return null;
    }
    return sb.length() == 0 ? null : sb.toString();
  }

  /* --------------------------------------------------------------- names */

  /**
   * Quotes the identifier where the database needs it (it is not a plain upper-case name).
   */
  public String addDbQuotes(String name)
  {
    return addDbQuotes(name, false);
  }

  /**
   * @param always quote even a plain upper-case name
   */
  public String addDbQuotes(String name, boolean always)
  {
    if (name == null || name.length() == 0)
    {
      return name;
    }
    String quote = "\"";
    Connection conn = getConnection();
    if (conn != null && !ConnectionSupport.isOracle(conn))
    {
      try
      {
        String q = conn.getMetaData().getIdentifierQuoteString();
        if (q != null && q.trim().length() > 0)
        {
          quote = q.trim();
        }
      }
      catch (SQLException e)
      {
        Logger.ignore(DBUtil.class, e);
      }
    }
    if (name.startsWith(quote) && name.endsWith(quote) && name.length() > 1)
    {
      return name;
    }
    if (!always && name.equals(Service.addDoubleQuote(name)))
    {
      return name;
    }
    return quote + name + quote;
  }

  /**
   * Quotes an Oracle identifier unless it is a plain upper-case name.
   */
  public static String addDoubleQuote(String name)
  {
    return Service.addDoubleQuote(name);
  }

  /**
   * @return the name as the dictionary stores it (quotes removed, else upper case)
   */
  public String scrubObjectName(String name)
  {
    return Service.handleMixedCase(name);
  }

  public Map<String, Object> resolveName(String name)
  {
    return resolveName(name, false, true);
  }

  /**
   * Finds the object that a name ("NAME", "SCHEMA.NAME", quoted parts allowed) denotes for the
   * current user: in the given schema, else in the current schema, else as a public synonym.
   *
   * @param followSynonym when the name is a synonym, return the object it stands for
   * @param exact match the name as written; when false a name that matches nothing is tried again
   *          without regard to case
   * @return a map with OWNER, OBJECT_NAME and OBJECT_TYPE, or null when nothing matches
   */
  public Map<String, Object> resolveName(String name, boolean followSynonym, boolean exact)
  {
    if (name == null || name.trim().length() == 0)
    {
      return null;
    }
    List<String> parts = splitName(name.trim());
    String owner = parts.size() > 1 ? parts.get(0) : null;
    String object = parts.get(parts.size() - 1);
    Map<String, Object> found = findObject(owner, object, true);
    if (found == null && !exact)
    {
      found = findObject(owner, object, false);
    }
    if (found != null && followSynonym && "SYNONYM".equals(found.get("OBJECT_TYPE")))
    {
      Map<String, Object> binds = new HashMap<String, Object>();
      binds.put("OWNER", found.get("OWNER"));
      binds.put("NAME", found.get("OBJECT_NAME"));
      Map<String, Object> target = executeReturnMap(
          "select table_owner, table_name from all_synonyms where owner = :OWNER and synonym_name = :NAME", binds);
      if (target != null)
      {
        Map<String, Object> resolved = findObject((String) value(target, "TABLE_OWNER"),
            (String) value(target, "TABLE_NAME"), true);
        if (resolved != null)
        {
          found = resolved;
        }
      }
    }
    return found;
  }

  private Map<String, Object> findObject(String owner, String name, boolean exact)
  {
    String cmp = exact ? "object_name = :NAME" : "upper(object_name) = upper(:NAME)";
    String order = " order by case when object_type like '% BODY' then 1 else 0 end";
    List<String> owners = new ArrayList<String>();
    if (owner != null)
    {
      owners.add(owner);
    }
    else
    {
      String current = executeReturnOneCol("select sys_context('USERENV','CURRENT_SCHEMA') from dual");
      if (current != null)
      {
        owners.add(current);
      }
      owners.add("PUBLIC");
    }
    for (String o : owners)
    {
      Map<String, Object> binds = new HashMap<String, Object>();
      binds.put("OWNER", exact ? o : o.toUpperCase(Locale.ROOT));
      binds.put("NAME", name);
      Map<String, Object> row = executeReturnMap("select owner, object_name, object_type from all_objects where "
          + (exact ? "owner = :OWNER" : "upper(owner) = :OWNER") + " and " + cmp + order, binds);
      if (row != null)
      {
        Map<String, Object> ret = new HashMap<String, Object>();
        ret.put("OWNER", value(row, "OWNER"));
        ret.put("OBJECT_NAME", value(row, "OBJECT_NAME"));
        ret.put("OBJECT_TYPE", value(row, "OBJECT_TYPE"));
        return ret;
      }
    }
    return null;
  }

  private static Object value(Map<String, Object> row, String key)
  {
    for (Map.Entry<String, Object> e : row.entrySet())
    {
      if (e.getKey().equalsIgnoreCase(key))
      {
        return e.getValue();
      }
    }
    return null;
  }

  private static List<String> splitName(String name)
  {
    List<String> parts = new ArrayList<String>();
    StringBuilder sb = new StringBuilder();
    boolean quoted = false;
    for (char c : name.toCharArray())
    {
      if (c == '"')
      {
        quoted = !quoted;
        sb.append(c);
      }
      else if (c == '.' && !quoted)
      {
        parts.add(Service.handleMixedCase(sb.toString()));
        sb.setLength(0);
      }
      else
      {
        sb.append(c);
      }
    }
    parts.add(Service.handleMixedCase(sb.toString()));
    return parts;
  }

  /* ----------------------------------------------------------- bind markers */

  /**
   * SQL for a driver without named binds: each bind marker becomes "?" (bind by position).
   */
  public String prepareNonOracleSql(String sql)
  {
    return new SqlText(sql).toJdbc(null);
  }

  /**
   * SQL for a driver without named binds, with each bind of the map written in as a literal.
   */
  public NonOracleSql prepareNonOracleSql(String sql, Map<?, ?> binds)
  {
    SqlText text = new SqlText(sql);
    StringBuilder sb = new StringBuilder();
    int last = 0;
    for (int i = 0; i < text.markers.size(); i++)
    {
      int[] m = text.markers.get(i);
      String name = text.names.get(i);
      if (!containsKey(binds, name))
      {
        continue;
      }
      sb.append(sql, last, m[0]).append(literal(get(binds, name)));
      last = m[1];
    }
    sb.append(sql.substring(last));
    return new NonOracleSql(sb.toString());
  }

  /**
   * The statement text of {@link DBUtil#prepareNonOracleSql(String, Map)}.
   */
  public static class NonOracleSql
  {
    private final String m_sql;

    NonOracleSql(String sql)
    {
      m_sql = sql;
    }

    public String getSQL()
    {
      return m_sql;
    }
  }

  private static String literal(Object value)
  {
    if (value == null || value == NULL_VALUE)
    {
      return "NULL";
    }
    if (value instanceof Number)
    {
      return value.toString();
    }
    return "'" + value.toString().replace("'", "''") + "'";
  }

  /**
   * @return the names of the bind markers of the statement, each once, in order of appearance
   */
  public static List<String> getBindNames(String sql)
  {
    List<String> names = new ArrayList<String>();
    for (String n : new SqlText(sql).names)
    {
      if (!names.contains(n))
      {
        names.add(n);
      }
    }
    return names;
  }

  /**
   * Binds the values by position.
   */
  public static void bind(PreparedStatement ps, List<?> binds) throws SQLException
  {
    for (int i = 0; i < binds.size(); i++)
    {
      setValue(ps, i + 1, binds.get(i));
    }
  }

  /**
   * Binds the values of the map to the statement prepared from the SQL, by the position of each
   * ":NAME" marker; markers whose name the map lacks are left unbound.
   */
  public static void bind(String sql, PreparedStatement ps, Map<?, ?> binds) throws SQLException
  {
    List<String> names = new SqlText(sql).names;
    for (int i = 0; i < names.size(); i++)
    {
      if (containsKey(binds, names.get(i)))
      {
        setValue(ps, i + 1, get(binds, names.get(i)));
      }
    }
  }

  private static void setValue(PreparedStatement ps, int pos, Object value) throws SQLException
  {
    if (value == null || value == NULL_VALUE)
    {
      ps.setNull(pos, Types.VARCHAR);
    }
    else if (value instanceof String)
    {
      ps.setString(pos, (String) value);
    }
    else if (value instanceof java.util.Date && !(value instanceof java.sql.Date) && !(value instanceof Timestamp)
        && !(value instanceof java.sql.Time))
    {
      ps.setTimestamp(pos, new Timestamp(((java.util.Date) value).getTime()));
    }
    else
    {
      ps.setObject(pos, value);
    }
  }

  private static boolean containsKey(Map<?, ?> binds, String name)
  {
    if (binds == null)
    {
      return false;
    }
    if (binds.containsKey(name))
    {
      return true;
    }
    for (Object k : binds.keySet())
    {
      if (k != null && k.toString().equalsIgnoreCase(name))
      {
        return true;
      }
    }
    return false;
  }

  private static Object get(Map<?, ?> binds, String name)
  {
    if (binds.containsKey(name))
    {
      return binds.get(name);
    }
    for (Map.Entry<?, ?> e : binds.entrySet())
    {
      if (e.getKey() != null && e.getKey().toString().equalsIgnoreCase(name))
      {
        return e.getValue();
      }
    }
    return null;
  }

  /**
   * The bind markers of a statement: ":NAME" or ":1" outside literals, quoted names and comments
   * (":=" and "::" are no markers), with their offsets.
   */
  private static final class SqlText
  {
    final String sql;
    final List<int[]> markers = new ArrayList<int[]>();
    final List<String> names = new ArrayList<String>();

    SqlText(String sql)
    {
      this.sql = sql;
      int n = sql.length();
      int i = 0;
      while (i < n)
      {
        char c = sql.charAt(i);
        if (c == '\'' || c == '"')
        {
          int end = sql.indexOf(c, i + 1);
          i = end < 0 ? n : end + 1;
        }
        else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-')
        {
          int end = sql.indexOf('\n', i);
          i = end < 0 ? n : end + 1;
        }
        else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*')
        {
          int end = sql.indexOf("*/", i + 2);
          i = end < 0 ? n : end + 2;
        }
        else if (c == ':' && i + 1 < n && (i == 0 || sql.charAt(i - 1) != ':'))
        {
          int j = i + 1;
          boolean quoted = sql.charAt(j) == '"';
          if (quoted)
          {
            int end = sql.indexOf('"', j + 1);
            j = end < 0 ? n : end + 1;
          }
          else
          {
            while (j < n && (Character.isLetterOrDigit(sql.charAt(j)) || sql.charAt(j) == '_'
                || sql.charAt(j) == '$' || sql.charAt(j) == '#'))
            {
              j++;
            }
          }
          if (j > i + 1)
          {
            markers.add(new int[] { i, j });
            String name = sql.substring(i + 1, j);
            names.add(quoted ? name.substring(1, name.length() - 1) : name);
            i = j;
          }
          else
          {
            i++;
          }
        }
        else
        {
          i++;
        }
      }
    }

    /**
     * @return the SQL with the markers (only those the map holds, or all when it is null) as "?"
     */
    String toJdbc(Map<?, ?> binds)
    {
      StringBuilder sb = new StringBuilder();
      int last = 0;
      for (int k = 0; k < markers.size(); k++)
      {
        if (binds != null && !containsKey(binds, names.get(k)))
        {
          continue;
        }
        int[] m = markers.get(k);
        sb.append(sql, last, m[0]).append('?');
        last = m[1];
      }
      return sb.append(sql.substring(last)).toString();
    }
  }

  /* -------------------------------------------------------------- running */

  /**
   * Prepares the statement with its binds: by name from the map (only the markers the map holds
   * become "?"), else by position from the list (every marker, as long as the list is not empty).
   */
  private PreparedStatement prepare(String sql, Map<?, ?> map, List<?> list)
  {
    m_lastException = null;
    Connection conn = getConnection();
    if (conn == null)
    {
      error(new SQLException("No connection " + (getConnectionName() != null ? getConnectionName() : "")));
      return null;
    }
    PreparedStatement ps = null;
    try
    {
      SqlText text = new SqlText(sql);
      if (map != null && !map.isEmpty())
      {
        ps = conn.prepareStatement(text.toJdbc(map));
        int pos = 1;
        for (String name : text.names)
        {
          if (containsKey(map, name))
          {
            setValue(ps, pos++, get(map, name));
          }
        }
      }
      else if (list != null && !list.isEmpty())
      {
        ps = conn.prepareStatement(text.toJdbc(null));
        bind(ps, list);
      }
      else
      {
        ps = conn.prepareStatement(sql);
      }
      ps.setEscapeProcessing(false);
      return ps;
    }
    catch (SQLException e)
    {
      close(ps);
      error(e);
      return null;
    }
  }

  private enum Mode
  {
    EXECUTE, UPDATE, QUERY
  }

  private static Object run(PreparedStatement ps, Mode mode) throws SQLException
  {
    Thread t = Thread.currentThread();
    s_running.put(t, ps);
    try
    {
      switch (mode)
      {
      case UPDATE:
        return ps.executeUpdate();
      case QUERY:
        return ps.executeQuery();
      default:
        return ps.execute();
      }
    }
    finally
    {
      s_running.remove(t);
    }
  }

  /**
   * Cancels the statement that the thread is running through a DBUtil, if any.
   */
  public static void cancelExecution(Thread thread)
  {
    Statement st = thread == null ? null : s_running.get(thread);
    if (st != null)
    {
      try
      {
        st.cancel();
      }
      catch (SQLException e)
      {
        Logger.warn(DBUtil.class, e);
      }
    }
  }

  private void error(SQLException e)
  {
    m_lastException = e;
    if (m_raiseError)
    {
      ExceptionHandler.handleException(getConnectionName(), e);
    }
    else
    {
      Logger.fine(DBUtil.class, e);
    }
  }

  private static void close(Statement st)
  {
    if (st != null)
    {
      try
      {
        st.close();
      }
      catch (SQLException e)
      {
        Logger.ignore(DBUtil.class, e);
      }
    }
  }

  /**
   * Closes the result set and its statement; null is ignored.
   */
  public static void closeResultSet(ResultSet rs)
  {
    if (rs == null)
    {
      return;
    }
    Statement st = null;
    try
    {
      st = rs.getStatement();
    }
    catch (SQLException e)
    {
      Logger.ignore(DBUtil.class, e);
    }
    try
    {
      rs.close();
    }
    catch (SQLException e)
    {
      Logger.ignore(DBUtil.class, e);
    }
    close(st);
  }

  /* --------------------------------------------------------- connection state */

  /**
   * @return true when the session has an open transaction (uncommitted changes)
   */
  public static boolean hasTransaction(Connection conn)
  {
    if (conn == null)
    {
      return false;
    }
    try (Statement st = conn.createStatement();
        ResultSet rs = st.executeQuery("select dbms_transaction.local_transaction_id from dual"))
    {
      return rs.next() && rs.getString(1) != null;
    }
    catch (SQLException e)
    {
      Logger.fine(DBUtil.class, e);
      return false;
    }
  }

  /**
   * @return true when the connection still answers a query
   */
  public static boolean isOracleConnectionAlive(Connection conn)
  {
    if (conn == null)
    {
      return false;
    }
    try (Statement st = conn.createStatement())
    {
      st.setQueryTimeout(10);
      try (ResultSet rs = st.executeQuery("select 1 from dual"))
      {
        return rs.next();
      }
    }
    catch (SQLException e)
    {
      return false;
    }
  }
}
