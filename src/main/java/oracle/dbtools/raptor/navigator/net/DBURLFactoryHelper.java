/*
 * Builds navigator URLs under the "sqldev.nav" protocol for schema objects whose provider is a
 * Database. The "Body" relationship turns PACKAGE or TYPE into the matching body type. A body is
 * addressed as an enclosed type under its parent object's URL rather than directly under the
 * schema. Providers other than Database have no connection name, so canCreateURL is false for them
 * and createURL returns null.
 */
package oracle.dbtools.raptor.navigator.net;

import java.net.URL;

import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.db.DBURLFactory;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.Database;
import oracle.javatools.db.Schema;
import oracle.javatools.db.SchemaObject;

public class DBURLFactoryHelper implements DBURLFactory.Helper
{
  private static String getParentType(String type)
  {
    String parent = null;
    // Only the two body types have a parent type; every other type returns null and gets a
    // schema-level URL.
    if ("PACKAGE BODY".equals(type))
      parent = "PACKAGE";
    else if ("TYPE BODY".equals(type)) {
      parent = "TYPE";
    }
    return parent;
  }

  public URL createURL(DBObjectProvider obj, SchemaObject schemaObj, String relationship)
  {
    String connName = getConnectionName(obj);
    URL url = null;
    if (connName == null) {
      return url;
    }

    String baseType = schemaObj.getType();

    if ("Body".equals(relationship))
    {
      if ("PACKAGE".equals(baseType))
        baseType = "PACKAGE BODY";
      else if ("TYPE".equals(baseType)) {
        baseType = "TYPE BODY";
      }
    }

    Schema schema = schemaObj.getSchema();

    String name = schemaObj.getName();
    String parent = getParentType(baseType);
    if (parent != null)
    {
      URL parentURL = DBURLFormatHelper.getURL("sqldev.nav", connName, null, schema.getName(), parent);

      parentURL = DBURLFormatHelper.getURL(parentURL, name);
      url = DBURLFormatHelper.getEnclosedTypeURL(parentURL, baseType);
    }
    else {
      url = DBURLFormatHelper.getURL("sqldev.nav", connName, null, schema.getName(), baseType);
    }

    return DBURLFormatHelper.getURL(url, name);
  }

  public boolean canCreateURL(DBObjectProvider obj)
  {
    return getConnectionName(obj) != null;
  }

  private String getConnectionName(DBObjectProvider obj)
  {
    String connName = null;
    if ((obj instanceof Database)) {
      Database db = (Database)obj;
      // The connection name used in URLs is the key's qualified name, built from the connection
      // store plus the connection name.
      Connections.ConnectionKey key = Connections.ConnectionKey.createConnectionKey(db.getConnectionStore(), db.getConnectionName());

      connName = key.getQualifiedName();
    }

    return connName;
  }
}
