package oracle.dbtools.xml.navigator;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One element of a navigator descriptor file, read straight from the DOM. Attributes that are
 * absent read as null (strings), false (flags) or the given default (numbers).
 */
public abstract class ItemDescriptor
{
  private final Element m_element;

  protected ItemDescriptor(Element element)
  {
    m_element = element;
  }

  protected final Element getElement()
  {
    return m_element;
  }

  /**
   * @return the item's icon (child element "icon"), or null
   */
  public IconElement getIcon()
  {
    Element icon = child(m_element, "icon");
    return icon != null ? new IconElement(icon) : null;
  }

  protected final String attr(String name)
  {
    return attr(m_element, name);
  }

  protected final boolean flag(String name)
  {
    return Boolean.parseBoolean(attr(name));
  }

  protected final double number(String name, double dflt)
  {
    String value = attr(name);
    if (value == null)
    {
      return dflt;
    }
    try
    {
      return Double.parseDouble(value.trim());
    }
    catch (NumberFormatException e)
    {
      return dflt;
    }
  }

  protected final Version version(String name)
  {
    String value = attr(name);
    return value != null ? new Version(value) : null;
  }

  /**
   * @return the queries of the "queries" child element; without one, a set with no queries
   */
  protected final ObjectQueries queries()
  {
    return new ObjectQueries((XMLNode) child(m_element, "queries"));
  }

  /**
   * @return the texts of the direct child elements of that name, in document order
   */
  protected final List<String> texts(String name)
  {
    List<String> out = new ArrayList<String>();
    for (Element e : children(m_element, name))
    {
      out.add(e.getTextContent().trim());
    }
    return out;
  }

  static String attr(Element element, String name)
  {
    if (element == null || !element.hasAttribute(name))
    {
      return null;
    }
    String value = element.getAttribute(name).trim();
    return value.length() > 0 ? value : null;
  }

  static Element child(Element parent, String name)
  {
    List<Element> list = children(parent, name);
    return list.isEmpty() ? null : list.get(0);
  }

  static List<Element> children(Element parent, String name)
  {
    List<Element> out = new ArrayList<Element>();
    if (parent != null)
    {
      for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
      {
        if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(n)))
        {
          out.add((Element) n);
        }
      }
    }
    return out;
  }

  private static String localName(Node n)
  {
    String name = n.getLocalName();
    return name != null ? name : n.getNodeName();
  }
}
