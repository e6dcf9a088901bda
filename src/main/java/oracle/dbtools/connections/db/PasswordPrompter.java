package oracle.dbtools.connections.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Asks the user for missing credentials when a connection is opened and keeps them for the
 * session, keyed by the connection.
 */
public interface PasswordPrompter
{
  /**
   * Opens the connection with the creator, asking for the password first when the properties
   * carry none.
   *
   * @param annotation the connection name shown to the user
   */
  Connection promptForPassword(Properties props, String annotation, ConnectionCreator creator) throws SQLException;

  /** Keeps the credentials of the properties for later connections. */
  void cache(Properties props);

  /** Forgets the credentials kept for the properties. */
  void disconnect(Properties props);

  default Connection promptForPassword(DatabaseProvider db) throws SQLException
  {
    return promptForPassword(db.getProperties(), db.getName(), db.getConnectionCreator());
  }

  default void disconnect(DatabaseProvider db)
  {
    disconnect(db.getProperties());
  }

  default void cache(DatabaseProvider db)
  {
    cache(db.getProperties());
  }
}
