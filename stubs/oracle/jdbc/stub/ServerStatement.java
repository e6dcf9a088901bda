// Stand-in for the maker's JDBC driver (not used here): a prepared or callable statement whose text the database stand-in runs itself instead of handing it to H2: anonymous blocks (PlsqlBlock), CREATE/DROP of PL/SQL units and database links (PlsqlUnits), CREATE and ALTER USER and ROLE (Users), the switch of a foreign key (Constraints), CREATE/DROP DIRECTORY (Directories), object and system privilege grants (Grants) and ALTER DATABASE MOUNT|OPEN|CLOSE|DISMOUNT (Instance). It keeps the values bound by position and hands back the OUT binds after execute; its other calls go to a plain H2 statement.
package oracle.jdbc.stub;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.jdbc.OracleCallableStatement;
import oracle.sql.Datum;

final class ServerStatement extends Delegate
{
  private final ConnectionHandler conn;
  private final String sql;
  private final Map<Integer, Object> in = new HashMap<>();
  private final Map<Integer, Object> out = new HashMap<>();
  private boolean wasNull;

  ServerStatement(ConnectionHandler conn, String sql, Statement h2)
  {
    super(h2, OracleCallableStatement.class);
    this.conn = conn;
    this.sql = sql;
  }

  /** Whether the stand-in runs the text itself: a block that SqlText does not turn into a call, or DDL of PlsqlUnits, Users, Constraints, Directories, Grants or Instance, or a CREATE INDEX with no name, which it refuses. */
  static boolean takes(String sql)
  {
    String head = head(sql);
    return head.matches("(?is)(?:BEGIN|DECLARE)\\b.*") ? head(SqlText.of(sql).sql).matches("(?is)(?:BEGIN|DECLARE)\\b.*")
           : PlsqlUnits.takes(head) || Users.takes(head) || Constraints.takes(head) || Directories.takes(head) || Grants.takes(head) || Instance.takes(head)
             || head.matches(NAMELESS_INDEX);
  }

  /** CREATE INDEX with no name before ON, which H2 takes (naming the index itself) and the server refuses with ORA-00953. */
  private static final String NAMELESS_INDEX = "(?is)CREATE\\s+(?:UNIQUE\\s+|BITMAP\\s+)?INDEX\\s+ON\\b.*";

  /** Runs the text with the binds given (a plain statement's execute(sql) has none). */
  static void run(ConnectionHandler conn, String sql, Map<Integer, Object> in, Map<Integer, Object> out) throws SQLException
  {
    try
    {
      if (head(sql).matches("(?is)(?:BEGIN|DECLARE)\\b.*"))
      {
        new PlsqlBlock(conn, sql, in, out).run();
      }
      else if (Users.takes(head(sql)))
      {
        Users.run(conn, sql);
      }
      else if (Constraints.takes(head(sql)))
      {
        Constraints.alter(conn, sql);
      }
      else if (Directories.takes(head(sql)))
      {
        Directories.run(conn, sql);
      }
      else if (Grants.takes(head(sql)))
      {
        Grants.run(conn, sql);
      }
      else if (head(sql).matches(NAMELESS_INDEX))
      {
        throw new SQLException("ORA-00953: missing or invalid index name", "42000", 953);
      }
      else if (Instance.takes(head(sql)))
      {
        Instance.alter(conn, sql);
      }
      else
      {
        PlsqlUnits.run(conn, sql);
      }
    }
    catch (IndexOutOfBoundsException e)
    {
      // the text ends before the statement does
      throw new SQLException("ORA-00900: invalid SQL statement", "42000", 900, e);
    }
    catch (SQLException e)
    {
      // H2's error of a statement run here, as the server's (Errors), as a plain statement's
      throw (SQLException) Errors.oracle(e);
    }
  }

  /** The text from its first word on (white space and comments skipped). */
  private static String head(String sql)
  {
    int i = 0;
    while (sql != null && i < sql.length())
    {
      if (Character.isWhitespace(sql.charAt(i)))
      {
        i++;
      }
      else if (sql.startsWith("--", i) || sql.startsWith("/*", i))
      {
        int end = sql.startsWith("--", i) ? sql.indexOf('\n', i) : sql.indexOf("*/", i);
        i = end < 0 ? sql.length() : end + (sql.startsWith("--", i) ? 1 : 2);
      }
      else
      {
        return sql.substring(i);
      }
    }
    return "";
  }

  @Override
  public Object invoke(Object self, Method method, Object[] args) throws Throwable
  {
    String name = method.getName();
    int n = args == null ? 0 : args.length;
    Object first = n > 0 ? args[0] : null;
    if (name.equals("registerOutParameter") && first instanceof Integer)
    {
      out.put((Integer) first, null);
    }
    else if (name.startsWith("set") && n >= 2 && first instanceof Integer && !name.equals("setFormOfUse"))
    {
      Object value = name.equals("setNull") ? null : args[1];
      in.put((Integer) first, value instanceof Datum ? ((Datum) value).toJdbc() : value);
    }
    else if (name.endsWith("AtName") && n == 2 && first instanceof String)
    {
      // a named bind: every position the name stands at in the text
      List<String> names = SqlText.of(sql).bindNames;
      String key = ((String) first).replaceFirst("^:", "").toUpperCase(Locale.ROOT);
      for (int i = 0; names != null && i < names.size(); i++)
      {
        if (key.equals(names.get(i)))
        {
          in.put(i + 1, args[1] instanceof Datum ? ((Datum) args[1]).toJdbc() : args[1]);
        }
      }
    }
    else if (name.equals("clearParameters"))
    {
      in.clear();
    }
    else if ((name.equals("execute") || name.equals("executeUpdate")) && n == 0)
    {
      for (Integer i : out.keySet())
      {
        out.put(i, null);
      }
      run(conn, sql, in, out);
      return name.equals("execute") ? (Object) Boolean.FALSE : (Object) 0;
    }
    else if ((name.equals("execute") || name.equals("executeUpdate")) && first instanceof String)
    {
      if (takes((String) first))
      {
        run(conn, (String) first, new HashMap<>(), new HashMap<>());
        return name.equals("execute") ? (Object) Boolean.FALSE : (Object) 0;
      }
      Statement h2 = (Statement) target;
      return name.equals("execute") ? (Object) h2.execute(SqlText.of((String) first).sql)
             : (Object) h2.executeUpdate(SqlText.of((String) first).sql);
    }
    else if (name.startsWith("get") && n == 1 && first instanceof Integer && out.containsKey(first))
    {
      Object value = out.get(first);
      wasNull = value == null;
      return convert(value, method.getReturnType());
    }
    else if (name.equals("wasNull"))
    {
      return wasNull;
    }
    else if (name.equals("getConnection"))
    {
      return conn.connection();
    }
    else if (name.equals("getUpdateCount"))
    {
      return -1;
    }
    else
    {
      return super.invoke(self, method, args);
    }
    return null;
  }

  /** An OUT value as the getter's type. */
  private static Object convert(Object value, Class<?> type) throws SQLException
  {
    if (type == String.class)
    {
      return value == null ? null : value.toString();
    }
    if (type.isPrimitive() && type != boolean.class)
    {
      Number number = value == null ? 0 : value instanceof Number ? (Number) value : new BigDecimal(value.toString());
      return type == int.class ? (Object) number.intValue() : type == long.class ? (Object) number.longValue()
             : type == short.class ? (Object) number.shortValue() : type == byte.class ? (Object) number.byteValue()
             : type == float.class ? (Object) number.floatValue() : (Object) number.doubleValue();
    }
    if (type == boolean.class)
    {
      return value != null && (value instanceof Boolean ? (Boolean) value : !"0".equals(value.toString()));
    }
    if (type == BigDecimal.class && value != null && !(value instanceof BigDecimal))
    {
      return new BigDecimal(value.toString());
    }
    if (Datum.class.isAssignableFrom(type))
    {
      return Datums.of(value);
    }
    return value;
  }
}
