package oracle.dbtools.xml.navigator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A parsed navigator descriptor: a "navigator" root element (attribute RESOURCE_FILE names its
 * bundle) with "connection", "objectType" and "categoryType" children.
 */
public class NavigatorDescriptorFile
{
  private final Element m_root;

  private NavigatorDescriptorFile(Element root)
  {
    m_root = root;
  }

  /**
   * @throws IllegalArgumentException when the document is not a navigator descriptor
   */
  public static NavigatorDescriptorFile createDescriptor(Document doc)
  {
    Element root = doc.getDocumentElement();
    String name = root != null ? (root.getLocalName() != null ? root.getLocalName() : root.getNodeName()) : null;
    if (!"navigator".equals(name))
    {
      throw new IllegalArgumentException("Not a navigator descriptor: " + name);
    }
    return new NavigatorDescriptorFile(root);
  }

  /**
   * @return the base name of the resource bundle for labels and icons, or null
   */
  public String getResourceKey()
  {
    return ItemDescriptor.attr(m_root, "RESOURCE_FILE");
  }

  public List<ConnectionTypeElement> getConnectionTypes()
  {
    List<ConnectionTypeElement> out = new ArrayList<ConnectionTypeElement>();
    for (Element e : ItemDescriptor.children(m_root, "connection"))
    {
      out.add(new ConnectionTypeElement(e));
    }
    return out;
  }

  public List<ObjectTypeElement> getTypes()
  {
    List<ObjectTypeElement> out = new ArrayList<ObjectTypeElement>();
    for (Element e : ItemDescriptor.children(m_root, "objectType"))
    {
      out.add(new ObjectTypeElement(e));
    }
    return out;
  }

  public List<CategoryElement> getCategories()
  {
    List<CategoryElement> out = new ArrayList<CategoryElement>();
    for (Element e : ItemDescriptor.children(m_root, "categoryType"))
    {
      out.add(new CategoryElement(e));
    }
    return out;
  }
}
