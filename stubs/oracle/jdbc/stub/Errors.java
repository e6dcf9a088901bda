// Stand-in for the maker's JDBC driver (not used here): H2's errors given the ORA- code, message and SQL state that the Oracle server or driver gives for the same fault.
package oracle.jdbc.stub;

import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.jdbc.JdbcException;

final class Errors
{
  private Errors()
  {
  }

  /**
   * The Oracle error for an H2 one (H2's code, then Oracle's code, SQL state and message, where %s stands for the name
   * that H2's message quotes); others pass unchanged.
   */
  private static final Object[][] MAP = {
    { 42102, 942, "42000", "table or view does not exist" },
    { 42103, 942, "42000", "table or view does not exist" },
    { 42104, 942, "42000", "table or view does not exist" },
    { 42122, 904, "42000", "invalid identifier" },
    // an object the user holds no privilege on is one that does not exist, for Oracle
    { 90096, 942, "42000", "table or view does not exist" },
    { 42101, 955, "42000", "name is already used by an existing object" },
    { 42111, 955, "42000", "name is already used by an existing object" },
    { 42112, 1418, "42000", "specified index does not exist" },
    { 90059, 918, "42000", "column ambiguously defined" },
    { 23505, 1, "23000", "unique constraint violated" },
    { 23502, 1400, "23000", "cannot insert NULL" },
    { 23506, 2291, "23000", "integrity constraint violated - parent key not found" },
    { 23503, 2292, "23000", "integrity constraint violated - child record found" },
    { 57014, 1013, "72000", "user requested cancel of current operation" },
    { 90070, 1919, "42000", "role '%s' does not exist" },
    { 90032, 1918, "42000", "user '%s' does not exist" },
    { 90033, 1920, "42000", "user name '%s' conflicts with another user or role name" },
    { 90069, 1921, "42000", "role name '%s' conflicts with another user or role name" },
    // a right that only an admin (a DBA, SYSTEM) holds
    { 90040, 1031, "42000", "insufficient privileges" },
    { 22001, 12899, "72000", "value too large for column" },
    // the session is gone: closed, broken, killed (ABORT_SESSION) or its database shut down
    { 90007, 17008, "08003", "Closed Connection" },
    { 90067, 17008, "08003", "Closed Connection" },
    { 90098, 17008, "08003", "Closed Connection" },
    { 90121, 17008, "08003", "Closed Connection" },
  };

  /** The owner and table that an INSERT (group 1 set) or UPDATE names, each quoted or not. */
  private static final Pattern TABLE = Pattern.compile("(?is)\\b(?:(INSERT\\s+INTO)|UPDATE)\\s+(\"[^\"]+\"|[\\w$#]+)\\s*\\.\\s*(\"[^\"]+\"|[\\w$#]+)");

  /** H2's value too long: the column, its type's length and the value's. */
  private static final Pattern TOO_LONG = Pattern.compile("Value too long for column \"(.+) (?:CHARACTER|BINARY)(?: VARYING)?\\((\\d+)\\)\": \".*\\((\\d+)\\)\"");

  static Throwable oracle(Throwable t)
  {
    if (!(t instanceof SQLException) || t.getMessage() == null)
    {
      return t;
    }
    SQLException e = (SQLException) t;
    if (t.getMessage().startsWith("ORA-"))
    {
      // a stand-in function's own error, without the statement that H2 adds to it
      return t instanceof JdbcException ? copy(((JdbcException) t).getOriginalMessage(), e.getSQLState(), e.getErrorCode(), e) : t;
    }
    for (Object[] m : MAP)
    {
      if ((Integer) m[0] == e.getErrorCode())
      {
        int code = (Integer) m[1];
        // H2's first line tells what it was about, e.g. Table "X" not found (a closed session or a missing right, as the
        // server says, nothing); a NULL refused is named as owner, table and column where the INSERT names the owner, a
        // value too long as owner, table and column, with its length and the column's, where the INSERT or UPDATE does
        String first = e.getMessage().split("; SQL statement:|\\n", 2)[0].replaceAll("\\s*\\[\\d+-\\d+\\]$", "");
        String sql = t instanceof JdbcException && ((JdbcException) t).getSQL() != null ? ((JdbcException) t).getSQL() : "";
        Matcher table = TABLE.matcher(sql);
        boolean named = table.find();
        Matcher tooLong = TOO_LONG.matcher(first);
        String detail = code == 17008 || code == 1031 || ((String) m[3]).contains("%s") ? ""
                        : code == 1400 && named && table.group(1) != null ? " into (" + quoted(table.group(2)) + "." + quoted(table.group(3)) + "."
                                                        + first.replaceFirst(".*?(\"[^\"]*\").*", "$1") + ")"
                        : code == 12899 && named && tooLong.matches()
                          ? " " + quoted(table.group(2)) + "." + quoted(table.group(3)) + ".\"" + tooLong.group(1) + "\" (actual: " + tooLong.group(3)
                            + ", maximum: " + tooLong.group(2) + ")"
                        : " (" + first + ")";
        return copy(String.format("ORA-%05d: ", code) + String.format((String) m[3], first.replaceFirst(".*?\"([^\"]*)\".*", "$1")) + detail,
                    (String) m[2], code, e);
      }
    }
    return t;
  }

  /** A name as the server quotes it: a quoted one as written, another upper-cased. */
  private static String quoted(String name)
  {
    return name.startsWith("\"") ? name : "\"" + name.toUpperCase(Locale.ROOT) + "\"";
  }

  private static SQLException copy(String message, String state, int code, SQLException h2)
  {
    // a batch's failure stays one, with its update counts and the newline that ends the driver's message, as the driver throws it
    SQLException ora = h2 instanceof BatchUpdateException
                       ? new BatchUpdateException(message + "\n", state, code, ((BatchUpdateException) h2).getUpdateCounts(), h2)
                       : new SQLException(message, state, code, h2);
    ora.setStackTrace(h2.getStackTrace());
    return ora;
  }
}
