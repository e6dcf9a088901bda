package oracle.dbtools.test;

import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import oracle.dbtools.raptor.utils.Connections.ConnectionKey;
import oracle.ide.Addin;
import oracle.ide.boot.Launcher;
import oracle.jdeveloper.db.DatabaseConnections;

/**
 * Starts the program once per test run, as the launcher does (the manifest, the add-ins), in a
 * settings folder of its own, and adds named connections to the embedded database stand-in.
 */
public final class TestHost
{
  private static List<Addin> s_addins;

  private TestHost()
  {
  }

  public static synchronized List<Addin> start()
  {
    if (s_addins == null)
    {
      try
      {
        System.setProperty("ide.user.dir", Files.createTempDirectory("ide-test").toString());
        s_addins = Launcher.start(new String[0], false);
      }
      catch (Exception e)
      {
        throw new IllegalStateException(e);
      }
    }
    return s_addins;
  }

  /**
   * Adds (or replaces) a connection of that name for the given user to the database of the given
   * service, and returns its qualified name ("store#name", as the program names connections).
   */
  public static String addConnection(String name, String user, String service)
  {
    return addConnection(name, user, user, service);
  }

  /** The same with the user's password. */
  public static String addConnection(String name, String user, String password, String service)
  {
    start();
    Properties p = new Properties();
    p.setProperty("subtype", "oraJDBC");
    p.setProperty("driver", "oracle.jdbc.OracleDriver");
    p.setProperty("customUrl", "jdbc:oracle:thin:@localhost:1521/" + service);
    p.setProperty("hostname", "localhost");
    p.setProperty("port", "1521");
    p.setProperty("serviceName", service);
    p.setProperty("user", user);
    p.setProperty("password", password);
    p.setProperty("ConnName", name);
    try
    {
      DatabaseConnections store = DatabaseConnections.getInstance();
      if (store.listConnections().contains(name))
      {
        store.removeConnection(name);
      }
      store.addConnection(name, p);
      return ConnectionKey.createConnectionKey(store.getStoreName(), name).getQualifiedName();
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
  }

  /** Removes the connections of those names that the program's store holds (made by an earlier run of a test). */
  public static void removeConnections(String... names)
  {
    start();
    try
    {
      DatabaseConnections store = DatabaseConnections.getInstance();
      for (String name : names)
      {
        if (store.listConnections().contains(name))
        {
          store.removeConnection(name);
        }
      }
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
  }
}
