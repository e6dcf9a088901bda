package oracle.dbtools.raptor.support;

import org.w3c.dom.Node;

/**
 * A node of a definition file together with the class loader of that file.
 */
public class MetaXMLReference
{
  private final Node m_node;
  private final ClassLoader m_loader;

  protected MetaXMLReference(Node node, ClassLoader loader)
  {
    m_node = node;
    m_loader = loader != null ? loader : MetaXMLReference.class.getClassLoader();
  }

  public static MetaXMLReference createXMLReference(Node node, ClassLoader loader)
  {
    return new MetaXMLReference(node, loader);
  }

  /**
   * @return a reference to another node of the same file
   */
  public static MetaXMLReference createXMLReference(MetaXMLReference parent, Node node)
  {
    return new MetaXMLReference(node, parent.getReferenceClassLoader());
  }

  public Node getNode()
  {
    return m_node;
  }

  public ClassLoader getReferenceClassLoader()
  {
    return m_loader;
  }
}
