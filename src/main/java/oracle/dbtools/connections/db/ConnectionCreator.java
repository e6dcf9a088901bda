package oracle.dbtools.connections.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Opens a JDBC connection from connection properties (user, password, URL and driver settings).
 */
public interface ConnectionCreator
{
  Connection getConnection(Properties props) throws SQLException;
}
