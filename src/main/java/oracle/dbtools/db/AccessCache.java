/*
 * Answers whether a connection's user can see an object by counting matching ALL_OBJECTS rows,
 * caching each answer per connection and upper-cased name in a map that holds connections weakly.
 */
package oracle.dbtools.db;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Whether the user of a connection can see a database object (for example DBA_OBJECTS), asked
 * once per connection and object.
 */
public final class AccessCache
{
  private static final Map<Connection, Map<String, Boolean>> s_cache = new WeakHashMap<Connection, Map<String, Boolean>>();

  private AccessCache()
  {
  }

  /**
   * @param name an object name, "NAME" or "OWNER.NAME"
   */
  public static boolean hasAccess(ConnectionIdentifier id, String name)
  {
    Connection conn = id != null ? id.getConnection() : null;
    if (conn == null || name == null)
    {
      return false;
    }
    // Upper-casing makes emp and EMP share one cache entry and one query.
    String key = name.toUpperCase();
    synchronized (s_cache)
    {
      Map<String, Boolean> m = s_cache.get(conn);
      if (m != null && m.containsKey(key))
      {
        return m.get(key);
      }
    }
    Map<String, Object> binds = new HashMap<String, Object>();
    // With dot > 0, SCOTT.EMP gives owner SCOTT and name EMP; with no dot, or a leading dot, the
    // whole key is searched as a name under any owner.
    int dot = key.indexOf('.');
    String sql;
    if (dot > 0)
    {
      binds.put("OWNER", key.substring(0, dot));
      binds.put("NAME", key.substring(dot + 1));
      sql = "select count(*) from all_objects where owner = :OWNER and object_name = :NAME";
    }
    else
    {
      binds.put("NAME", key);
      sql = "select count(*) from all_objects where object_name = :NAME";
    }
    DBUtil util = DBUtil.getInstance(id);
    // Errors are only kept, not reported; a failed query gives a null count, so the answer is
    // false, and that false is cached too.
    util.setRaiseError(false);
    String count = util.executeReturnOneCol(sql, binds);
    boolean access = count != null && !"0".equals(count.trim());
    synchronized (s_cache)
    {
      Map<String, Boolean> m = s_cache.get(conn);
      if (m == null)
      {
        m = new HashMap<String, Boolean>();
        s_cache.put(conn, m);
      }
      m.put(key, access);
    }
    return access;
  }
}
