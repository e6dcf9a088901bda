package oracle.dbtools.raptor.connections;

import java.util.Properties;

/**
 * Adds settings kept outside the connection store to a connection's properties when it is
 * exported, and takes them back out when it is imported.
 */
public interface ConnectionPropertiesUpdater
{
  /**
   * @param newStore the store the connection names belong to
   */
  void setConnectionStore(String newStore);

  void processForExport(String connectionName, Properties props);

  /**
   * @param set whether the imported values replace the current ones
   */
  void processForImport(String connectionName, Properties props, boolean set);
}
