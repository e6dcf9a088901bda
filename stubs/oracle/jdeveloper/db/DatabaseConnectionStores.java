// Stand-in for the IDE host API (not rebuilt here): the registry of connection stores; here one store, the
// user's "IdeConnections", kept in connections.json under the user's settings folder.
package oracle.jdeveloper.db;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.UIManager;

import oracle.ide.Context;

public final class DatabaseConnectionStores
{
  public static final String DEFAULT_STORE = "IdeConnections";

  private static final DatabaseConnectionStores INSTANCE = new DatabaseConnectionStores();

  private final Map<String, DatabaseConnections> _stores = new LinkedHashMap<>();
  private final List<StoreListener> _listeners = new CopyOnWriteArrayList<>();

  private DatabaseConnectionStores()
  {
  }

  public static DatabaseConnectionStores getInstance()
  {
    return INSTANCE;
  }

  public synchronized Collection<String> listStores()
  {
    if (_stores.isEmpty())
    {
      getStore(DEFAULT_STORE);
    }
    return new ArrayList<>(_stores.keySet());
  }

  /** The store of that name; the user's store is read from its file on first use. Null for an unknown name. */
  public synchronized DatabaseConnections getStore(String name)
  {
    DatabaseConnections store = _stores.get(name);
    if (store == null && DEFAULT_STORE.equals(name))
    {
      try
      {
        store = new DatabaseConnections(name, new File(StoreFile.settingsDir(), "connections.json"), null);
      }
      catch (ConnectionException e)
      {
        throw new IllegalStateException(e.getLocalizedMessage(), e);
      }
      _stores.put(name, store);
    }
    return store;
  }

  /** The store that new connections of this context go to: the user's store. */
  public DatabaseConnections getCurrentStore(Context context)
  {
    return getStore(DEFAULT_STORE);
  }

  public String getShortLabel(String storeName)
  {
    return DEFAULT_STORE.equals(storeName) ? "Connections" : storeName;
  }

  public String getToolTipText(String storeName)
  {
    return getShortLabel(storeName);
  }

  public Icon getIcon(String storeName)
  {
    return UIManager.getIcon("FileView.hardDriveIcon");
  }

  public void addStoreListener(StoreListener l)
  {
    _listeners.add(l);
  }

  public void removeStoreListener(StoreListener l)
  {
    _listeners.remove(l);
  }

}
