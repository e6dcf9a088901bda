// Stand-in for the IDE host API (not rebuilt here): the base of nodes that stand for database objects; the object is looked up in the node's connection by its TYPE, SCHEMA and name properties.
package oracle.ide.db.model;

import oracle.ide.model.Node;
import oracle.javatools.db.DBObject;
import oracle.javatools.db.DBObjectProvider;

public abstract class BaseDBObjectNode extends Node implements DBObjectNode
{
  protected BaseDBObjectNode()
  {
  }

  public abstract Object getProperty(String name);

  public DBObjectProvider getProvider()
  {
    return DBObjectNodeSupport.findProvider(getProviderIdentifier());
  }

  public DBObject getDBObject()
  {
    Object name = getProperty("INTERNAL_NAME");
    return DBObjectNodeSupport.findObject(getProvider(), getProperty("TYPE"), getProperty("SCHEMA"),
                                          name != null ? name : getProperty("NAME"));
  }
}
