package oracle.dbtools.db;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.raptor.utils.DatabaseFeatureRegistry;
import oracle.dbtools.util.Logger;

/**
 * The host's plug-in point for the database helpers: its lock manager, its connection resolver
 * and its database feature registry. Until the host sets its implementation, connections are
 * locked by a plain {@link DefaultLockManager}, names do not resolve and no feature is enabled.
 */
public abstract class ConnectionSupport
{
  private static volatile ConnectionSupport s_impl = new ConnectionSupport()
  {
    private final LockManager m_lock = new DefaultLockManager();

    @Override
    protected LockManager lockManager()
    {
      return m_lock;
    }

    @Override
    protected ConnectionResolverImplementation connectionResolver()
    {
      return null;
    }

    @Override
    protected DatabaseFeatureRegistry featureRegistry()
    {
      return null;
    }
  };

  public static void setConnectionSupportImplementation(ConnectionSupport impl)
  {
    if (impl != null)
    {
      s_impl = impl;
    }
  }

  protected abstract LockManager lockManager();

  protected abstract ConnectionResolverImplementation connectionResolver();

  protected abstract DatabaseFeatureRegistry featureRegistry();

  static LockManager getLockManager()
  {
    return s_impl.lockManager();
  }

  public static DatabaseFeatureRegistry getFeatureRegistry()
  {
    return s_impl.featureRegistry();
  }

  /**
   * @return the open connection of that name (opened if needed), or null
   */
  static Connection resolveConnection(String name)
  {
    ConnectionResolverImplementation r = s_impl.connectionResolver();
    if (r == null || name == null)
    {
      return null;
    }
    try
    {
      return r.getConnectionImpl(name, false);
    }
    catch (Exception e)
    {
      Logger.warn(ConnectionSupport.class, "Cannot get connection " + name, e);
      return null;
    }
  }

  static String resolveConnectionName(Connection conn)
  {
    ConnectionResolverImplementation r = s_impl.connectionResolver();
    return r == null || conn == null ? null : r.getConnectionNameImpl(conn);
  }

  /**
   * @return true when the connection leads to an Oracle database
   */
  static boolean isOracle(Connection conn)
  {
    ConnectionResolverImplementation r = s_impl.connectionResolver();
    if (r != null && conn != null)
    {
      return r.isOracleImpl(conn);
    }
    try
    {
      return conn != null && conn.getMetaData().getDatabaseProductName().toUpperCase().contains("ORACLE");
    }
    catch (SQLException e)
    {
      return false;
    }
  }
}
