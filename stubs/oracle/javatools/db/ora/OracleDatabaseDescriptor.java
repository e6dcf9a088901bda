// Stand-in for the IDE host API (not rebuilt here): the naming rules of Oracle databases.
package oracle.javatools.db.ora;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class OracleDatabaseDescriptor
{
  private static final Pattern UNQUOTED = Pattern.compile("[A-Za-z][A-Za-z0-9_$#]*");
  private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(
    "ACCESS", "ADD", "ALL", "ALTER", "AND", "ANY", "AS", "ASC", "AUDIT", "BETWEEN", "BY", "CHAR", "CHECK",
    "CLUSTER", "COLUMN", "COMMENT", "COMPRESS", "CONNECT", "CREATE", "CURRENT", "DATE", "DECIMAL", "DEFAULT",
    "DELETE", "DESC", "DISTINCT", "DROP", "ELSE", "EXCLUSIVE", "EXISTS", "FILE", "FLOAT", "FOR", "FROM",
    "GRANT", "GROUP", "HAVING", "IDENTIFIED", "IMMEDIATE", "IN", "INCREMENT", "INDEX", "INITIAL", "INSERT",
    "INTEGER", "INTERSECT", "INTO", "IS", "LEVEL", "LIKE", "LOCK", "LONG", "MAXEXTENTS", "MINUS", "MLSLABEL",
    "MODE", "MODIFY", "NOAUDIT", "NOCOMPRESS", "NOT", "NOWAIT", "NULL", "NUMBER", "OF", "OFFLINE", "ON",
    "ONLINE", "OPTION", "OR", "ORDER", "PCTFREE", "PRIOR", "PUBLIC", "RAW", "RENAME", "RESOURCE", "REVOKE",
    "ROW", "ROWID", "ROWNUM", "ROWS", "SELECT", "SESSION", "SET", "SHARE", "SIZE", "SMALLINT", "START",
    "SUCCESSFUL", "SYNONYM", "SYSDATE", "TABLE", "THEN", "TO", "TRIGGER", "UID", "UNION", "UNIQUE", "UPDATE",
    "USER", "VALIDATE", "VALUES", "VARCHAR", "VARCHAR2", "VIEW", "WHENEVER", "WHERE", "WITH"));

  public OracleDatabaseDescriptor()
  {
  }

  /** The longest identifier this release accepts. */
  protected int getMaxIdentifierLength()
  {
    return 30;
  }

  /** Whether name is a valid identifier, as a quoted one (without its quotes) or an unquoted one. */
  public boolean isValidOracleIdentifier(String name, boolean quoted)
  {
    if (name == null || name.isEmpty() || name.length() > getMaxIdentifierLength())
    {
      return false;
    }
    if (quoted)
    {
      return name.indexOf('"') < 0 && name.indexOf('\u0000') < 0;
    }
    return UNQUOTED.matcher(name).matches() && !RESERVED.contains(name.toUpperCase());
  }
}
