package oracle.dbtools.raptor.nls;

import java.sql.Connection;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The NLS provider of each connection: made once per connection by the supplier the host sets,
 * and kept while the connection lives.
 */
public final class NLSProvider
{
  private static volatile INLSSupplier s_supplier;
  private static final Map<Connection, DefaultNLSProvider> s_providers = new WeakHashMap<Connection, DefaultNLSProvider>();

  private NLSProvider()
  {
  }

  public static void setNLSSupplier(INLSSupplier supplier)
  {
    s_supplier = supplier;
  }

  /**
   * @return the connection's provider; a plain one when the host has set no supplier; null for no
   *         connection
   */
  public static DefaultNLSProvider getProvider(Connection conn)
  {
    if (conn == null)
    {
      return null;
    }
    synchronized (s_providers)
    {
      DefaultNLSProvider p = s_providers.get(conn);
      if (p != null)
      {
        return p;
      }
    }
    INLSSupplier supplier = s_supplier;
    DefaultNLSProvider p = supplier != null ? supplier.getNLSProvider(conn) : new DefaultNLSProvider(conn)
    {
    };
    if (p != null)
    {
      synchronized (s_providers)
      {
        DefaultNLSProvider old = s_providers.get(conn);
        if (old != null)
        {
          return old;
        }
        s_providers.put(conn, p);
      }
    }
    return p;
  }

  /**
   * @return the provider of the named connection (opened if needed), or null
   */
  public static DefaultNLSProvider getProvider(String connectionName)
  {
    INLSSupplier supplier = s_supplier;
    if (supplier == null || connectionName == null)
    {
      return null;
    }
    DefaultNLSProvider p = supplier.getNLSProvider(connectionName);
    return p != null && p.getConnection() != null ? getProvider(p.getConnection()) : p;
  }
}
