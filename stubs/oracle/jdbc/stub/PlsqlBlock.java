// Stand-in for the maker's database (not used here): runs an anonymous block (BEGIN ... END; or DECLARE BEGIN ... END;) whose statements are SQL statements (INSERT, UPDATE, DELETE, MERGE with RETURNING ... INTO :bind; COMMIT, ROLLBACK, SAVEPOINT, LOCK), EXECUTE IMMEDIATE of a literal, NULL, or calls of the packages in PlsqlPackages (a function's value into a bind), statement by statement with its binds. A call of an APEX package that the stand-in does not have is the server's PLS-00201; any other PL/SQL is refused with an ORA-06550 error naming its line and column.
package oracle.jdbc.stub;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.jdbc.stub.PlsqlText.Token;

final class PlsqlBlock
{
  private static final Set<String> SQL = Set.of("INSERT", "UPDATE", "DELETE", "MERGE", "COMMIT", "ROLLBACK", "SAVEPOINT", "LOCK");

  /** An argument of a call: its name when it is passed by name (name => value), its tokens. */
  static final class Arg
  {
    final String name;
    final int from;
    final int to;

    Arg(String name, int from, int to)
    {
      this.name = name;
      this.from = from;
      this.to = to;
    }
  }

  final ConnectionHandler conn;
  final String text;
  private final List<Token> t;
  /** The bind position (1-based) of each bind token, by token index. */
  private final Map<Integer, Integer> binds = new HashMap<>();
  private final Map<Integer, Object> in;
  private final Map<Integer, Object> out;

  /** in: the values bound by position; out: the values of OUT binds, filled by the run. */
  PlsqlBlock(ConnectionHandler conn, String text, Map<Integer, Object> in, Map<Integer, Object> out)
  {
    this.conn = conn;
    this.text = text;
    this.t = PlsqlText.tokens(text);
    this.in = in;
    this.out = out;
    for (int i = 0; i < t.size(); i++)
    {
      if (t.get(i).kind == PlsqlText.BIND)
      {
        binds.put(i, binds.size() + 1);
      }
    }
  }

  /**
   * Checks the whole block first (what it cannot run is refused before anything runs), then runs its
   * statements; a failing statement undoes what the block did, as a failing call does.
   */
  void run() throws SQLException
  {
    List<int[]> statements = new ArrayList<>();
    int i = t.get(0).is("DECLARE") ? 1 : 0;
    if (i >= t.size() || !t.get(i).is("BEGIN"))
    {
      // a declaration section
      throw PlsqlText.refused(text, i < t.size() ? t.get(i) : null);
    }
    for (i++; i < t.size() && !t.get(i).is("END"); )
    {
      int end = i;
      for (int depth = 0; end < t.size() && !(depth == 0 && t.get(end).is(";")); end++)
      {
        depth += t.get(end).is("(") ? 1 : t.get(end).is(")") ? -1 : 0;
      }
      if (end >= t.size())
      {
        throw PlsqlText.refused(text, t.get(i));
      }
      statement(i, end, false);
      statements.add(new int[] { i, end });
      i = end + 1;
    }
    int j = i + 1;
    j += j < t.size() && t.get(j).kind == PlsqlText.WORD ? 1 : 0;
    if (i >= t.size() || j >= t.size() || !t.get(j).is(";") || j + 1 < t.size() && !t.get(j + 1).is("/"))
    {
      throw PlsqlText.refused(text, i >= t.size() ? null : j + 1 < t.size() ? t.get(j + 1) : t.get(Math.min(j, t.size() - 1)));
    }
    Connection h2 = conn.h2();
    boolean autoCommit = h2.getAutoCommit();
    h2.setAutoCommit(false);
    Savepoint start = autoCommit ? null : h2.setSavepoint();
    try
    {
      for (int[] st : statements)
      {
        statement(st[0], st[1], true);
      }
      if (autoCommit)
      {
        h2.commit();
      }
    }
    catch (SQLException | RuntimeException e)
    {
      try
      {
        if (start == null)
        {
          h2.rollback();
        }
        else
        {
          h2.rollback(start);
        }
      }
      catch (SQLException gone)
      {
        // the block committed or rolled back itself
      }
      if (e instanceof SQLException)
      {
        // H2's error as the server's, as a statement's is (the block's own statement handler does not map it)
        throw (SQLException) Errors.oracle(e);
      }
      throw e;
    }
    finally
    {
      h2.setAutoCommit(autoCommit);
    }
  }

  /** The statement of tokens from to to (the ';'): run, or only checked. */
  private void statement(int from, int to, boolean run) throws SQLException
  {
    Token first = t.get(from);
    if (first.is("NULL") && to == from + 1)
    {
      return;
    }
    if (SQL.contains(first.up()))
    {
      sql(from, to, run);
      return;
    }
    if (first.is("EXECUTE") && to == from + 3 && t.get(from + 1).is("IMMEDIATE") && t.get(from + 2).kind == PlsqlText.STRING)
    {
      // dynamic SQL given as a literal runs as the session runs that text
      if (run)
      {
        try (Statement s = conn.connection().createStatement())
        {
          s.execute(PlsqlText.literal(t.get(from + 2).text));
        }
      }
      return;
    }
    // a function's value into a bind: :x := package.function(arguments);
    Arg target = first.kind == PlsqlText.BIND && t.get(from + 1).is(":=") ? new Arg(null, from, from + 1) : null;
    int i = target == null ? from : from + 2;
    List<String> name = new ArrayList<>();
    for (boolean more = true; more && i < to && (t.get(i).kind == PlsqlText.WORD || t.get(i).kind == PlsqlText.QUOTED); )
    {
      name.add(t.get(i).name());
      more = i + 1 < to && t.get(i + 1).is(".");
      i += more ? 2 : 1;
    }
    List<Arg> args = new ArrayList<>();
    if (i < to && t.get(i).is("(") && PlsqlText.afterParens(t, i) == to)
    {
      for (int a = i + 1; a < to - 1; )
      {
        int b = a;
        for (int depth = 0; b < to - 1 && !(depth == 0 && t.get(b).is(",")); b++)
        {
          depth += t.get(b).is("(") ? 1 : t.get(b).is(")") ? -1 : 0;
        }
        boolean named = b > a + 1 && t.get(a + 1).is("=>");
        args.add(new Arg(named ? t.get(a).name() : null, named ? a + 2 : a, b));
        a = b + 1;
      }
      i = to;
    }
    if (name.size() == 3 && name.get(0).equals("SYS"))
    {
      name.remove(0);
    }
    if (i != to || name.size() != 2 || !PlsqlPackages.call(this, name.get(0), name.get(1), args, target, run))
    {
      throw i == to && name.size() == 2 && PlsqlPackages.platform(name.get(0))
            ? undeclared(name.get(0) + "." + name.get(1), t.get(target == null ? from : from + 2)) : PlsqlText.refused(text, first);
    }
  }

  /** The server's error for a call of a package that the database does not have. */
  private SQLException undeclared(String identifier, Token at)
  {
    int[] lc = PlsqlText.lineColumn(text, at.start);
    String where = "ORA-06550: line " + lc[0] + ", column " + lc[1] + ":\n";
    return new SQLException(where + "PLS-00201: identifier '" + identifier + "' must be declared\n" + where + "PL/SQL: Statement ignored",
                            "65000", 6550);
  }

  /** The error of a call whose arguments do not fit the subprogram. */
  SQLException wrongArguments(String subprogram, Arg at)
  {
    int[] lc = PlsqlText.lineColumn(text, at == null ? 0 : t.get(at.from).start);
    return new SQLException("ORA-06550: line " + lc[0] + ", column " + lc[1] + ":\nPLS-00306: wrong number or types of arguments "
      + "in call to '" + subprogram + "'", "65000", 6550);
  }

  /** The value of an IN argument: a bind's value, else the expression as H2 evaluates it. */
  Object value(Arg a) throws SQLException
  {
    if (a == null)
    {
      return null;
    }
    if (a.to == a.from + 1 && binds.containsKey(a.from))
    {
      return bound(binds.get(a.from));
    }
    try (PreparedStatement ps = conn.h2().prepareStatement(SqlText.of("SELECT " + slice(a.from, a.to) + " FROM DUAL").sql))
    {
      bind(ps, a.from, a.to, 1);
      try (ResultSet rs = ps.executeQuery())
      {
        rs.next();
        return rs.getObject(1);
      }
    }
  }

  String string(Arg a) throws SQLException
  {
    Object v = value(a);
    return v == null ? null : v.toString();
  }

  /** Sets the OUT argument, which must be a bind. */
  void set(Arg a, Object value) throws SQLException
  {
    if (a.to != a.from + 1 || !binds.containsKey(a.from))
    {
      int[] lc = PlsqlText.lineColumn(text, t.get(a.from).start);
      throw new SQLException("ORA-06550: line " + lc[0] + ", column " + lc[1] + ":\nPLS-00363: expression '"
        + slice(a.from, a.to) + "' cannot be used as an assignment target", "65000", 6550);
    }
    out.put(binds.get(a.from), value);
  }

  private Object bound(int position) throws SQLException
  {
    if (!in.containsKey(position) && !out.containsKey(position))
    {
      throw new SQLException("ORA-01008: not all variables bound", "72000", 1008);
    }
    return in.get(position);
  }

  private String slice(int from, int to)
  {
    return text.substring(t.get(from).start, t.get(to - 1).end);
  }

  /** Binds the values of the bind tokens from from to to, in order, from the statement's position first on. */
  private int bind(PreparedStatement ps, int from, int to, int first) throws SQLException
  {
    int p = first;
    for (int i = from; i < to; i++)
    {
      if (binds.containsKey(i))
      {
        ps.setObject(p++, bound(binds.get(i)));
      }
    }
    return p;
  }

  /** A SQL statement (run, or only checked); INSERT, UPDATE and DELETE may return columns and ROWID INTO binds. */
  private void sql(int from, int to, boolean run) throws SQLException
  {
    int returning = from;
    for (int depth = 0; returning < to && !(depth == 0 && (t.get(returning).is("RETURNING") || t.get(returning).is("RETURN"))); returning++)
    {
      depth += t.get(returning).is("(") ? 1 : t.get(returning).is(")") ? -1 : 0;
    }
    int into = returning;
    while (into < to && !t.get(into).is("INTO"))
    {
      into++;
    }
    if (returning < to && (into == to || t.get(from).is("MERGE")))
    {
      throw PlsqlText.refused(text, t.get(returning));
    }
    for (int i = returning + 1, target = into + 1; i < into; i += 2, target += 2)
    {
      Token expr = t.get(i);
      if (target >= to || i + 1 < into && !t.get(i + 1).is(",") || expr.kind != PlsqlText.WORD && expr.kind != PlsqlText.QUOTED)
      {
        throw PlsqlText.refused(text, expr);
      }
    }
    String dml = SqlText.of(slice(from, returning)).sql;
    if (!run)
    {
      return;
    }
    if (returning == to)
    {
      try (PreparedStatement ps = conn.h2().prepareStatement(dml))
      {
        bind(ps, from, to, 1);
        ps.executeUpdate();
      }
      return;
    }
    Map<String, Object> row = new LinkedHashMap<>();
    Map<String, Boolean> comparable = new HashMap<>();
    try (PreparedStatement ps = conn.h2().prepareStatement("SELECT * FROM " + (t.get(from).is("DELETE") ? "OLD" : "FINAL")
                                                            + " TABLE (" + dml + ")"))
    {
      bind(ps, from, returning, 1);
      try (ResultSet rs = ps.executeQuery())
      {
        ResultSetMetaData md = rs.getMetaData();
        for (boolean first = true; rs.next(); first = false)
        {
          if (!first)
          {
            throw new SQLException("ORA-01422: exact fetch returns more than requested number of rows", "21000", 1422);
          }
          for (int c = 1; c <= md.getColumnCount(); c++)
          {
            row.put(md.getColumnName(c), rs.getObject(c));
            int type = md.getColumnType(c);
            comparable.put(md.getColumnName(c), type != Types.BLOB && type != Types.CLOB && type != Types.NCLOB);
          }
        }
      }
    }
    for (int i = returning + 1, target = into + 1; i < into; i += 2, target += 2)
    {
      Token expr = t.get(i);
      Object value = row.isEmpty() ? null : expr.is("ROWID") ? rowid(from, row, comparable) : row.get(expr.name());
      set(new Arg(null, target, target + 1), value);
    }
  }

  /** The ROWID of the row just inserted or updated: the newest row of the table that holds the row's values. */
  private String rowid(int from, Map<String, Object> row, Map<String, Boolean> comparable) throws SQLException
  {
    int i = from + (t.get(from).is("INSERT") ? 2 : 1);
    StringBuilder table = new StringBuilder(t.get(i).text);
    for (i++; t.get(i).is("."); i += 2)
    {
      table.append('.').append(t.get(i + 1).text);
    }
    StringBuilder sql = new StringBuilder("SELECT MAX(_ROWID_) FROM ").append(table).append(" WHERE 1 = 1");
    List<Object> values = new ArrayList<>();
    for (Map.Entry<String, Object> c : row.entrySet())
    {
      if (comparable.get(c.getKey()))
      {
        sql.append(" AND ").append(H2Bridge.quote(c.getKey())).append(" IS NOT DISTINCT FROM ?");
        values.add(c.getValue());
      }
    }
    try (PreparedStatement ps = conn.h2().prepareStatement(sql.toString()))
    {
      for (int v = 0; v < values.size(); v++)
      {
        ps.setObject(v + 1, values.get(v));
      }
      try (ResultSet rs = ps.executeQuery())
      {
        return rs.next() ? rs.getString(1) : null;
      }
    }
  }
}
