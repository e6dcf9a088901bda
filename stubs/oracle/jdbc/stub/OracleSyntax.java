// Stand-in for the maker's JDBC driver (not used here): Oracle SQL that H2 does not take, written as H2 takes it: named arguments (name => value), (+) outer joins, CONNECT BY of one table, ORA_ROWSCN, ROWID of a view, a number's text in a concatenation (||), an alias named as a date's field (DAY), SELECT USER, SESSIONTIMEZONE and DBTIMEZONE, TIMESTAMP literals with a time zone and TABLESPACE clauses.
package oracle.jdbc.stub;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class OracleSyntax
{
  /** The parameter names of the routines that take named arguments, by qualified upper-case name. */
  private static final Map<String, List<String>> PARAMETERS = new ConcurrentHashMap<>();

  private static final Pattern TRIGGERS = Pattern.compile("(?i)USER|TIMEZONE|TIMESTAMP|TABLESPACE|ORA_ROWSCN|\\(\\s*\\+\\s*\\)|CONNECT\\s+BY|\\|\\||\\b(?:YEAR|MONTH|DAY|HOUR|MINUTE|SECOND)\\b");
  /** The end of a literal that names a time zone: an offset (+05:30) or a region (Europe/Paris, UTC). */
  private static final Pattern ZONE = Pattern.compile("(?s)'.*\\d\\s*(?:[+-]\\d{1,2}:\\d{2}|[A-Za-z]+/[A-Za-z_/+-]+|UTC|GMT)\\s*'");
  /** Words before TABLESPACE that make it a statement of its own or a user's default, not a storage clause. */
  private static final List<String> NOT_A_CLAUSE = Arrays.asList("CREATE", "ALTER", "DROP", "DEFAULT", "TEMPORARY", "UNDO",
    "BIGFILE", "SMALLFILE", "SELECT", ",", ".", "(");
  /** Words that end the WHERE clause of a query block. */
  private static final List<String> AFTER_WHERE = Arrays.asList("GROUP", "ORDER", "HAVING", "UNION", "INTERSECT", "MINUS",
    "EXCEPT", "CONNECT", "START", "FETCH", "FOR", "OFFSET");

  /** H2's text of a view whose rows are those of one table (INFORMATION_SCHEMA.VIEWS): its columns, the table, its alias, its WHERE clause. */
  private static final Pattern ONE_TABLE = Pattern.compile("(?s)SELECT\\s+(?!DISTINCT\\b)(.*?\\S)\\s+FROM\\s+(\"[^\"]+\"\\.\"[^\"]+\")(\\s+\"[^\"]+\")?(\\s+WHERE\\s.*)?");

  /** Words that begin, join or end clauses and expressions, and the words of typed literals: none is a term of an expression. */
  private static final List<String> NOT_TERMS = Arrays.asList("SELECT", "DISTINCT", "UNIQUE", "ALL", "FROM", "WHERE", "AND", "OR",
    "NOT", "CASE", "WHEN", "THEN", "ELSE", "END", "AS", "IN", "IS", "LIKE", "BETWEEN", "ESCAPE", "PRIOR", "EXISTS", "ANY", "SOME",
    "DATE", "TIMESTAMP", "INTERVAL", "TO", "ON", "BY", "SET", "VALUES", "RETURN", "RETURNING", "INTO", "HAVING", "NULL");
  /** The fields of a date, which Oracle also takes as plain names. */
  private static final List<String> DATE_FIELDS = Arrays.asList("YEAR", "MONTH", "DAY", "HOUR", "MINUTE", "SECOND");
  /** The function that makes text of an operand of || (Functions.concatText). */
  private static final String CONCAT_TEXT = "SYS.CONCAT_TEXT";
  /** The characters that may stand before an operand of || (besides the words above) or after one (besides any word). */
  private static final List<String> AROUND_OPERANDS = Arrays.asList("(", ")", ",", "|", "=", "<", ">", "!", ";");

  private OracleSyntax()
  {
  }

  /**
   * Reads which routines take named arguments: those whose comment (COMMENT ON ALIAS in
   * dictionary.sql) lists their parameters in order, e.g. (SQL_ID, SESSION_ID, TYPE).
   */
  static void loadParameters(Connection admin) throws SQLException
  {
    try (Statement s = admin.createStatement();
         ResultSet rs = s.executeQuery("SELECT ROUTINE_SCHEMA, ROUTINE_NAME, REMARKS FROM INFORMATION_SCHEMA.ROUTINES "
           + "WHERE REMARKS LIKE '(%)'"))
    {
      while (rs.next())
      {
        String list = rs.getString(3);
        PARAMETERS.put(rs.getString(1) + "." + rs.getString(2),
                       Arrays.asList(list.substring(1, list.length() - 1).toUpperCase(Locale.ROOT).split("\\s*,\\s*")));
      }
    }
  }

  /** Calls with named arguments become positional calls of the routines that name their parameters; omitted ones are NULL. */
  static String namedArguments(String sql)
  {
    if (sql == null || !sql.contains("=>"))
    {
      return sql;
    }
    List<String> t = tokens(sql);
    for (int i = 0; i < t.size(); i++)
    {
      int p = prev(t, i);
      if (!t.get(i).equals("(") || p < 0 || !isName(t.get(p)))
      {
        continue;
      }
      String key = name(t.get(p));
      for (int dot = prev(t, p); dot >= 0 && t.get(dot).equals(".") && prev(t, dot) >= 0 && isName(t.get(prev(t, dot)));
           dot = prev(t, prev(t, dot)))
      {
        key = name(t.get(prev(t, dot))) + "." + key;
      }
      key = key.startsWith("SYS.") && key.indexOf('.', 4) > 0 ? key.substring(4) : key;
      List<String> params = PARAMETERS.containsKey(key) ? PARAMETERS.get(key) : PARAMETERS.get("SYS." + key);
      int close = closing(t, i);
      if (params == null || close < 0 || !t.subList(i, close).contains("=>"))
      {
        continue;
      }
      // positional arguments first, then named ones, as Oracle takes them
      String[] args = new String[params.size()];
      int count = 0;
      for (List<String> arg : split(t.subList(i + 1, close), ","))
      {
        int arrow = arg.indexOf("=>");
        int at = arrow < 0 ? count : params.indexOf(name(join(arg.subList(0, arrow)).trim()));
        if (at < 0 || at >= args.length || args[at] != null)
        {
          return sql;
        }
        args[at] = join(arg.subList(arrow + 1, arg.size())).trim();
        count = Math.max(count, at + 1);
      }
      StringBuilder call = new StringBuilder();
      for (int a = 0; a < count; a++)
      {
        call.append(a > 0 ? ", " : "").append(args[a] == null ? "NULL" : args[a]);
      }
      t.subList(i + 1, close).clear();
      t.add(i + 1, call.toString());
    }
    return join(t);
  }

  /** The rewrites of the H2 text (after SqlText has put ? for binds and _ROWID_ for ROWID). */
  static String rewrite(String sql)
  {
    if (sql == null || !TRIGGERS.matcher(sql).find())
    {
      return sql;
    }
    List<String> t = tokens(sql);
    for (int i = 0; i < t.size(); i++)
    {
      String w = t.get(i).toUpperCase(Locale.ROOT);
      int p = prev(t, i);
      int n = next(t, i);
      String before = p < 0 ? "" : t.get(p).toUpperCase(Locale.ROOT);
      String after = n < 0 ? "" : t.get(n).toUpperCase(Locale.ROOT);
      boolean selectItem = (before.equals("SELECT") || before.equals(",")) && (after.equals("FROM") || after.equals(",") && !before.equals(","));
      if (w.equals("USER") && selectItem)
      {
        // H2 labels the column CURRENT_USER and gives its (upper-case) user; Oracle labels it USER, the name as created (Users)
        t.set(i, "(SELECT COALESCE(REMARKS, USER_NAME) FROM INFORMATION_SCHEMA.USERS WHERE USER_NAME = USER) \"USER\"");
      }
      else if ((w.equals("SESSIONTIMEZONE") || w.equals("DBTIMEZONE")) && !before.equals(".") && !after.equals("("))
      {
        // H2 has one time zone, the session's
        boolean item = (before.equals("SELECT") || before.equals(",")) && (after.equals("FROM") || after.equals(","));
        t.set(i, "(SELECT SETTING_VALUE FROM INFORMATION_SCHEMA.SETTINGS WHERE SETTING_NAME = 'TIME ZONE')" + (item ? " " + w : ""));
      }
      else if (DATE_FIELDS.contains(w) && p >= 0 && (isTerm(t.get(p)) || before.equals(")")) && !after.equals("TO") && !after.equals("("))
      {
        // an alias after an expression (a field of an interval follows INTERVAL, TO or a literal, or goes on with TO), which
        // H2 would read as a cast of the expression to an interval
        t.set(i, "\"" + w + "\"");
      }
      else if (w.equals("TIMESTAMP") && n >= 0 && ZONE.matcher(t.get(n)).matches())
      {
        t.set(i, "TIMESTAMP WITH TIME ZONE");
      }
      else if (w.equals("TABLESPACE") && !NOT_A_CLAUSE.contains(before) && n >= 0 && isName(t.get(n))
               && t.get(next(t, -1)).toUpperCase(Locale.ROOT).matches("CREATE|ALTER"))
      {
        // the stand-in has one tablespace (DBA_TABLESPACES): every object is stored in it
        t.subList(i, n + 1).clear();
      }
      else if (w.equals("ORA_ROWSCN"))
      {
        // x.ORA_ROWSCN: the row of x
        int head = before.equals(".") && prev(t, p) >= 0 ? prev(t, p) : i;
        String scn = rowScn(t, i, head < i ? t.get(head) + "." : "");
        if (scn != null)
        {
          String b = prev(t, head) < 0 ? "" : t.get(prev(t, head)).toUpperCase(Locale.ROOT);
          boolean item = (b.equals("SELECT") || b.equals(",")) && (after.equals("FROM") || after.equals(","));
          t.subList(head, i).clear();
          i = head;
          t.set(i, scn + (item ? " ORA_ROWSCN" : ""));
        }
      }
    }
    return concatenations(connectBy(outerJoins(join(t))));
  }

  /**
   * ROWID read from a view, which H2 refused (its views have no _ROWID_), prepared as the server answers it: a view whose
   * rows are those of one table (a query of that table without DISTINCT; H2 refuses the table's _ROWID_ beside GROUP BY, an
   * aggregate or UNION) gives the table's row's, the view in FROM becoming its query with that _ROWID_ as "ROWID"; another
   * view gets ORA-01445 (a join) or ORA-01446. Null when the refusal was not of _ROWID_ read from a view.
   */
  static PreparedStatement viewRowid(Connection h2, String sql, SQLException refusal) throws SQLException
  {
    if (refusal.getErrorCode() != 42122 || !refusal.getMessage().contains("_ROWID_"))
    {
      return null;
    }
    List<String> t = tokens(sql);
    for (int i = 0; i < t.size(); i++)
    {
      int at = next(t, i);
      if (!t.get(i).equalsIgnoreCase("FROM") || at < 0 || !isName(t.get(at)))
      {
        continue;
      }
      int dot = next(t, at);
      boolean qualified = dot >= 0 && t.get(dot).equals(".") && next(t, dot) >= 0 && isName(t.get(next(t, dot)));
      int end = qualified ? next(t, dot) : at;
      String definition;
      try (PreparedStatement ps = h2.prepareStatement(
        "SELECT VIEW_DEFINITION FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_SCHEMA = COALESCE(?, SCHEMA()) AND TABLE_NAME = ?"))
      {
        ps.setString(1, qualified ? name(t.get(at)) : null);
        ps.setString(2, name(t.get(end)));
        ResultSet rs = ps.executeQuery();
        definition = rs.next() ? rs.getString(1) : null;
      }
      Matcher m = definition == null ? null : ONE_TABLE.matcher(definition);
      if (m == null)
      {
        continue;
      }
      SQLException other = definition.contains(" JOIN ")
        ? new SQLException("ORA-01445: cannot select ROWID from, or sample, a join view without a key-preserved table", "42000", 1445)
        : new SQLException("ORA-01446: cannot select ROWID from, or sample, a view with DISTINCT, GROUP BY, etc.", "42000", 1446);
      if (!m.matches())
      {
        throw other;
      }
      int n = next(t, end);
      String after = n < 0 ? "" : t.get(n).toUpperCase(Locale.ROOT);
      boolean alias = isName(after) && !after.equals("WHERE") && !AFTER_WHERE.contains(after) && !after.matches("JOIN|INNER|LEFT|RIGHT|FULL|CROSS|NATURAL");
      String view = "(SELECT " + (m.group(3) != null ? m.group(3).trim() : m.group(2)) + "._ROWID_ \"ROWID\", " + m.group(1) + " FROM "
                    + m.group(2) + (m.group(3) != null ? m.group(3) : "") + (m.group(4) != null ? m.group(4) : "") + ")"
                    + (alias ? "" : " \"" + name(t.get(end)) + "\"");
      t.replaceAll(w -> w.equalsIgnoreCase("_ROWID_") ? "\"ROWID\"" : w);
      String as = alias ? t.get(after.equals("AS") ? next(t, n) : n) : t.get(end);
      for (int k = 0; k < at; k++)
      {
        // * and v.* of the select list stand for the view's columns alone
        int p = prev(t, k);
        String before = p < 0 ? "" : t.get(p).toUpperCase(Locale.ROOT);
        boolean ofView = before.equals(".") && name(t.get(prev(t, p))).equals(name(as));
        t.set(k, t.get(k).equals("*") && (before.equals("SELECT") || before.equals(",") || ofView)
                 ? "* EXCEPT (" + (ofView ? t.get(prev(t, p)) + "." : "") + "\"ROWID\")" : t.get(k));
      }
      t.subList(at, end + 1).clear();
      t.add(at, view);
      try
      {
        return h2.prepareStatement(join(t));
      }
      catch (SQLException e)
      {
        throw other;
      }
    }
    return null;
  }

  /**
   * Each operand of || (as H2 reads it: terms joined by + - * /, a term a column, a call, a literal or a parenthesized
   * expression) goes to SYS.CONCAT_TEXT, which makes text of a number as the server does (H2 writes an unconstrained
   * NUMBER's 50 as 5E+1); text literals, and operands in other forms (CASE, typed literals, binds), are left as they are.
   */
  private static String concatenations(String sql)
  {
    List<String> t = tokens(sql);
    Set<List<Integer>> operands = new LinkedHashSet<>();
    for (int i = 0; i + 1 < t.size(); i++)
    {
      if (t.get(i).equals("|") && t.get(i + 1).equals("|"))
      {
        int end = prev(t, i);
        operands.add(Arrays.asList(termsBefore(t, end), end));
        int start = next(t, i + 1);
        operands.add(Arrays.asList(start, termsAfter(t, start)));
        i++;
      }
    }
    for (List<Integer> o : operands)
    {
      if (o.get(0) >= 0 && o.get(1) >= 0 && !(o.get(0).equals(o.get(1)) && t.get(o.get(0)).startsWith("'")))
      {
        t.set(o.get(0), CONCAT_TEXT + "(" + t.get(o.get(0)));
        t.set(o.get(1), t.get(o.get(1)) + ")");
      }
    }
    return join(t);
  }

  /** H2's label of a column whose text concatenates, as it would be without the calls of CONCAT_TEXT. */
  static String withoutConcatText(String label)
  {
    int at = label == null ? -1 : label.indexOf(CONCAT_TEXT + "(");
    if (at < 0)
    {
      return label;
    }
    List<String> t = tokens(label.substring(at + CONCAT_TEXT.length()));
    int close = closing(t, 0);
    if (close < 0)
    {
      return label;
    }
    t.remove(close);
    t.remove(0);
    return withoutConcatText(label.substring(0, at) + join(t));
  }

  /** The first token of the terms joined by + - * / that end at end, or -1. */
  private static int termsBefore(List<String> t, int end)
  {
    for (int e = end; ; )
    {
      int start = termBefore(t, e);
      int p = start < 0 ? -1 : prev(t, start);
      if (p >= 0 && t.get(p).matches("[-+*/]"))
      {
        int q = prev(t, p);
        if (q >= 0 && termBefore(t, q) >= 0)
        {
          e = q;
          continue;
        }
        // a sign
        start = t.get(p).matches("[-+]") ? p : -1;
        p = q;
      }
      return start >= 0 && (p < 0 || AROUND_OPERANDS.contains(t.get(p)) || NOT_TERMS.contains(t.get(p).toUpperCase(Locale.ROOT))) ? start : -1;
    }
  }

  /** The last token of the terms joined by + - * / that begin at start, or -1. */
  private static int termsAfter(List<String> t, int start)
  {
    for (int s = start; ; )
    {
      s = s >= 0 && t.get(s).matches("[-+]") ? next(t, s) : s;
      int end = termAfter(t, s);
      int n = end < 0 ? -1 : next(t, end);
      if (n >= 0 && t.get(n).matches("[-+*/]"))
      {
        s = next(t, n);
        continue;
      }
      return end >= 0 && (n < 0 || AROUND_OPERANDS.contains(t.get(n)) || isName(t.get(n))) ? end : -1;
    }
  }

  /** The first token of the term that ends at end (a literal, a number, a name, a call or a parenthesized expression), or -1. */
  private static int termBefore(List<String> t, int end)
  {
    if (end < 0)
    {
      return -1;
    }
    int start = end;
    if (t.get(end).equals(")"))
    {
      start = opening(t, end);
      int name = start < 0 ? -1 : prev(t, start);
      if (name < 0 || !isTerm(t.get(name)))
      {
        return start;
      }
      start = name;
    }
    else if (!t.get(end).startsWith("'") && !isTerm(t.get(end)))
    {
      return -1;
    }
    // a qualified name, or a number's digits after its point
    while (!t.get(start).startsWith("'") && prev(t, start) >= 0 && t.get(prev(t, start)).equals(".") && prev(t, prev(t, start)) >= 0
           && isTerm(t.get(prev(t, prev(t, start)))))
    {
      start = prev(t, prev(t, start));
    }
    return start;
  }

  /** The last token of the term that begins at start, or -1. */
  private static int termAfter(List<String> t, int start)
  {
    if (start < 0 || t.get(start).equals("("))
    {
      return start < 0 ? -1 : closing(t, start);
    }
    if (t.get(start).startsWith("'"))
    {
      return start;
    }
    if (!isTerm(t.get(start)))
    {
      return -1;
    }
    int end = start;
    while (next(t, end) >= 0 && t.get(next(t, end)).equals(".") && next(t, next(t, end)) >= 0 && isTerm(t.get(next(t, next(t, end)))))
    {
      end = next(t, next(t, end));
    }
    return next(t, end) >= 0 && t.get(next(t, end)).equals("(") ? closing(t, next(t, end)) : end;
  }

  /** A name that is no word of NOT_TERMS, or a number. */
  private static boolean isTerm(String token)
  {
    return isName(token) && !NOT_TERMS.contains(token.toUpperCase(Locale.ROOT)) || Character.isDigit(token.charAt(0));
  }

  private static int opening(List<String> t, int close)
  {
    int depth = 0;
    for (int i = close; i >= 0; i--)
    {
      depth += t.get(i).equals(")") ? 1 : t.get(i).equals("(") ? -1 : 0;
      if (depth == 0)
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * A query block SELECT list FROM table [alias] START WITH condition CONNECT BY [NOCYCLE] PRIOR x = y (the two parts
   * in either order, x and y columns of the table) becomes H2's recursive query over the same rows: LEVEL is a row's
   * depth, and a row whose y was met on its way down is not walked again (so NOCYCLE's loops end there); blocks in
   * another form are left as they are.
   */
  private static String connectBy(String sql)
  {
    List<String> t = tokens(sql);
    int[] depth = new int[t.size() + 1];
    for (int i = 0; i < t.size(); i++)
    {
      depth[i + 1] = depth[i] + (t.get(i).equals("(") ? 1 : t.get(i).equals(")") ? -1 : 0);
    }
    for (int c = 0; c < t.size(); c++)
    {
      if (!t.get(c).equalsIgnoreCase("CONNECT"))
      {
        continue;
      }
      int d = depth[c];
      int select = c;
      while (select >= 0 && !(depth[select] == d && t.get(select).equalsIgnoreCase("SELECT")))
      {
        select--;
      }
      int end = c;
      while (end < t.size() && depth[end + 1] >= d)
      {
        end++;
      }
      List<String> block = t.subList(Math.max(select, 0), end);
      int from = indexAt(block, "FROM");
      int start = indexAt(block, "START");
      int connect = indexAt(block, "CONNECT");
      int table = next(block, from);
      int after = next(block, table);
      String alias = after >= 0 && after < Math.min(start, connect) ? block.get(after) : "";
      int by = next(block, connect);
      int prior = next(block, by);
      prior = prior >= 0 && block.get(prior).equalsIgnoreCase("NOCYCLE") ? next(block, prior) : prior;
      List<String> link = new ArrayList<>();
      for (int i = prior; start >= 0 && i >= 0 && i < (start > connect ? start : block.size()); i = next(block, i))
      {
        link.add(block.get(i).toUpperCase(Locale.ROOT));
      }
      if (select < 0 || from < 0 || start < 0 || connect < 0 || table < 0 || !isName(block.get(table)) || !isName(alias + "a")
          || link.size() != 4 || !link.contains("PRIOR") || !link.get(link.get(0).equals("PRIOR") ? 2 : 1).equals("="))
      {
        continue;
      }
      String x = link.get(0).equals("PRIOR") ? link.get(1) : link.get(3);
      String y = link.get(0).equals("PRIOR") ? link.get(3) : link.get(0);
      String from1 = block.get(table) + " " + alias;
      String cond = join(block.subList(next(block, next(block, start)), start > connect ? block.size() : connect));
      String walk = "WITH RECURSIVE \"H$\"(\"X$\", \"Y$\", \"LEVEL\", \"PATH$\") AS (SELECT " + x + ", " + y + ", 1, ',' || " + y
        + " || ',' FROM " + from1 + " WHERE " + cond + " UNION ALL SELECT \"T$\"." + x + ", \"T$\"." + y + ", \"H$\".\"LEVEL\" + 1, "
        + "\"H$\".\"PATH$\" || \"T$\"." + y + " || ',' FROM " + block.get(table) + " \"T$\", \"H$\" WHERE \"T$\"." + y
        + " = \"H$\".\"X$\" AND \"H$\".\"PATH$\" NOT LIKE '%,' || \"T$\"." + y + " || ',%') " + join(block.subList(0, from))
        + "FROM " + from1 + ", \"H$\" WHERE " + x + " IS NOT DISTINCT FROM \"X$\" AND " + y + " IS NOT DISTINCT FROM \"Y$\" ";
      block.clear();
      block.add(walk);
      return connectBy(join(t));
    }
    return sql;
  }

  /** The index of the word at the block's outer level, or -1. */
  private static int indexAt(List<String> block, String word)
  {
    int depth = 0;
    for (int i = 0; i < block.size(); i++)
    {
      depth += block.get(i).equals("(") ? 1 : block.get(i).equals(")") ? -1 : 0;
      if (depth == 0 && block.get(i).equalsIgnoreCase(word))
      {
        return i;
      }
    }
    return -1;
  }

  /** SYS.ORA_ROWSCN(schema, table, rowid) for the table of the statement or query block that the column is read from. */
  private static String rowScn(List<String> t, int at, String qualifier)
  {
    int first = next(t, -1);
    String verb = first < 0 ? "" : t.get(first).toUpperCase(Locale.ROOT);
    int table = -1;
    if (verb.equals("UPDATE"))
    {
      table = next(t, first);
    }
    else if (verb.equals("DELETE"))
    {
      table = next(t, first);
      table = table >= 0 && t.get(table).equalsIgnoreCase("FROM") ? next(t, table) : table;
    }
    else
    {
      int depth = 0;
      for (int i = at + 1; i < t.size() && depth >= 0 && table < 0; i++)
      {
        depth += t.get(i).equals("(") ? 1 : t.get(i).equals(")") ? -1 : 0;
        table = depth == 0 && t.get(i).equalsIgnoreCase("FROM") ? next(t, i) : -1;
      }
    }
    if (table < 0 || !isName(t.get(table)))
    {
      return null;
    }
    String schema = "NULL";
    String name = t.get(table);
    int dot = next(t, table);
    if (dot >= 0 && t.get(dot).equals(".") && next(t, dot) >= 0 && isName(t.get(next(t, dot))))
    {
      schema = literal(name);
      name = t.get(next(t, dot));
    }
    return "SYS.ORA_ROWSCN(" + schema + ", " + literal(name) + ", " + qualifier + "_ROWID_)";
  }

  /**
   * A query block FROM a x, b y WHERE x.c = y.c (+) AND ... becomes FROM a x LEFT OUTER JOIN b y ON
   * x.c = y.c WHERE ...; blocks in another form are left as they are.
   */
  private static String outerJoins(String sql)
  {
    for (int round = 0; round < 20 && sql.contains("+"); round++)
    {
      List<String> t = tokens(sql);
      int mark = -1;
      for (int i = 0; i < t.size() && mark < 0; i++)
      {
        mark = isMark(t, i) ? i : -1;
      }
      String joined = mark < 0 ? null : outerJoin(t, mark);
      if (joined == null)
      {
        return sql;
      }
      sql = joined;
    }
    return sql;
  }

  private static String outerJoin(List<String> t, int mark)
  {
    int[] depth = new int[t.size() + 1];
    for (int i = 0; i < t.size(); i++)
    {
      depth[i + 1] = depth[i] + (t.get(i).equals("(") ? 1 : t.get(i).equals(")") ? -1 : 0);
    }
    int d = depth[mark];
    int where = mark;
    while (where >= 0 && !(depth[where] == d && t.get(where).equalsIgnoreCase("WHERE")))
    {
      where = depth[where] < d ? -1 : where - 1;
    }
    int from = where;
    while (from >= 0 && !(depth[from] == d && t.get(from).equalsIgnoreCase("FROM")))
    {
      from = depth[from] < d ? -1 : from - 1;
    }
    if (from < 0)
    {
      return null;
    }
    int end = where + 1;
    while (end < t.size() && depth[end] >= d && !(depth[end] == d && (AFTER_WHERE.contains(t.get(end).toUpperCase(Locale.ROOT))
                                                                         || t.get(end).equals(")"))))
    {
      end++;
    }
    List<List<String>> items = split(t.subList(from + 1, where), ",");
    List<String> aliases = new ArrayList<>();
    for (List<String> item : items)
    {
      int last = prev(item, item.size());
      if (last < 0 || !isName(item.get(last)) || item.stream().anyMatch(w -> w.equalsIgnoreCase("JOIN")))
      {
        return null;
      }
      aliases.add(name(item.get(last)));
    }
    List<String> kept = new ArrayList<>();
    List<List<String>> on = new ArrayList<>();
    for (int k = 0; k < items.size(); k++)
    {
      on.add(new ArrayList<>());
    }
    for (List<String> cond : split(t.subList(where + 1, end), "AND"))
    {
      String optional = null;
      List<String> plain = new ArrayList<>(cond);
      for (int i = 0; i < plain.size(); i++)
      {
        if (isMark(plain, i))
        {
          int col = prev(plain, i);
          int dot = col < 0 ? -1 : prev(plain, col);
          String alias = dot > 0 && plain.get(dot).equals(".") ? name(plain.get(prev(plain, dot))) : null;
          if (alias == null || optional != null && !optional.equals(alias))
          {
            return null;
          }
          optional = alias;
          plain.subList(i, next(plain, next(plain, i)) + 1).clear();
        }
      }
      if (optional == null)
      {
        kept.add(join(cond).trim());
      }
      else if (aliases.indexOf(optional) < 0 || split(plain, "OR").size() > 1)
      {
        return null;
      }
      else
      {
        on.get(aliases.indexOf(optional)).add(join(plain).trim());
      }
    }
    StringBuilder joins = new StringBuilder(" ");
    StringBuilder outer = new StringBuilder();
    for (int k = 0; k < items.size(); k++)
    {
      String item = join(items.get(k)).trim();
      if (on.get(k).isEmpty())
      {
        joins.append(joins.length() > 1 ? " CROSS JOIN " : "").append(item);
      }
      else
      {
        outer.append(" LEFT OUTER JOIN ").append(item).append(" ON ").append(String.join(" AND ", on.get(k)));
      }
    }
    String rest = kept.isEmpty() ? " " : " WHERE " + String.join(" AND ", kept) + " ";
    return join(t.subList(0, from + 1)) + joins + outer + rest + join(t.subList(end, t.size()));
  }

  private static boolean isMark(List<String> t, int i)
  {
    int plus = next(t, i);
    int close = plus < 0 ? -1 : next(t, plus);
    return t.get(i).equals("(") && plus >= 0 && t.get(plus).equals("+") && close >= 0 && t.get(close).equals(")");
  }

  /** The text's tokens: blanks and comments, literals, quoted names, words, => and single characters; joined they give the text. */
  static List<String> tokens(String s)
  {
    List<String> t = new ArrayList<>();
    int n = s.length();
    int i = 0;
    while (i < n)
    {
      char c = s.charAt(i);
      int end = i + 1;
      if (Character.isWhitespace(c))
      {
        while (end < n && Character.isWhitespace(s.charAt(end)))
        {
          end++;
        }
      }
      else if (c == '-' && s.startsWith("--", i))
      {
        end = s.indexOf('\n', i) < 0 ? n : s.indexOf('\n', i);
      }
      else if (c == '/' && s.startsWith("/*", i))
      {
        end = s.indexOf("*/", i + 2) < 0 ? n : s.indexOf("*/", i + 2) + 2;
      }
      else if (c == '\'')
      {
        while (end < n && !(s.charAt(end) == '\'' && (end + 1 >= n || s.charAt(end + 1) != '\'')))
        {
          end += s.charAt(end) == '\'' ? 2 : 1;
        }
        end = Math.min(n, end + 1);
      }
      else if (c == '"')
      {
        end = s.indexOf('"', i + 1) < 0 ? n : s.indexOf('"', i + 1) + 1;
      }
      else if (Character.isLetterOrDigit(c) || c == '_')
      {
        while (end < n && (Character.isLetterOrDigit(s.charAt(end)) || "_$#".indexOf(s.charAt(end)) >= 0))
        {
          end++;
        }
      }
      else if (c == '=' && s.startsWith("=>", i))
      {
        end = i + 2;
      }
      t.add(s.substring(i, end));
      i = end;
    }
    return t;
  }

  /** The tokens split at the separator (a word or a character) outside parentheses. */
  private static List<List<String>> split(List<String> t, String separator)
  {
    List<List<String>> parts = new ArrayList<>();
    int depth = 0;
    int start = 0;
    for (int i = 0; i < t.size(); i++)
    {
      depth += t.get(i).equals("(") ? 1 : t.get(i).equals(")") ? -1 : 0;
      if (depth == 0 && t.get(i).equalsIgnoreCase(separator))
      {
        parts.add(new ArrayList<>(t.subList(start, i)));
        start = i + 1;
      }
    }
    parts.add(new ArrayList<>(t.subList(start, t.size())));
    return parts;
  }

  private static int closing(List<String> t, int open)
  {
    int depth = 0;
    for (int i = open; i < t.size(); i++)
    {
      depth += t.get(i).equals("(") ? 1 : t.get(i).equals(")") ? -1 : 0;
      if (depth == 0)
      {
        return i;
      }
    }
    return -1;
  }

  private static boolean significant(String token)
  {
    return !token.isBlank() && !token.startsWith("--") && !token.startsWith("/*");
  }

  private static int next(List<String> t, int i)
  {
    for (int k = i + 1; k < t.size(); k++)
    {
      if (significant(t.get(k)))
      {
        return k;
      }
    }
    return -1;
  }

  private static int prev(List<String> t, int i)
  {
    for (int k = i - 1; k >= 0; k--)
    {
      if (significant(t.get(k)))
      {
        return k;
      }
    }
    return -1;
  }

  private static boolean isName(String token)
  {
    return token.startsWith("\"") || !token.isEmpty() && Character.isLetter(token.charAt(0));
  }

  /** A name as the dictionary keeps it: quoted as written, else in upper case. */
  private static String name(String token)
  {
    return token.startsWith("\"") ? token.substring(1, token.length() - 1) : token.toUpperCase(Locale.ROOT);
  }

  private static String literal(String nameToken)
  {
    return "'" + name(nameToken).replace("'", "''") + "'";
  }

  private static String join(List<String> t)
  {
    return String.join("", t);
  }
}
