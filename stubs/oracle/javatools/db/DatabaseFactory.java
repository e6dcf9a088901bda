// Stand-in for the IDE host API (not rebuilt here): finds or creates the Database of a JDBC connection.
package oracle.javatools.db;

import java.sql.Connection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

public final class DatabaseFactory
{
  private static final Map<Connection, Database> s_databases = new WeakHashMap<Connection, Database>();

  private DatabaseFactory()
  {
  }

  /** The Database over conn; id is the connection's store#name (its qualified name unencoded) or null. */
  public static Database findOrCreateDatabase(String id, Connection conn) throws DBException
  {
    return findOrCreateDatabase(id, conn, null);
  }

  /** The same; connector opens another session of the connection when the Database connects again (a reconnect). */
  public static synchronized Database findOrCreateDatabase(String id, Connection conn, Callable<Connection> connector)
    throws DBException
  {
    if (conn == null)
    {
      throw new DBException(null, "No connection");
    }
    Database db = s_databases.get(conn);
    if (db == null)
    {
      db = new JdbcDatabase(id, conn, connector);
      s_databases.put(conn, db);
    }
    return db;
  }

  /** An instance of the descriptor class (e.g. Oracle12cR2). */
  public static <T> T getDatabaseDescriptor(Class<T> descriptorClass)
  {
    try
    {
      return descriptorClass.getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalArgumentException(e);
    }
  }
}
