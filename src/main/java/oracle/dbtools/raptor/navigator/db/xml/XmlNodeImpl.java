/*
 * Describes a navigator object type declared in XML: its child types and the names of its node,
 * implementation and instance classes. Each class is loaded on first request with the descriptor's
 * class loader and then cached. A node class is also registered with DBNavigatorManager under this
 * type when it first loads. Child type lookups search the declared children in order and return
 * null when nothing matches, and getChildProvider passes that null on.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.navigator.db.DBNavigatorManager;
import oracle.dbtools.raptor.navigator.db.model.ChildType;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseObject;
import oracle.dbtools.raptor.navigator.db.model.FilterChildProvider;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.xml.navigator.ChildTypeElement;
import oracle.dbtools.xml.navigator.NodeElement;
import oracle.ide.model.Element;
import oracle.javatools.util.ModelUtil;

public class XmlNodeImpl extends XmlDatabaseItem implements XmlDBObject, NavigatorXmlElements
{
  private XmlObjectType m_type;
  private List<XmlChildImpl>            m_childTypes = new ArrayList<XmlChildImpl>();
  private String                        m_nodeClassName;
  private Class<? extends Element>      m_nodeClass;
  private String                        m_implClassName;
  private Class<? extends DatabaseObject> m_implClass;
  private String                          m_instClassName;
  private Class<? extends DBObjectInstance> m_instClass;

  protected XmlNodeImpl(XmlObjectType type, NavigatorDescriptor descriptor, NodeElement node)
  {
    super(node, descriptor, type.getType());
    m_type = type;
    m_nodeClassName = node.getNodeClass();
    m_implClassName = node.getImplementationClass();
    m_instClassName = node.getInstanceClass();
    for (ChildTypeElement element : (List<ChildTypeElement>)(List)node.getChildTypes())
    {
      String name = element.getName();
      // Child types keep declaration order, so getChildTypes returns them in that order and
      // getChildTypeImpl finds the first match.
      m_childTypes.add(new XmlChildImpl(name, descriptor, type.getType(), element));
    }
  }

  public ChildType[] getChildTypes()
  {
    return m_childTypes.toArray(new ChildType[0]);
  }

  public ChildType getChildType(String childTypeName)
  {
    return getChildTypeImpl(childTypeName);
  }

  private XmlChildImpl getChildTypeImpl(String childTypeName)
  {
    for (XmlChildImpl childImpl : m_childTypes) {
      // Linear search: the first child type whose name is equal under ModelUtil.areEqual is
      // returned.
      if (ModelUtil.areEqual(childTypeName, childImpl.getChildType())) {
        return childImpl;
      }
    }
    return null;
  }

  public Class<? extends Element> getImplementationClass()
  {
    // Loading is skipped once the class is cached or when the XML named none. A missing class
    // leaves the field null, so the load is tried again on the next call and null is returned.
    if ((m_nodeClass == null) && (m_nodeClassName != null)) {
      try
      {
        // asSubclass throws ClassCastException if the named class is not an Element; the assertion
        // only runs when assertions are enabled.
        m_nodeClass = Class.forName(m_nodeClassName, true, getDescriptor().getDescriptorClassLoader()).asSubclass(Element.class);
        assert (DatabaseNode.class.isAssignableFrom(m_nodeClass));
        // Registration happens only on the load that fills the cache, so this instance registers
        // its type once.
        DBNavigatorManager.registerDatabaseNodeSubtype(m_type.getType(), m_nodeClass);
      }
      catch (ClassNotFoundException e)
      {
      }
    }
    return m_nodeClass;
  }

  Class<? extends DatabaseObject> getDBObjectImplementationClass()
  {
    // Same lazy load as the node class, checked against DatabaseObject and without registration.
    if ((m_implClass == null) && (m_implClassName != null)) {
      try
      {
        m_implClass = Class.forName(m_implClassName, true, getDescriptor().getDescriptorClassLoader()).asSubclass(DatabaseObject.class);
        assert (DatabaseObject.class.isAssignableFrom(m_implClass));
      }
      catch (ClassNotFoundException e)
      {
      }
    }
    return m_implClass;
  }

  public Class<? extends DBObjectInstance> getDBObjectInstanceClass()
  {
    if ((m_instClass == null) && (m_instClassName != null)) {
      try
      {
        m_instClass = Class.forName(m_instClassName, true, getDescriptor().getDescriptorClassLoader()).asSubclass(DBObjectInstance.class);
        assert (DBObjectInstance.class.isAssignableFrom(m_instClass));
      }
      catch (ClassNotFoundException e)
      {
      }
    }
    return m_instClass;
  }

  public Class<? extends FilterChildProvider> getChildProvider(String childTypeName)
  {
    XmlChildImpl childImpl = getChildTypeImpl(childTypeName);
    return childImpl != null ? childImpl.getProviderImpl() : null;
  }
}
