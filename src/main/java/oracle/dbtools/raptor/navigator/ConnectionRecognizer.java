package oracle.dbtools.raptor.navigator;

import java.sql.Connection;

/**
 * Tells what kind of database a connection leads to. Recognizers are asked in turn by
 * ObjectFactoryRegistry; the first that claims the connection describes it.
 */
public interface ConnectionRecognizer
{
  /**
   * @return the description of the connection, or null when this recognizer does not claim it
   */
  ConnectionInfo createConnectionInfo(String connectionName, Connection connection);
}
