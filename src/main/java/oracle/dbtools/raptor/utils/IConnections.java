package oracle.dbtools.raptor.utils;

import java.sql.Connection;

/**
 * The connection services that tools outside the IDE's own registry reach through an adapter.
 */
public interface IConnections
{
  Connection getConnection(String connectionName) throws Exception;

  Connection cloneConnection(String name) throws Exception;

  boolean lock(Connection conn);

  void unlock(Connection conn);
}
