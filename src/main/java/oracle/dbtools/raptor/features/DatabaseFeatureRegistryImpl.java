/*
 * A singleton that maps lowercase feature ids to checks, registering only dbms_cloud here, and
 * keeps each check's answer per connection. isFeatureEnabledImpl looks in the cache under a lock,
 * runs the check outside it, then stores the answer under the lock again.
 */
package oracle.dbtools.raptor.features;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import oracle.dbtools.db.ConnectionIdentifier;
import oracle.dbtools.raptor.utils.DatabaseFeature;
import oracle.dbtools.raptor.utils.DatabaseFeatureRegistry;
import oracle.dbtools.raptor.utils.DbmsCloudFeatureCheck;

/**
 * The feature checks of the IDE, by feature id; each answer is kept per connection. A feature
 * without a check is not enabled.
 */
public class DatabaseFeatureRegistryImpl extends DatabaseFeatureRegistry
{
  private static final DatabaseFeatureRegistryImpl INSTANCE = new DatabaseFeatureRegistryImpl();

  private final Map<String, DatabaseFeature> m_checks = new ConcurrentHashMap<String, DatabaseFeature>();
  /**
   * Weak keys let an entry go once its connection is collected; the map itself is not
   * synchronized, hence the blocks on it.
   */
  private final Map<Connection, Map<String, Boolean>> m_answers = new WeakHashMap<Connection, Map<String, Boolean>>();

  private DatabaseFeatureRegistryImpl()
  {
    m_checks.put("dbms_cloud", new DbmsCloudFeatureCheck());
  }

  public static DatabaseFeatureRegistryImpl getInstance()
  {
    return INSTANCE;
  }

  @Override
  protected boolean isFeatureEnabledImpl(ConnectionIdentifier id, String feature)
  {
    // The check is found by the lowercase id, but answers are cached under the id exactly as
    // passed.
    DatabaseFeature check = m_checks.get(feature.toLowerCase());
    if (check == null)
    {
      return false;
    }
    Connection conn = id.getConnection();
    if (conn == null)
    {
      return false;
    }
    synchronized (m_answers)
    {
      Map<String, Boolean> m = m_answers.get(conn);
      if (m != null && m.containsKey(feature))
      {
        return m.get(feature);
      }
    }
    // Run outside the lock so a slow check does not block other lookups; two threads may both run
    // it, and the last stored answer stays.
    boolean enabled = check.isFeatureEnabled(id, feature);
    synchronized (m_answers)
    {
      Map<String, Boolean> m = m_answers.get(conn);
      if (m == null)
      {
        m = new HashMap<String, Boolean>();
        m_answers.put(conn, m);
      }
      m.put(feature, enabled);
    }
    return enabled;
  }
}
