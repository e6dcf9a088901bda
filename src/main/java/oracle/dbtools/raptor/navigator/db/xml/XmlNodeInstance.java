/*
 * Represents one object node built from XML. It lists the node's children of a named child type by
 * running that child type's query for the factory's active connection. All of the node's
 * properties are bound as required query values, with NAME passed as PARENT_NAME. Each returned
 * row becomes a child instance that fills its gaps from this node. Equality adds the node type to
 * the inherited comparison.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.db.ConnectionIdentifier;
import oracle.dbtools.raptor.navigator.ObjectQueryInstance;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseObject;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.query.Query;
import oracle.javatools.util.ModelUtil;

class XmlNodeInstance extends AbstractNodeInstance
{
  private XmlObjectFactory m_factory;
  private String m_type;

  XmlNodeInstance(String type, XmlObjectFactory factory, XmlDBObject object)
  {
    super(factory);
    setDescriptor(object);
    m_type = type;
    m_factory = factory;
  }

  public List<DBChildInstance> listChildren(String childTypeName) throws SQLException, AbortException
  {
    List<DBChildInstance> list = new ArrayList<DBChildInstance>();

    XmlChildImpl child = (XmlChildImpl)((DatabaseObject)getDescriptor()).getChildType(childTypeName);
    ConnectionIdentifier activeConnection = m_factory.getConnectionID();
    // An unknown child type, or no query for the active connection, yields an empty list.
    Query query = child != null ? child.getQueries().getQuery(activeConnection, true) : null;
    if (query != null)
    {
      ObjectQueryInstance instance = new ObjectQueryInstance(childTypeName, query);
      for (String key : getPropertyKeys())
      {
        Object property = getProperty(key);

        // The node's own name reaches the child query as PARENT_NAME; for example, a node with
        // NAME EMP binds PARENT_NAME=EMP. The value was already read under the original key.
        if ("NAME".equals(key)) {
          key = "PARENT_NAME";
        }
        instance.setRequiredValue(key, property);
      }
      // The connection lock covers only query execution and is released in finally even on
      // failure.
      lockConnection("listChildren");
      Iterator<? extends Map<String, Object>> result = null;
      try {
        result = instance.executeQuery(activeConnection.getConnection(), null);
      } finally {            
        unlockConnection();
      }
      while (result.hasNext())
      {
        Map<String, Object> map = result.next();
        String name = (String)map.get("NAME");
        if (name != null)
        {
          DBChildInstance objectInstance = m_factory.createChildInstance(m_type, childTypeName);
          for (Map.Entry<String, Object> entry : map.entrySet()) {
            objectInstance.setProperty(entry.getKey(), entry.getValue());
          }
          // A child's TYPE defaults to the child type name. Its PARENT_TYPE defaults to this
          // node's TYPE property, or to the factory type when that is null.
          if (objectInstance.getProperty("TYPE") == null) {
            objectInstance.setProperty("TYPE", childTypeName);
          }
          if (objectInstance.getProperty("PARENT_TYPE") == null)
          {
            String parentType = (String)getProperty("TYPE");
            objectInstance.setProperty("PARENT_TYPE", parentType != null ? parentType : m_type);
          }
          for (String key : getPropertyKeys()) {
            // TYPE is excluded so the parent's type never reaches the child; other parent
            // properties only fill null slots.
            if ((!"TYPE".equals(key)) && (objectInstance.getProperty(key) == null)) {
              objectInstance.setProperty(key, getProperty(key));
            }
          }
          list.add(objectInstance);
        }
      }
    }
    return list;
  }

  public boolean equals(Object obj)
  {
    return (obj == this) || (((obj instanceof XmlNodeInstance)) && (equalsImpl((XmlNodeInstance)obj)));
  }

  public int hashCode()
  {
    // Mixes the type hash with the inherited hash, since equals also requires matching types.
    return m_type.hashCode() | super.hashCode();
  }

  protected boolean equalsImpl(XmlNodeInstance inst)
  {
    return (ModelUtil.areEqual(m_type, inst.m_type)) && (super.equalsImpl(inst));
  }
}
