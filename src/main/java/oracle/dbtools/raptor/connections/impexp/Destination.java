/*
 * Contract for where import or export writes to: it collects connection names with their
 * properties, chooses how name clashes are handled, and writes everything out in commitChanges.
 */
package oracle.dbtools.raptor.connections.impexp;

import java.util.Properties;
import java.util.Set;

import oracle.ide.panels.TraversalException;

public interface Destination {

  public enum DuplicateMode {
    REPLACE, RENAME
  };

  boolean connectionExistsInDestination(String name);

  void addConnectionForCopy(String connName, Properties props);

  Set<String> getConnectionsForCopy();

  boolean isConnectionAddedForCopy(String connName);

  void clearConnectionCopyList();

  void setDuplicateMode(DuplicateMode mode);

  DuplicateMode getDuplicateMode();

  // Writes the connections stored in this Destination to its target
  void commitChanges() throws TraversalException;

}
