/*
 * Describes one navigator object type: it keeps the type string and builds the node descriptor
 * from the element's node definition during construction. If that definition names an
 * implementation class, an instance is made through its no-argument constructor and given an
 * XmlNodeImpl delegate. Otherwise, or if creation fails, the XmlNodeImpl itself serves as the
 * node. Without a node element, getNode returns null.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.db.model.DatabaseObject;
import oracle.dbtools.raptor.navigator.db.model.ObjectType;
import oracle.dbtools.xml.navigator.NodeElement;
import oracle.dbtools.xml.navigator.ObjectTypeElement;

public class XmlObjectType extends XmlFolderOwner implements ObjectType {

  private String m_type;
  private DatabaseObject m_nodeImpl;
  
  public XmlObjectType(String name, String type, NavigatorDescriptor owner, ObjectTypeElement elem) {
    super(name, owner, elem);
    m_type = type;
    initNode(elem.getNode());
  }
  
  public String getType() {
    return m_type;
  }

  public DatabaseObject getNode() {
    return m_nodeImpl;
  }
  
  private void initNode(NodeElement nodeEl) {
    if (nodeEl != null) {
      XmlNodeImpl nodeDelegate = new XmlNodeImpl(this, m_desc, nodeEl);
      Class<? extends DatabaseObject> implClass = nodeDelegate.getDBObjectImplementationClass();
      if (implClass != null) {
        // The assert only runs with assertions enabled; otherwise a class of the wrong kind fails
        // at the cast and falls back in the catch.
        assert(AbstractNodeImpl.class.isAssignableFrom(implClass));
        try {
          AbstractNodeImpl node = (AbstractNodeImpl) implClass.newInstance();
          node.setItemDelegate(nodeDelegate);
          m_nodeImpl = node;
        } catch (Exception e) {
          // Logs the top stack frame as the message along with the full exception, then keeps the
          // plain delegate so the type still has a node.
          Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
          m_nodeImpl = nodeDelegate;
        }
      } else {
        m_nodeImpl = nodeDelegate;
      }
    }
  }

  boolean isIncludesSynonyms() {
    return m_includesSyns;
  }

  @Override
  public DatabaseFolder[] getFolders() {
    return super.getFoldersImpl();
  }
}
