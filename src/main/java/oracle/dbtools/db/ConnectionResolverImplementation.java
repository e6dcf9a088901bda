package oracle.dbtools.db;

import java.sql.Connection;
import java.util.Properties;

/**
 * What the connection registry of the host offers to the database helpers: connections by name,
 * names of connections, their properties and kinds.
 */
public abstract class ConnectionResolverImplementation
{
  public abstract Connection getConnectionImpl(String name, boolean reopen) throws Exception;

  public abstract Connection getUniqueConnectionImpl(String name) throws Exception;

  public abstract String getConnectionNameImpl(Connection conn);

  public abstract String[] getConnNamesImpl();

  public abstract Properties getConnectionInfoImpl(String name);

  public abstract boolean isOracleImpl(Connection conn);

  public abstract boolean isTimesTenImpl(Connection conn);

  public abstract String getConnectionTypeImpl(Connection conn);

  /**
   * @return the name qualified with its store, or null when it is qualified already
   */
  public abstract String getQualifiedName(String name);
}
