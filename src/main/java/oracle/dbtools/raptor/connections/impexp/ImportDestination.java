/*
 * Writes the connections chosen during import into a DatabaseConnections store. commitChanges
 * copies each entry of the inherited m_conns map into a fresh Properties object. When the name
 * already exists, it either removes the old connection (REPLACE) or picks a free "name_N" name
 * (RENAME) before adding. Existence checks read a cached list of names, which is cleared after
 * every add so later checks see the new names.
 */
package oracle.dbtools.raptor.connections.impexp;

import java.util.Collection;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.raptor.navigator.folders.FoldersConnectionPropertiesUpdater;
import oracle.ide.panels.TraversalException;
import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.db.DatabaseConnections;

class ImportDestination extends DestinationBase {
  private final DatabaseConnections m_store;
  private final FoldersConnectionPropertiesUpdater propsUpdater;
  private Collection<String> m_existingConnections;

  ImportDestination(DatabaseConnections store) {
    m_store =  store;
    this.propsUpdater = new FoldersConnectionPropertiesUpdater();
    propsUpdater.setConnectionStore(m_store.getStoreName());
  }

  @Override
  public boolean connectionExistsInDestination(String name) {
    return getExistingConnections().contains(name);
  }

  private static boolean equals(Object a, Object b) {
    // Null-aware comparison: two nulls are equal, and a null against a non-null is not.
    boolean equal = true;
    if (a == null && b == null)
      ;
    else if (a == null || b == null)
      equal = false;
    else
      equal = a.equals(b);
    return equal;
  }
  
  @Override
  public void commitChanges() throws TraversalException {
    try {
      final Destination.DuplicateMode duplicateMode = getDuplicateMode();
      Properties props;
      String connName;
      for (Map.Entry<String, Properties> entry : m_conns.entrySet()) {
        connName = entry.getKey();
        props = new Properties();
        // A fresh copy is added, so the Properties object held in m_conns is not the one handed to
        // the store.
        props.putAll(entry.getValue());
        if (connectionExistsInDestination(connName)) {
          if (duplicateMode == Destination.DuplicateMode.REPLACE)
            m_store.removeConnection(connName);
          else
            connName = getNewConnectionName(connName);
        }
        m_store.addConnection(connName, props);
        synchronized (this) {
          // Clearing the cache after each add makes later duplicate checks and rename probes
          // include the name just added.
          m_existingConnections = null;
        }
      }
    } catch (ConnectionException e) {
      // A ConnectionException becomes a TraversalException carrying its localized message;
      // connections added before the failure remain in the store.
      throw new TraversalException(e.getLocalizedMessage());
    }
  }

  private String getNewConnectionName(String connName) {
    String name = connName;
    int x = 1;
    do {
      // x starts at 1, so for "HR" the probes run "HR_1", "HR_2" and so on until a name is not
      // found in the destination; the suffix is always appended to the original name.
      name = connName + "_" + x++;
    } while (connectionExistsInDestination(name));
    return name;
  }

  private synchronized Collection<String> getExistingConnections() {
    // The store's list is fetched on first use and reused for later checks until the next add.
    if (m_existingConnections == null)
      m_existingConnections = m_store.listConnections();
    return m_existingConnections;
  }

  @Override
  public String toString() {
    return ImpExpResources.get(ImpExpResources.TITLE_IMPORT_DIALOG);
  }
}
