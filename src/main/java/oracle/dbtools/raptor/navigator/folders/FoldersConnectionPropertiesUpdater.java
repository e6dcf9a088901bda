/*
 * Carries a connection's navigator folder through connection export and import as the NAV_FOLDER
 * property. Connection names are qualified with the store ID set by setConnectionStore, so that
 * call must come before the process methods. Export writes the encoded folder path when the
 * connection has one. Import compares the cached path with the one in the property, adds, updates
 * or removes the cache entry to match, then deletes the property.
 */
package oracle.dbtools.raptor.navigator.folders;

import java.util.Properties;

import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.connections.ConnectionPropertiesUpdater;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.util.ModelUtil;

public final class FoldersConnectionPropertiesUpdater implements ConnectionPropertiesUpdater {

  private String m_storeID;
  
  private String createQualifiedConnectionName(String connectionName)
  {
    return Connections.ConnectionKey.createConnectionKey(m_storeID, connectionName).getQualifiedName();
  }
  
  public void processForExport(String connectionName, Properties props)
  {
    DatabasesFolderCache cache = DatabasesFolderCache.getInstance();
    TreePath path = cache.getFolder("sqldev.nav", createQualifiedConnectionName(connectionName)); 
    if (path != null)
    {
      // Encoded with convertToEncodedPath; processForImport decodes it with createTreePath.
      props.put("NAV_FOLDER", DatabasesFolderCache.convertToEncodedPath(path));
    }
  }
  public void processForImport(String connectionName, Properties props, boolean set)
  {
    DatabasesFolderCache cache = DatabasesFolderCache.getInstance();
    String connectionQualifiedName = createQualifiedConnectionName(connectionName);

    // Extract path information for processing
    TreePath currentPath = cache.getFolder("sqldev.nav", connectionQualifiedName);
    String sNewPath = props.getProperty("NAV_FOLDER");
    TreePath newPath = sNewPath != null ? DatabasesFolderCache.createTreePath(sNewPath) : null;

    // Process the folder
    if (ModelUtil.areDifferent (currentPath, newPath))
    {
      if (currentPath != null) {
        if (newPath != null) {
          cache.updateFolder("sqldev.nav", connectionQualifiedName, newPath);
        }
        else {
          cache.removeFolder ("sqldev.nav", connectionQualifiedName);
        }
      }
      else
      {
        cache.addFolder("sqldev.nav", connectionQualifiedName, newPath);
      }
    }

    // Clean up property list.
    if (sNewPath != null) {
      // Removing the key leaves props without NAV_FOLDER after import.
      props.remove("NAV_FOLDER");
    }
  }
  public void setConnectionStore(String newStore)
  {
    if (!ModelUtil.areDifferent(newStore, m_storeID)) return;
    m_storeID = newStore;
  }
}
