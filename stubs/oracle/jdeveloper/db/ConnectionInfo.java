// Stand-in for the IDE host API (not rebuilt here): a connection named by its store and its name.
package oracle.jdeveloper.db;

public class ConnectionInfo
{
  private final String _storeName;
  private final String _connectionName;

  public ConnectionInfo(String storeName, String connectionName)
  {
    _storeName = storeName;
    _connectionName = connectionName;
  }

  public String getStoreName()
  {
    return _storeName;
  }

  public String getConnectionName()
  {
    return _connectionName;
  }
}
