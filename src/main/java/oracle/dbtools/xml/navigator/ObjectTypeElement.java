package oracle.dbtools.xml.navigator;

import org.w3c.dom.Element;

/**
 * An "objectType" element: one kind of database object (id), the connection type it belongs to
 * (connType), its folders and its node. The special ids SCHEMAS and CATALOGS describe the schema
 * and catalog lists.
 */
public class ObjectTypeElement extends AbstractFolderOwner
{
  ObjectTypeElement(Element element)
  {
    super(element);
  }

  /**
   * @return the ObjectType subclass that wraps this type, or null
   */
  public String getImplementationClass()
  {
    return attr("implClass");
  }

  public NodeElement getNode()
  {
    Element node = child(getElement(), "node");
    return node != null ? new NodeElement(node) : null;
  }
}
