// Stand-in for the IDE host API (not rebuilt here): opens the connection editor that the add-ins register (their connection dialog).
package oracle.jdeveloper.db;

public final class DatabaseConnectionEditor
{
  /** Shows the editor for a connection of a store (a new one when connName is null); null when cancelled. */
  public interface Launcher
  {
    ConnectionInfo launchEditor(DatabaseConnections store, String connName);
  }

  private static Launcher s_launcher;

  private DatabaseConnectionEditor()
  {
  }

  /** The launcher registers the add-ins' connection dialog here. */
  public static synchronized void setLauncher(Launcher launcher)
  {
    s_launcher = launcher;
  }

  public static synchronized Launcher createLauncher()
  {
    if (s_launcher == null)
    {
      throw new IllegalStateException("No connection editor is registered");
    }
    return s_launcher;
  }

  public static ConnectionInfo editConnection(String storeName, String connName)
  {
    return createLauncher().launchEditor(DatabaseConnectionStores.getInstance().getStore(storeName), connName);
  }
}
