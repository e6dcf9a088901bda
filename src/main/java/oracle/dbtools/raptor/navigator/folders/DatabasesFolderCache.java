/*
 * Stores, for each connection, the navigator folder path it is filed under, as strings in a
 * preferences hash structure. Each key is the connection type, "/" and the connection name, and
 * each value is a tree path whose elements are encoded and joined by "/". getInstance wraps the
 * DatabaseFoldersCache node of the IDE preferences, and the per-connection methods read and write
 * the adapter's root hash through createKey. migrateFolderSettings converts an older layout, where
 * each folder held a list of connection names, into these entries and then deletes that layout.
 */
package oracle.dbtools.raptor.navigator.folders;

import java.util.Iterator;
import java.util.Set;

import javax.swing.tree.TreePath;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.RaptorHashStructureAdapter;
import oracle.ide.config.Preferences;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.ListStructure;
import oracle.javatools.data.PropertyStorage;

public class DatabasesFolderCache extends RaptorHashStructureAdapter
{
  private static final String DATA_KEY = "DatabaseFoldersCache";
  private static final String CONNECTIONS_KEY = "Connections";
  private static final String LEGACY_KEY = "Folders";
  private static final String DELIM = "/";
  private static final String CONN_TYPE_KEY = "CONN_TYPE";
  private static final String CONN_NAME_KEY = "CONN_NAME";

  /**
   * Connection type "oracle" with name "Dev" gives the key "oracle/Dev"; neither part is encoded
   * here.
   */
  private static String createKey(String connType, String connName)
  {
    return connType + DELIM + connName;
  }

  public static DatabasesFolderCache getInstance()
  {
    return getInstance(Preferences.getPreferences());
  }

  static DatabasesFolderCache getInstance(PropertyStorage store)
  {
    return new DatabasesFolderCache(RaptorHashStructureAdapter.findOrCreate(store, DATA_KEY));
  }

  /**
   * Each element's toString is passed through encode and the pieces are joined with "/", so
   * elements Root and Prod, if encode leaves them unchanged, give "Root/Prod". A path with no
   * elements gives "".
   */
  static String convertToEncodedPath(TreePath path)
  {
    String encoded = "";
    Object[] elements = path.getPath();
    if (elements.length > 0)
    {
      encoded = encode(elements[0].toString());
      for (int i = 1; i < elements.length; i++)
      {
        encoded = encoded + DELIM + encode(elements[i].toString());
      }
    }
    return encoded;
  }

  /**
   * Reverses convertToEncodedPath by splitting on "/" and decoding each piece, so the round trip
   * holds only while encode keeps "/" out of its output. String.split drops trailing empty pieces,
   * so "A/" gives a one-element path.
   */
  static TreePath createTreePath(String encodedPath)
  {
    String[] splits = encodedPath.split(DELIM);
    for (int i = 0; i < splits.length; i++)
    {
      splits[i] = decode(splits[i]);
    }
    return new TreePath(splits);
  }

  private DatabasesFolderCache(HashStructure root)
  {
    super(root);
  }

  /**
   * Supplies Connections as the adapter's root key, which keeps these entries apart from the
   * legacy Folders node read by migrateFolderSettings.
   */
  @Override
  protected String getRootKey()
  {
    return CONNECTIONS_KEY;
  }

  /**
   * Returns null when no path is stored for this connection.
   */
  public TreePath getFolder(String connTypeKey, String connectionName)
  {
    String details = getRootHash().getString(createKey(connTypeKey, connectionName));
    return details != null ? createTreePath(details) : null;
  }

  /**
   * Overwrites any path already stored for the connection.
   */
  public void addFolder(String connTypeKey, String connectionName, TreePath folderPath)
  {
    getRootHash().putString(createKey(connTypeKey, connectionName), convertToEncodedPath(folderPath));
  }

  public void removeFolder(String connTypeKey, String connectionName)
  {
    getRootHash().remove(createKey(connTypeKey, connectionName));
  }

  public void updateFolder(String connTypeKey, String connectionName, TreePath currPath)
  {
    getRootHash().putString(createKey(connTypeKey, connectionName), convertToEncodedPath(currPath));
  }

  /**
   * Moves the stored path from the old key to the new one. It does nothing when both keys are
   * equal or nothing is stored, and it replaces any entry already held under the new name.
   */
  public void renameConnection(String connTypeKey, String oldName, String newName)
  {
    HashStructure hash = getRootHash();
    String oldKey = createKey(connTypeKey, oldName);
    String newKey = createKey(connTypeKey, newName);
    if (ModelUtil.areDifferent(oldKey, newKey))
    {
      String data = hash.getString(oldKey);
      if (data != null)
      {
        hash.remove(oldKey);
        hash.putString(newKey, data);
      }
    }
  }

  // Moves the legacy folder-to-connections lists into the per-connection folder entries
  static void migrateFolderSettings()
  {
    // Works on the raw DatabaseFoldersCache node, because it must read the legacy Folders child
    // next to the Connections child.
    HashStructure root = RaptorHashStructureAdapter.findOrCreate(Preferences.getPreferences(), "DatabaseFoldersCache");
    HashStructure folders = root.getHashStructure("Folders");
    if (folders != null)
    {
      HashStructure connections = root.getOrCreateHashStructure("Connections");
      Set<String> connTypeKeys = (Set<String>) (Set) folders.keySet();
      for (String connTypeKey : connTypeKeys)
      {
        // Only keys whose keyStatus is 1 are read; all others are skipped.
        if (folders.keyStatus(connTypeKey) == 1)
        {
          HashStructure connTypeFolder = folders.getHashStructure(connTypeKey);
          if (connTypeFolder != null)
          {
            Set<String> folderNames = (Set<String>) (Set) connTypeFolder.keySet();
            for (String name : folderNames)
            {
              if (connTypeFolder.keyStatus(name) == 1)
              {
                ListStructure conns = connTypeFolder.getListStructure(name);
                // The list is walked while holding its iterator lock.
                synchronized (conns.iteratorLock())
                {
                  for (Iterator it = conns.iterator(); it.hasNext();)
                  {
                    String connName = (String)it.next();
                    // Legacy names are stored encoded, so each is decoded before the ConnectionKey
                    // is built. Its qualified name keys the new entry under type "sqldev.nav", and
                    // the value is the bare folder name, which createTreePath later reads as a
                    // one-level path.
                    Connections.ConnectionKey key = Connections.ConnectionKey.createConnectionKey(connTypeKey, decode(connName));
                    connections.putString(createKey("sqldev.nav", key.getQualifiedName()), name);
                  }
                }
              }
            }
          }
        }
      }
      // If a connection appears under several folders, the folder iterated last wins. Removing the
      // legacy node afterwards means later calls find no Folders child and return at once.
      root.remove("Folders");
    }
  }

  /**
   * Finds or creates the list stored under the connection type and the encoded name. A newly
   * created list is put back into the hash, so later calls return that same list.
   */
  private ListStructure getConnectionList(String connTypeKey, String connName)
  {
    String encodedName = encode(connName);
    HashStructure connFolders = getRootHash().getOrCreateHashStructure(connTypeKey);
    ListStructure connList = connFolders.getListStructure(encodedName);
    if (connList == null)
    {
      connList = ListStructure.newInstance();
      connFolders.putListStructure(encodedName, connList);
    }
    return connList;
  }
}
