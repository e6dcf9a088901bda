package oracle.dbtools.db;

import java.sql.Connection;

/**
 * Names a database connection: by its name in the connection registry, by the JDBC connection,
 * or both. Either side is resolved from the other on demand.
 */
public interface ConnectionIdentifier
{
  Connection getConnection();

  String getConnectionName();
}
