/*
 * Rewrites the FROM and WHERE clauses of the first top-level SELECT in a SQL text, switching its
 * joins from ANSI syntax to comma lists with (+) markers, or back. The constructor tokenizes once
 * and records each token's parenthesis depth, and every later scan compares depths so that
 * subqueries and function arguments are stepped over. toggle finds the clauses, splits the WHERE
 * into AND-ed conditions and hands the token ranges to toOracle or toAnsi, which rebuild only the
 * FROM and WHERE text. Text before FROM and after those clauses is copied unchanged, and any case
 * a rewriter cannot express yields null rather than a partial result.
 */
package oracle.dbtools.raptor.controls.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;

/**
 * Rewrites the joins of a query's main block between the ANSI form (FROM a JOIN b ON ...) and the
 * Oracle form (FROM a, b WHERE ..., with (+) for outer joins). Queries it cannot rewrite without
 * changing their meaning (set operators, FULL or NATURAL joins, OR in outer join conditions...)
 * are left alone.
 */
final class JoinToggler
{
  /**
   * Words (and the semicolon) that end a FROM or WHERE clause when met at depth 0.
   */
  private static final Set<String> CLAUSE_ENDS = new HashSet<String>(Arrays.asList(
    "WHERE", "GROUP", "HAVING", "ORDER", "CONNECT", "START", "FETCH", "OFFSET", "FOR", "MODEL", "WINDOW", ";"));
  /**
   * A top-level set operator after the SELECT makes toggle return null.
   */
  private static final Set<String> SET_OPERATORS = new HashSet<String>(Arrays.asList(
    "UNION", "INTERSECT", "MINUS", "EXCEPT"));
  /**
   * Words that may make up a join operator; in the FROM clause they also end a table reference and
   * an ON condition.
   */
  private static final Set<String> JOIN_WORDS = new HashSet<String>(Arrays.asList(
    "INNER", "LEFT", "RIGHT", "FULL", "CROSS", "NATURAL", "JOIN", "OUTER"));

  private final String _sql;
  private final List<LexerToken> _tokens;
  /**
   * Parenthesis depth per token, plus one entry for the depth after the last token; a "(" and its
   * matching ")" carry the depth outside them, so only the tokens between them are one deeper.
   */
  private final int[] _depth;

  JoinToggler(String sql)
  {
    _sql = sql;
    _tokens = LexerToken.parse(sql);
    _depth = new int[_tokens.size() + 1];
    int depth = 0;
    for (int i = 0; i < _tokens.size(); i++)
    {
      String c = _tokens.get(i).content;
      if (")".equals(c))
      {
        // Decrementing before storing gives a ")" the same depth as its "(". Example: "f ( x )"
        // gets depths 0, 0, 1, 0.
        depth--;
      }
      _depth[i] = depth;
      if ("(".equals(c))
      {
        depth++;
      }
    }
    _depth[_tokens.size()] = depth;
  }

  /**
   * @param oracleForm whether the Oracle form may be written (it is Oracle's own syntax)
   * @return the query with its joins in the other form, or null when there is nothing to rewrite
   *         or it cannot be rewritten
   */
  String toggle(boolean oracleForm)
  {
    int select = find(0, "SELECT");
    if (select < 0)
    {
      return null;
    }
    // Every depth-0 token from the SELECT onward is checked, so UNION, INTERSECT, MINUS or EXCEPT
    // anywhere after it stops the rewrite.
    for (int i = select; i < _tokens.size(); i++)
    {
      if (_depth[i] == 0 && SET_OPERATORS.contains(word(i)))
      {
        return null;
      }
    }
    int from = find(select + 1, "FROM");
    if (from < 0)
    {
      return null;
    }
    // fromEnd is the first top-level clause keyword after FROM, or the token count. When that
    // keyword is WHERE, its clause is taken as well, and whereEnd marks the first token kept
    // verbatim in the suffix.
    int fromEnd = clauseEnd(from + 1);
    int whereEnd = fromEnd;
    int where = -1;
    if (fromEnd < _tokens.size() && "WHERE".equals(word(fromEnd)))
    {
      where = fromEnd;
      whereEnd = clauseEnd(where + 1);
    }
    // A depth-0 JOIN anywhere in the FROM clause means ANSI form, which goes to toOracle;
    // otherwise the query goes to toAnsi.
    boolean ansi = false;
    for (int i = from + 1; i < fromEnd; i++)
    {
      if (_depth[i] == 0 && "JOIN".equals(word(i)))
      {
        ansi = true;
      }
    }
    // oracleForm only gates the ANSI-to-Oracle direction; queries in Oracle form are converted to
    // ANSI whatever its value.
    if (ansi && !oracleForm)
    {
      return null;
    }
    String prefix = _sql.substring(0, _tokens.get(from).begin);
    String suffix = whereEnd < _tokens.size() ? _sql.substring(_tokens.get(whereEnd).begin) : "";
    // Without a WHERE there are no filters: toAnsi then returns null, while toOracle writes only
    // the join predicates.
    List<int[]> filters = where < 0 ? new ArrayList<int[]>() : splitAnd(where + 1, whereEnd);
    String rewritten = ansi ? toOracle(from + 1, fromEnd, filters, where, whereEnd) :
      toAnsi(from + 1, fromEnd, filters, where, whereEnd);
    if (rewritten == null)
    {
      return null;
    }
    // The rebuilt clauses end without whitespace, so a newline separates them from a following
    // clause such as ORDER BY, but not from a closing semicolon.
    if (suffix.length() > 0 && !suffix.startsWith(";"))
    {
      rewritten += "\n";
    }
    return prefix + rewritten + suffix;
  }

  // --- ANSI to Oracle ---

  private String toOracle(int start, int end, List<int[]> filters, int where, int whereEnd)
  {
    // Walks the FROM tokens one reference at a time, keeping each reference's text and alias and
    // turning every ON or USING into WHERE predicates. Example: "a JOIN b ON a.id = b.id" gives
    // refs a and b and the predicate "a.id = b.id".
    List<String> refs = new ArrayList<String>();
    List<String> predicates = new ArrayList<String>();
    List<String> aliases = new ArrayList<String>();
    int i = start;
    int refEnd = refEnd(i, end);
    refs.add(text(i, refEnd));
    aliases.add(alias(i, refEnd));
    i = refEnd;
    while (i < end)
    {
      if (",".equals(word(i)))
      {
        i++;
        refEnd = refEnd(i, end);
        refs.add(text(i, refEnd));
        aliases.add(alias(i, refEnd));
        i = refEnd;
        continue;
      }
      Set<String> kind = new HashSet<String>();
      // Every token between the previous reference and JOIN must be a join word; any other token
      // returns null.
      while (i < end && !"JOIN".equals(word(i)))
      {
        if (!JOIN_WORDS.contains(word(i)))
        {
          return null;
        }
        kind.add(word(i));
        i++;
      }
      i++;
      if (kind.contains("FULL") || kind.contains("NATURAL"))
      {
        return null;
      }
      refEnd = refEnd(i, end);
      String alias = alias(i, refEnd);
      // This is the alias of the reference just before this join; USING columns on the left side
      // are qualified with it.
      String leftAlias = aliases.get(aliases.size() - 1);
      refs.add(text(i, refEnd));
      aliases.add(alias);
      i = refEnd;
      List<String> conditions = new ArrayList<String>();
      if (i < end && "ON".equals(word(i)))
      {
        int condEnd = i + 1;
        // The ON condition runs to the next top-level join word or comma, so it does not take in
        // the conditions of later joins.
        while (condEnd < end && !(_depth[condEnd] == 0 && (JOIN_WORDS.contains(word(condEnd)) || ",".equals(word(condEnd)))))
        {
          condEnd++;
        }
        for (int[] p : splitAnd(i + 1, condEnd))
        {
          // Each AND-ed part is marked separately, and a part that cannot be marked aborts the
          // whole rewrite.
          String marked = markOuter(p[0], p[1], alias, kind.contains("LEFT"), kind.contains("RIGHT"));
          if (marked == null)
          {
            return null;
          }
          conditions.add(marked);
        }
        i = condEnd;
      }
      else if (i < end && "USING".equals(word(i)))
      {
        // Skips USING and its opening parenthesis, then finds the matching depth-0 ")".
        int close = i + 2;
        while (close < end && !(")".equals(word(close)) && _depth[close] == 0))
        {
          close++;
        }
        for (int c = i + 2; c < close; c++)
        {
          if (!",".equals(word(c)))
          {
            String column = _tokens.get(c).content;
            // After the rewrite, both tables expose this column. An unqualified use of it outside
            // this USING list, or a * select list, would then no longer mean the same, so such
            // queries are left alone.
            if (usedElsewhere(column, i, close + 1))
            {
              return null;
            }
            String left = leftAlias + "." + column;
            String right = alias + "." + column;
            // For "a LEFT JOIN b USING (id)" this writes "a.id = b.id(+)"; RIGHT moves the marker
            // to a.id.
            if (kind.contains("LEFT"))
            {
              right += "(+)";
            }
            else if (kind.contains("RIGHT"))
            {
              left += "(+)";
            }
            conditions.add(left + " = " + right);
          }
        }
        i = close + 1;
      }
      predicates.addAll(conditions);
    }
    StringBuilder sb = new StringBuilder("FROM ");
    sb.append(String.join(",\n     ", refs));
    List<String> all = new ArrayList<String>(predicates);
    for (int[] f : filters)
    {
      all.add(text(f[0], f[1]));
    }
    // With a top-level OR in the WHERE, appending its AND-split parts would change the grouping:
    // "x = 1 OR y = 2" would become "p AND x = 1 OR y = 2". The whole condition is therefore added
    // in parentheses instead.
    if (where >= 0 && hasTopLevelOr(where + 1, whereEnd) && !predicates.isEmpty())
    {
      all = new ArrayList<String>(predicates);
      all.add("(" + text(where + 1, whereEnd) + ")");
    }
    if (!all.isEmpty())
    {
      sb.append("\nWHERE ").append(String.join("\n  AND ", all));
    }
    return sb.toString();
  }

  /**
   * The condition's text with (+) after the columns of the optional table: those of alias for a
   * left join, those of the other tables for a right join. Null when that cannot be done.
   */
  private String markOuter(int start, int end, String alias, boolean left, boolean right)
  {
    if (!left && !right)
    {
      return text(start, end);
    }
    // A (+) marker is not combined with a top-level OR, so null leaves the query alone.
    if (hasTopLevelOr(start, end))
    {
      return null;
    }
    boolean anyMarked = false;
    StringBuilder sb = new StringBuilder();
    // Source text is copied from the end of the previous token through each token, which keeps the
    // original spacing.
    int prev = _tokens.get(start).begin;
    for (int i = start; i < end; i++)
    {
      LexerToken t = _tokens.get(i);
      sb.append(_sql, prev, t.end);
      prev = t.end;
      // This matches a qualified name q.c whose q does not itself follow a dot; q decides the
      // side. Example: in a LEFT JOIN of d, "e.dept = d.id" becomes "e.dept = d.id(+)"; in a RIGHT
      // JOIN it becomes "e.dept(+) = d.id".
      if (i + 2 < end && isName(i) && ".".equals(word(i + 1)) && isName(i + 2) && (i == start || !".".equals(word(i - 1))))
      {
        boolean ofAlias = sameName(t.content, alias);
        sb.append(_sql, prev, _tokens.get(i + 2).end);
        prev = _tokens.get(i + 2).end;
        if ((left && ofAlias) || (right && !ofAlias))
        {
          sb.append("(+)");
          anyMarked = true;
        }
        i += 2;
      }
    }
    // The result is null when no column got a marker.
    return anyMarked ? sb.toString() : null;
  }

  /** Whether the column is named outside the given range, or all columns are selected. */
  private boolean usedElsewhere(String column, int start, int end)
  {
    // Scans the whole token list and skips only the USING clause itself. A use is an unqualified
    // name matching the column by sameName, or a * right after SELECT, DISTINCT or a comma.
    for (int i = 0; i < _tokens.size(); i++)
    {
      if (i >= start && i < end)
      {
        continue;
      }
      if (isName(i) && sameName(_tokens.get(i).content, column) && !".".equals(word(i - 1)))
      {
        return true;
      }
      if ("*".equals(word(i)) && ("SELECT".equals(word(i - 1)) || "DISTINCT".equals(word(i - 1)) || ",".equals(word(i - 1))))
      {
        return true;
      }
    }
    return false;
  }

  // --- Oracle to ANSI ---

  private String toAnsi(int start, int end, List<int[]> filters, int where, int whereEnd)
  {
    // Needs at least two comma-separated references, a WHERE, and no top-level OR in that WHERE;
    // otherwise there is nothing to split into join conditions.
    List<int[]> items = splitComma(start, end);
    if (items.size() < 2 || where < 0 || hasTopLevelOr(where + 1, whereEnd))
    {
      return null;
    }
    List<String> aliases = new ArrayList<String>();
    for (int[] item : items)
    {
      aliases.add(alias(item[0], item[1]));
    }
    int n = filters.size();
    List<Set<Integer>> refsOf = new ArrayList<Set<Integer>>();
    List<Set<Integer>> outerOf = new ArrayList<Set<Integer>>();
    boolean anyJoin = false;
    for (int[] f : filters)
    {
      // For each filter, refs collects the FROM items whose aliases qualify its columns, in order
      // of appearance, and outer collects those whose column is followed by (+).
      Set<Integer> refs = new LinkedHashSet<Integer>();
      Set<Integer> outer = new HashSet<Integer>();
      for (int i = f[0]; i + 2 < f[1]; i++)
      {
        if (isName(i) && ".".equals(word(i + 1)) && isName(i + 2) && (i == f[0] || !".".equals(word(i - 1))))
        {
          int item = indexOf(aliases, _tokens.get(i).content);
          if (item >= 0)
          {
            refs.add(item);
            if (i + 5 < f[1] && "(".equals(word(i + 3)) && "+".equals(word(i + 4)) && ")".equals(word(i + 5)))
            {
              outer.add(item);
            }
          }
          i += 2;
        }
      }
      refsOf.add(refs);
      outerOf.add(outer);
      // Only a filter naming exactly two tables can act as a join condition; without one, the
      // query is left as it is.
      anyJoin |= refs.size() == 2;
    }
    if (!anyJoin)
    {
      return null;
    }
    // Tables are joined in FROM order starting from the first; used marks the filters already
    // placed in an ON clause.
    boolean[] used = new boolean[n];
    Set<Integer> joined = new HashSet<Integer>();
    joined.add(0);
    StringBuilder sb = new StringBuilder("FROM ").append(text(items.get(0)[0], items.get(0)[1]));
    for (int k = 1; k < items.size(); k++)
    {
      List<String> on = new ArrayList<String>();
      boolean leftOuter = false;
      boolean rightOuter = false;
      for (int p = 0; p < n; p++)
      {
        Set<Integer> refs = refsOf.get(p);
        // A two-table filter goes into the ON of the later of its two tables, because the other
        // one is already joined by then. Example: in "FROM emp e, dept d WHERE e.deptno =
        // d.deptno(+) AND e.sal > 0", the first filter goes to dept.
        if (!used[p] && refs.size() == 2 && refs.contains(k) && joined.containsAll(without(refs, k)))
        {
          used[p] = true;
          on.add(textWithoutOuter(filters.get(p)[0], filters.get(p)[1]));
          // A (+) on the table being added makes it the optional side of a LEFT OUTER JOIN; a (+)
          // on an already joined table makes a RIGHT OUTER JOIN.
          leftOuter |= outerOf.get(p).contains(k);
          rightOuter |= !outerOf.get(p).isEmpty() && !outerOf.get(p).contains(k);
        }
      }
      // Conflicting markers return null. So does a right join once more than one table is joined,
      // because it would make every earlier table optional and not just the marked one.
      if ((leftOuter && rightOuter) || (rightOuter && joined.size() > 1))
      {
        return null;
      }
      for (int p = 0; p < n && (leftOuter || rightOuter); p++)
      {
        // A filter on the optional table belongs to the join condition, not to WHERE.
        Set<Integer> refs = refsOf.get(p);
        if (!used[p] && refs.size() == 1 && outerOf.get(p).equals(refs))
        {
          int table = refs.iterator().next();
          // A single-table filter marked (+) joins the ON only when its table is the optional
          // side: the new table for a left join, or an earlier one for a right join.
          if ((leftOuter && table == k) || (rightOuter && table != k && joined.contains(table)))
          {
            used[p] = true;
            on.add(textWithoutOuter(filters.get(p)[0], filters.get(p)[1]));
          }
        }
      }
      String ref = text(items.get(k)[0], items.get(k)[1]);
      if (on.isEmpty())
      {
        sb.append("\n  CROSS JOIN ").append(ref);
      }
      else
      {
        // Continuing the example, this writes "LEFT OUTER JOIN dept d ON e.deptno = d.deptno", and
        // e.sal > 0 stays in WHERE.
        sb.append(leftOuter ? "\n  LEFT OUTER JOIN " : rightOuter ? "\n  RIGHT OUTER JOIN " : "\n  JOIN ").append(ref);
        sb.append(" ON ").append(String.join("\n     AND ", on));
      }
      joined.add(k);
    }
    List<String> rest = new ArrayList<String>();
    for (int p = 0; p < n; p++)
    {
      if (!used[p])
      {
        // A leftover filter that still carries (+) has no place in ANSI form, so the rewrite is
        // abandoned.
        if (!outerOf.get(p).isEmpty())
        {
          return null;
        }
        rest.add(text(filters.get(p)[0], filters.get(p)[1]));
      }
    }
    if (!rest.isEmpty())
    {
      sb.append("\nWHERE ").append(String.join("\n  AND ", rest));
    }
    return sb.toString();
  }

  private static Set<Integer> without(Set<Integer> set, int k)
  {
    Set<Integer> copy = new HashSet<Integer>(set);
    copy.remove(k);
    return copy;
  }

  /**
   * Drops every "(" "+" ")" token triple and trims the result, so "e.deptno = d.deptno(+)" gives
   * "e.deptno = d.deptno".
   */
  private String textWithoutOuter(int start, int end)
  {
    StringBuilder sb = new StringBuilder();
    int prev = _tokens.get(start).begin;
    for (int i = start; i < end; i++)
    {
      if (i + 2 < end && "(".equals(word(i)) && "+".equals(word(i + 1)) && ")".equals(word(i + 2)))
      {
        sb.append(_sql, prev, _tokens.get(i).begin);
        prev = _tokens.get(i + 2).end;
        i += 2;
        continue;
      }
      sb.append(_sql, prev, _tokens.get(i).end);
      prev = _tokens.get(i).end;
    }
    return sb.toString().trim();
  }

  // --- tokens ---

  private String word(int i)
  {
    // Out-of-range indexes give the empty string, so callers may look at i - 1 or i + 1 without
    // checks.
    if (i < 0 || i >= _tokens.size())
    {
      return "";
    }
    LexerToken t = _tokens.get(i);
    // Identifiers are upper-cased with the root locale so keyword tests ignore case; every other
    // token keeps its text.
    return t.type == Token.IDENTIFIER ? t.content.toUpperCase(Locale.ROOT) : t.content;
  }

  private boolean isName(int i)
  {
    Token type = i < _tokens.size() ? _tokens.get(i).type : null;
    return type == Token.IDENTIFIER || type == Token.DQUOTED_STRING;
  }

  private int find(int from, String keyword)
  {
    for (int i = from; i < _tokens.size(); i++)
    {
      if (_depth[i] == 0 && keyword.equals(word(i)))
      {
        return i;
      }
    }
    return -1;
  }

  private int clauseEnd(int from)
  {
    // Returns the first depth-0 token in CLAUSE_ENDS from the given index on, or the token count
    // when the clause runs to the end.
    for (int i = from; i < _tokens.size(); i++)
    {
      if (_depth[i] == 0 && (CLAUSE_ENDS.contains(word(i)) || ")".equals(word(i)) && _depth[i] < 0))
      {
        return i;
      }
    }
    return _tokens.size();
  }

  /** The end of a table reference: the next join word, ON, USING or comma at depth 0. */
  private int refEnd(int from, int end)
  {
    int i = from;
    // The first token never ends the reference. Example: starting at emp in "emp e LEFT JOIN d",
    // the result is the index of LEFT.
    while (i < end && !(_depth[i] == 0 && i > from &&
                        (JOIN_WORDS.contains(word(i)) || "ON".equals(word(i)) || "USING".equals(word(i)) || ",".equals(word(i)))))
    {
      i++;
    }
    return i;
  }

  /** The name a table reference is known by: its alias, else its last name part. */
  private String alias(int start, int end)
  {
    // The result is always the reference's last token, so "hr.emp e" gives e and "hr.emp" gives
    // emp; an empty range gives the empty string.
    if (end - start >= 2 && isName(end - 1) && !".".equals(word(end - 2)))
    {
      return _tokens.get(end - 1).content;
    }
    return end > start ? _tokens.get(end - 1).content : "";
  }

  private static int indexOf(List<String> aliases, String name)
  {
    for (int i = 0; i < aliases.size(); i++)
    {
      if (sameName(aliases.get(i), name))
      {
        return i;
      }
    }
    return -1;
  }

  private static boolean sameName(String a, String b)
  {
    // When either name is quoted, they match if they are equal as written or equal once all quotes
    // are removed, with case kept; two unquoted names match ignoring case.
    if (a.startsWith("\"") || b.startsWith("\""))
    {
      return a.equals(b) || a.replace("\"", "").equals(b.replace("\"", ""));
    }
    return a.equalsIgnoreCase(b);
  }

  private List<int[]> splitComma(int start, int end)
  {
    List<int[]> parts = new ArrayList<int[]>();
    int s = start;
    // Commas count only at the depth of start. The loop runs to end inclusive to close the last
    // part, and empty parts are dropped.
    for (int i = start; i <= end; i++)
    {
      if (i == end || (_depth[i] == _depth[start] && ",".equals(word(i))))
      {
        if (i > s)
        {
          parts.add(new int[] { s, i });
        }
        s = i + 1;
      }
    }
    return parts;
  }

  /** The conditions joined by AND at the range's own depth (the AND of a BETWEEN excepted). */
  private List<int[]> splitAnd(int start, int end)
  {
    List<int[]> parts = new ArrayList<int[]>();
    if (start >= end)
    {
      return parts;
    }
    int base = _depth[start];
    int s = start;
    boolean between = false;
    // A BETWEEN at the base depth makes the next AND part of its range, so "x BETWEEN 1 AND 5 AND
    // y = 2" gives "x BETWEEN 1 AND 5" and "y = 2".
    for (int i = start; i <= end; i++)
    {
      if (i < end && _depth[i] == base && "BETWEEN".equals(word(i)))
      {
        between = true;
      }
      else if (i == end || (_depth[i] == base && "AND".equals(word(i))))
      {
        if (i < end && between)
        {
          between = false;
          continue;
        }
        if (i > s)
        {
          parts.add(new int[] { s, i });
        }
        s = i + 1;
      }
    }
    return parts;
  }

  private boolean hasTopLevelOr(int start, int end)
  {
    for (int i = start; i < end; i++)
    {
      // An OR counts only at the depth of the range's first token, so ORs inside parentheses are
      // ignored.
      if (_depth[i] == _depth[start] && "OR".equals(word(i)))
      {
        return true;
      }
    }
    return false;
  }

  private String text(int start, int end)
  {
    // Takes the source text from the first token's start to the last token's end, so whatever lies
    // between the tokens is kept.
    if (start >= end)
    {
      return "";
    }
    return _sql.substring(_tokens.get(start).begin, _tokens.get(end - 1).end);
  }
}
