// Stand-in for the IDE host API (not rebuilt here): a store of named connection definitions (Properties: user,
// password, customUrl or URL, driver, subtype, ...), saved as a file; each connection is opened through JDBC.
package oracle.jdeveloper.db;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.dbtools.connections.db.DatabaseProviderHelper;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.javatools.db.DatabaseFactory;
import oracle.jdeveloper.db.adapter.OracleConnectionCreator;

public class DatabaseConnections
{
  private final String _storeName;
  private final StoreFile _file;
  private final Map<String, Properties> _conns;
  private final Map<String, Database> _open = new HashMap<>();
  private final List<ConnectionsListener> _listeners = new CopyOnWriteArrayList<>();
  private final List<DisconnectListener> _disconnectListeners = new CopyOnWriteArrayList<>();

  DatabaseConnections(String storeName, File file, String key) throws ConnectionException
  {
    _storeName = storeName;
    _file = new StoreFile(file, key);
    _conns = _file.read();
  }

  /** The user's own store ("IdeConnections"). */
  public static DatabaseConnections getInstance()
  {
    return DatabaseConnectionStores.getInstance().getStore(DatabaseConnectionStores.DEFAULT_STORE);
  }

  /** A store of its own kept in the file at url, with passwords under the user's local key. */
  public static DatabaseConnections getPrivateInstance(URL url)
  {
    try
    {
      return getPrivateInstance(url, null);
    }
    catch (ConnectionException e)
    {
      throw new IllegalStateException(e.getLocalizedMessage(), e);
    }
  }

  /** A store of its own kept in the file at url; passwords in it are encrypted under key (the user's local key when null). */
  public static DatabaseConnections getPrivateInstance(URL url, String key) throws ConnectionException
  {
    File f;
    try
    {
      f = new File(url.toURI());
    }
    catch (URISyntaxException | IllegalArgumentException e)
    {
      throw new ConnectionException(url + ": " + e.getLocalizedMessage(), e);
    }
    String name = f.getName();
    int dot = name.lastIndexOf('.');
    return new DatabaseConnections(dot > 0 ? name.substring(0, dot) : name, f, key);
  }

  public String getStoreName()
  {
    return _storeName;
  }

  public synchronized Collection<String> listConnections()
  {
    return new ArrayList<>(_conns.keySet());
  }


  /** A copy of the connection's properties, or null when the store has no such connection. */
  public synchronized Properties getProperties(String name) throws ConnectionException
  {
    Properties p = _conns.get(name);
    if (p == null)
    {
      return null;
    }
    Properties copy = new Properties();
    copy.putAll(p);
    return copy;
  }

  public void addConnection(String name, Properties props) throws ConnectionException
  {
    synchronized (this)
    {
      if (_conns.containsKey(name))
      {
        throw new ConnectionException("A connection named " + name + " exists already in " + _storeName);
      }
      _conns.put(name, copyOf(name, props));
      save();
    }
    fire(new ConnectionsEvent(this, name, name), 0);
  }

  /** Replaces the definition of oldName, which is renamed to newName when the two differ. */
  public void updateConnection(String oldName, String newName, Properties props) throws ConnectionException
  {
    synchronized (this)
    {
      if (!_conns.containsKey(oldName))
      {
        throw new ConnectionException("No connection named " + oldName + " in " + _storeName);
      }
      if (!oldName.equals(newName) && _conns.containsKey(newName))
      {
        throw new ConnectionException("A connection named " + newName + " exists already in " + _storeName);
      }
      Map<String, Properties> renamed = new LinkedHashMap<>();
      for (Map.Entry<String, Properties> e : _conns.entrySet())
      {
        if (e.getKey().equals(oldName))
        {
          renamed.put(newName, copyOf(newName, props));
        }
        else
        {
          renamed.put(e.getKey(), e.getValue());
        }
      }
      _conns.clear();
      _conns.putAll(renamed);
      Database db = _open.remove(oldName);
      if (db != null)
      {
        _open.put(newName, db);
      }
      save();
    }
    fire(new ConnectionsEvent(this, newName, oldName), 2);
  }

  /** Disconnects (forced) and forgets the connection. */
  /** True when the store held the connection. */
  public boolean removeConnection(String name) throws ConnectionException
  {
    disconnect(name, true);
    synchronized (this)
    {
      if (_conns.remove(name) == null)
      {
        return false;
      }
      save();
    }
    fire(new ConnectionsEvent(this, name, name), 1);
    return true;
  }

  private static Properties copyOf(String name, Properties props)
  {
    Properties p = new Properties();
    if (props != null)
    {
      for (Map.Entry<Object, Object> e : props.entrySet())
      {
        p.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
      }
    }
    p.setProperty("ConnName", name);
    return p;
  }

  private void save() throws ConnectionException
  {
    _file.write(_conns);
  }

  /**
   * The Database of an open connection. With connect, a closed connection is opened; without it,
   * null is returned for a connection that is not open.
   */
  public Database getDatabase(String name, boolean connect) throws DBException
  {
    Properties props;
    synchronized (this)
    {
      Database db = _open.get(name);
      if (db != null && db.isConnectionAlive())
      {
        return db;
      }
      _open.remove(name);
      if (!connect)
      {
        return null;
      }
      props = _conns.get(name);
      if (props == null)
      {
        throw new DBException(null, "No connection named " + name + " in " + _storeName);
      }
      props = copyOf(name, props);
    }
    Connection conn;
    try
    {
      // a user without a saved password: the add-ins' prompter asks for it (and keeps it for the session)
      conn = props.getProperty("user") != null && props.getProperty("password") == null
             && OracleConnectionCreator.getCreator().shouldPromptForPassword(props)
             ? DatabaseProviderHelper.getPasswordPrompter().promptForPassword(props, name, DatabaseConnections::open)
             : open(props);
    }
    catch (SQLException e)
    {
      throw new DBException(e);
    }
    synchronized (this)
    {
      Database db = _open.get(name);
      if (db != null && db.isConnectionAlive())
      {
        closeQuietly(conn);
        return db;
      }
      // a reconnect opens another session with the same properties (the password the prompter took among them)
      Properties opened = props;
      db = DatabaseFactory.findOrCreateDatabase(_storeName + "#" + name, conn, () -> open(opened));
      _open.put(name, db);
      return db;
    }
  }


  public synchronized boolean isConnectionOpen(String name)
  {
    Database db = _open.get(name);
    return db != null && db.isConnectionAlive();
  }

  /**
   * Closes the open connection. Unless forced, each disconnect listener may refuse; false then
   * tells that the connection stays open.
   */
  public boolean disconnect(String name, boolean force) throws ConnectionException
  {
    Database db;
    synchronized (this)
    {
      db = _open.get(name);
    }
    if (db == null)
    {
      return true;
    }
    ConnectionsEvent evt = new ConnectionsEvent(this, name, name);
    if (!force)
    {
      for (DisconnectListener l : _disconnectListeners)
      {
        if (!l.canDisconnect(evt))
        {
          return false;
        }
      }
    }
    // out of the open list before the listeners hear of it: a lookup meanwhile must not take the closing session up again
    synchronized (this)
    {
      _open.remove(name);
    }
    for (DisconnectListener l : _disconnectListeners)
    {
      l.connectionDisconnected(evt);
    }
    db.close();
    return true;
  }

  /** A new JDBC connection of its own for the named connection; the caller closes it. */
  public Connection getUniqueConnection(String name) throws ConnectionException
  {
    Properties props;
    synchronized (this)
    {
      props = _conns.get(name);
      if (props == null)
      {
        throw new ConnectionException("No connection named " + name + " in " + _storeName);
      }
      props = copyOf(name, props);
    }
    try
    {
      return open(props);
    }
    catch (SQLException e)
    {
      throw new ConnectionException(e);
    }
  }

  /** Opens and closes a connection with these properties; the failure, if any, is thrown. */
  public void testConnection(Properties props) throws ConnectionException
  {
    try
    {
      closeQuietly(open(props));
    }
    catch (SQLException e)
    {
      throw new ConnectionException(e);
    }
  }

  /** Opens a JDBC connection: Oracle connections through the Oracle connection creator, others through DriverManager. */
  static Connection open(Properties props) throws SQLException
  {
    String url = props.getProperty("customUrl", props.getProperty("URL"));
    if ("oraJDBC".equals(props.getProperty("subtype")) || (url != null && url.startsWith("jdbc:oracle:")))
    {
      return OracleConnectionCreator.getCreator().getConnection(props);
    }
    if (url == null)
    {
      throw new SQLException("The connection has no URL");
    }
    OracleConnectionCreator.loadDriver(props.getProperty("driver"));
    String user = props.getProperty("user");
    String password = props.getProperty("password");
    return user == null ? DriverManager.getConnection(url) : DriverManager.getConnection(url, user, password == null ? "" : password);
  }

  private static void closeQuietly(Connection c)
  {
    try
    {
      c.close();
    }
    catch (SQLException e)
    {
      // nothing more to release
    }
  }

  public void addListener(ConnectionsListener l)
  {
    _listeners.add(l);
  }

  public void removeListener(ConnectionsListener l)
  {
    _listeners.remove(l);
  }

  public void addDisconnectListener(DisconnectListener l)
  {
    _disconnectListeners.add(l);
  }

  public void removeDisconnectListener(DisconnectListener l)
  {
    _disconnectListeners.remove(l);
  }


  private void fire(ConnectionsEvent evt, int kind)
  {
    for (ConnectionsListener l : _listeners)
    {
      if (kind == 0)
      {
        l.connectionAdded(evt);
      }
      else if (kind == 1)
      {
        l.connectionRemoved(evt);
      }
      else
      {
        l.connectionUpdated(evt);
      }
    }
  }
}
