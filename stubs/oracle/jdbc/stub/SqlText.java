// Stand-in for the maker's JDBC driver (not used here): turns Oracle SQL text into what H2 takes: named binds (:name) become ? and ROWID becomes H2's _ROWID_; ALTER SESSION SET, DBMS_SESSION.SET_NLS and DBMS_METADATA.SET_TRANSFORM_PARAM set session variables; ALTER SYSTEM KILL SESSION closes a session; OracleSyntax writes the rest.
package oracle.jdbc.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SqlText
{
  /** ALTER SESSION SET name = value, the value one literal, quoted name or word (no bind, which the server refuses). */
  private static final Pattern ALTER_SESSION = Pattern.compile(
    "(?is)\\s*ALTER\\s+SESSION\\s+SET\\s+([A-Z][A-Z0-9_$#]*)\\s*=\\s*('(?:[^']|'')*'|\"[^\"]+\"|[\\w.$#:+-]+)\\s*;?\\s*");
  /** The anonymous block that calls DBMS_SESSION.SET_NLS(parameter, value) and nothing else. */
  private static final Pattern SET_NLS = Pattern.compile(
    "(?is)\\s*BEGIN\\s+(?:SYS\\.)?DBMS_SESSION\\.SET_NLS\\s*\\(([^;]*)\\)\\s*;\\s*END\\s*;?\\s*");

  /** ALTER SYSTEM KILL SESSION 'sid,serial#': H2 closes the session of that id (SYS_CONTEXT('USERENV', 'SID')). */
  private static final Pattern KILL_SESSION = Pattern.compile(
    "(?is)\\s*ALTER\\s+SYSTEM\\s+(?:KILL|DISCONNECT)\\s+SESSION\\s+'\\s*(\\d+)\\s*,\\s*\\d+\\s*(?:,\\s*@\\d+\\s*)?'[\\w\\s]*;?\\s*");

  /** An anonymous block of DBMS_METADATA.SET_TRANSFORM_PARAM(handle, name, value) calls and nothing else. */
  private static final Pattern SET_TRANSFORMS = Pattern.compile(
    "(?is)\\s*BEGIN\\s+((?:(?:SYS\\.)?DBMS_METADATA\\.SET_TRANSFORM_PARAM\\s*\\([^;]*\\)\\s*;\\s*)+)END\\s*;?\\s*");

  /** The package functions of the stand-in (SYS.function) that Oracle calls without parentheses, by package. */
  private static final Map<String, String> NO_PARENTHESES = Map.of("DBMS_TRANSACTION", "DBMS_TRANSACTION.LOCAL_TRANSACTION_ID",
    "DBMS_XDB", "DBMS_XDB.GETHTTPPORT");

  /** The H2 text. */
  final String sql;
  /** The name of each ? in order (upper case), or null when the text had none. */
  final List<String> bindNames;

  private SqlText(String sql, List<String> bindNames)
  {
    this.sql = sql;
    this.bindNames = bindNames;
  }

  /** Literals, quoted names and comments pass unchanged. */
  static SqlText of(String text)
  {
    if (text == null)
    {
      return new SqlText(null, null);
    }
    text = OracleSyntax.namedArguments(text);
    StringBuilder out = new StringBuilder(text.length());
    List<String> names = new ArrayList<>();
    int n = text.length();
    int i = 0;
    while (i < n)
    {
      char c = text.charAt(i);
      int end;
      if ((c == 'q' || c == 'Q') && i + 2 < n && text.charAt(i + 1) == '\'' && !partOfWord(text, i))
      {
        char open = text.charAt(i + 2);
        char close = open == '[' ? ']' : open == '{' ? '}' : open == '(' ? ')' : open == '<' ? '>' : open;
        int at = text.indexOf(close + "'", i + 3);
        end = at < 0 ? n : at + 2;
      }
      else if (c == '\'')
      {
        end = i + 1;
        while (end < n && !(text.charAt(end) == '\'' && (end + 1 >= n || text.charAt(end + 1) != '\'')))
        {
          end += text.charAt(end) == '\'' ? 2 : 1;
        }
        end = Math.min(n, end + 1);
      }
      else if (c == '"')
      {
        int at = text.indexOf('"', i + 1);
        end = at < 0 ? n : at + 1;
      }
      else if (c == '-' && i + 1 < n && text.charAt(i + 1) == '-')
      {
        int at = text.indexOf('\n', i);
        end = at < 0 ? n : at;
      }
      else if (c == '/' && i + 1 < n && text.charAt(i + 1) == '*')
      {
        int at = text.indexOf("*/", i + 2);
        end = at < 0 ? n : at + 2;
      }
      else if (c == ':' && i + 1 < n && Character.isLetterOrDigit(text.charAt(i + 1))
               && (i == 0 || text.charAt(i - 1) != ':'))
      {
        end = i + 1;
        while (end < n && (Character.isLetterOrDigit(text.charAt(end)) || "_$#".indexOf(text.charAt(end)) >= 0))
        {
          end++;
        }
        names.add(text.substring(i + 1, end).toUpperCase(Locale.ROOT));
        out.append('?');
        i = end;
        continue;
      }
      else if (Character.isLetter(c))
      {
        end = i + 1;
        while (end < n && (Character.isLetterOrDigit(text.charAt(end)) || "_$#".indexOf(text.charAt(end)) >= 0))
        {
          end++;
        }
        String word = text.substring(i, end);
        String function = NO_PARENTHESES.get(word.toUpperCase(Locale.ROOT));
        int at = end + (function == null ? 0 : function.length() - function.indexOf('.'));
        if (function != null && text.regionMatches(true, end, function.substring(function.indexOf('.')), 0, at - end)
            && (at == n || !partOfWord(text, at + 1)))
        {
          // a package function that Oracle calls without parentheses and H2 with them (PlsqlPackages)
          end = at;
          word = "SYS" + function.substring(function.indexOf('.')) + (text.substring(end).trim().startsWith("(") ? "" : "()");
        }
        out.append(word.equalsIgnoreCase("ROWID") ? "_ROWID_" : word);
        i = end;
        continue;
      }
      else
      {
        if (c == '?')
        {
          names.add(null);
        }
        end = i + 1;
      }
      out.append(text, i, end);
      i = end;
    }
    boolean named = names.stream().anyMatch(s -> s != null);
    return new SqlText(session(OracleSyntax.rewrite(out.toString())), named ? names : null);
  }

  /**
   * ALTER SESSION SET CURRENT_SCHEMA = x sets H2's schema; any other parameter becomes the session
   * variable @name, a string (read back by NLS_SESSION_PARAMETERS in dictionary.sql); CONTAINER goes to
   * SYS.SET_CONTAINER (Functions.setContainer). SET_NLS(p, v)
   * runs ALTER SESSION SET p = v through SYS.SET_NLS (Functions.setNls).
   */
  private static String session(String sql)
  {
    Matcher m = ALTER_SESSION.matcher(sql);
    if (m.matches())
    {
      String name = m.group(1).toUpperCase(Locale.ROOT);
      String value = m.group(2);
      if (name.equals("CURRENT_SCHEMA"))
      {
        return "SET SCHEMA " + value;
      }
      value = value.startsWith("'") ? value
              : "'" + (value.startsWith("\"") ? value.substring(1, value.length() - 1) : value.toUpperCase(Locale.ROOT)) + "'";
      return name.equals("CONTAINER") ? "CALL SYS.SET_CONTAINER(" + value + ")" : "SET @" + name + " = " + value;
    }
    m = SET_TRANSFORMS.matcher(sql);
    if (m.matches())
    {
      // one statement calling SYS.SET_TRANSFORM_PARAM(name, value) per call, in order (the handle dropped)
      return "CALL ARRAY[" + m.group(1).trim().replaceAll("(?is)(?:SYS\\.)?DBMS_METADATA\\.SET_TRANSFORM_PARAM\\s*\\([^,]*,",
        "SYS.SET_TRANSFORM_PARAM(").replaceAll("\\)\\s*;\\s*(?=\\S)", "), ").replaceAll(";$", "") + "]";
    }
    m = KILL_SESSION.matcher(sql);
    if (m.matches())
    {
      return "CALL ABORT_SESSION(" + m.group(1) + ")";
    }
    m = SET_NLS.matcher(sql);
    return m.matches() ? "CALL SYS.SET_NLS(" + m.group(1) + ")" : sql;
  }

  private static boolean partOfWord(String text, int i)
  {
    return i > 0 && (Character.isLetterOrDigit(text.charAt(i - 1)) || text.charAt(i - 1) == '_');
  }
}
