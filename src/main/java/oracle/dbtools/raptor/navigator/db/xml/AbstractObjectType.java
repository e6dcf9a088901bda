/*
 * Object-type base that forwards each ObjectType query to an XmlObjectType delegate. The delegate
 * is set after construction through the package-private setDelegate, which NavigatorDescriptor
 * calls right after creating a subclass by reflection. Until then, getters return null, false or
 * an empty folder array rather than throwing, so subclasses built this way need the no-argument
 * constructor.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import oracle.dbtools.raptor.navigator.db.model.BaseElement;
import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.db.model.DatabaseObject;
import oracle.dbtools.raptor.navigator.db.model.ObjectType;

public abstract class AbstractObjectType implements ObjectType {
  private XmlObjectType m_delegate;

  protected AbstractObjectType() {
  }

  /**
   * Package-private so only descriptor code in this package can attach the XML-defined type being
   * wrapped.
   */
  void setDelegate(XmlObjectType delegate) {
    m_delegate = delegate;
  }

  protected BaseElement getDelegate() {
    return m_delegate;
  }

  protected NavigatorDescriptor getNavigatorDescriptor() {
    return m_delegate != null ? m_delegate.getNavigatorDescriptor() : null;
  }

  public DatabaseFolder[] getFolders() {
    return m_delegate != null ? m_delegate.getFolders() : new DatabaseFolder[0];
  }

  public DatabaseObject getNode() {
    return m_delegate != null ? m_delegate.getNode() : null;
  }

  public String getDBType() {
    return m_delegate != null ? m_delegate.getDBType() : null;
  }

  public String getType() {
   return m_delegate != null ? m_delegate.getType() : null;
  }

  public boolean isTreeOnly() {
    return m_delegate != null ? m_delegate.isTreeOnly() : false;
  }

  public boolean requiresParentObject() {
    return m_delegate != null ? m_delegate.requiresParentObject() : false;
  }
}
