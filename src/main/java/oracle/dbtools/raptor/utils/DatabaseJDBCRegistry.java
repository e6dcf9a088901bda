package oracle.dbtools.raptor.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The class loaders of the JDBC drivers of third-party connection types, by connection type.
 */
public class DatabaseJDBCRegistry
{
  private static final DatabaseJDBCRegistry INSTANCE = new DatabaseJDBCRegistry();

  private final Map<String, ClassLoader> m_loaders = new ConcurrentHashMap<String, ClassLoader>();

  protected DatabaseJDBCRegistry()
  {
  }

  public static DatabaseJDBCRegistry getInstance()
  {
    return INSTANCE;
  }

  public void registerClassLoader(String connectionType, ClassLoader loader)
  {
    m_loaders.put(connectionType, loader);
  }

  /**
   * @return the loader registered for the connection type, or null
   */
  public ClassLoader getClassLoader(String connectionType)
  {
    return connectionType != null ? m_loaders.get(connectionType) : null;
  }
}
