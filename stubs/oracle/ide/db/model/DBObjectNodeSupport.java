// Stand-in for the IDE host API (not rebuilt here): finds the provider and the database object of a database node.
package oracle.ide.db.model;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import oracle.javatools.db.DBException;
import oracle.javatools.db.DBObject;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.Database;
import oracle.jdeveloper.db.DatabaseConnectionStores;
import oracle.jdeveloper.db.DatabaseConnections;

final class DBObjectNodeSupport
{
  private DBObjectNodeSupport()
  {
  }

  /** The database of the connection named "store#name" (URL-encoded); the default store when no store is named. */
  static DBObjectProvider findProvider(Object providerIdentifier)
  {
    if (providerIdentifier == null)
      return null;
    try
    {
      String q = URLDecoder.decode(providerIdentifier.toString(), "UTF-8");
      int i = q.indexOf('#');
      DatabaseConnections store = i > 0 ? DatabaseConnectionStores.getInstance().getStore(q.substring(0, i))
                                        : DatabaseConnections.getInstance();
      return store != null ? store.getDatabase(q.substring(i + 1), true) : null;
    }
    catch (UnsupportedEncodingException | DBException e)
    {
      return null;
    }
  }

  /** The object of the type, schema and name in the provider's database, or null. */
  static DBObject findObject(DBObjectProvider provider, Object type, Object schema, Object name)
  {
    if (!(provider instanceof Database) || type == null || name == null)
      return null;
    Database db = (Database) provider;
    try
    {
      return db.getObject(type.toString(), schema != null ? db.getSchema(schema.toString()) : db.getDefaultSchema(), name.toString());
    }
    catch (DBException e)
    {
      return null;
    }
  }
}
