package oracle.dbtools.raptor.utils;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reading values from DOM nodes: attributes, child elements and their text; escaping text to write.
 */
public final class XMLHelper
{
  private XMLHelper()
  {
  }

  /**
   * @return the value of the node's attribute, or null (also for a null node)
   */
  public static String getAttributeNode(Node node, String name)
  {
    if (node == null)
    {
      return null;
    }
    NamedNodeMap attrs = node.getAttributes();
    if (attrs == null)
    {
      return null;
    }
    Node attr = attrs.getNamedItem(name);
    return attr != null ? attr.getNodeValue() : null;
  }

  /**
   * @return the first child element of that name, or null
   */
  public static Node getChildNode(Node node, String name)
  {
    if (node == null)
    {
      return null;
    }
    NodeList nl = node.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++)
    {
      Node n = nl.item(i);
      if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName()))
      {
        return n;
      }
    }
    return null;
  }

  /**
   * @return the text of the first child element of that name, or null when there is none
   */
  public static String getNodeValue(Node node, String name)
  {
    Node child = getChildNode(node, name);
    return child != null ? getText(child) : null;
  }

  /**
   * @return the text (and CDATA) content of the node
   */
  public static String getText(Node node)
  {
    StringBuilder sb = new StringBuilder();
    NodeList nl = node.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++)
    {
      Node n = nl.item(i);
      if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
      {
        sb.append(n.getNodeValue());
      }
    }
    return sb.toString();
  }

  /**
   * @return the text with &amp;, &lt; and &quot; escaped, for an attribute value or element text;
   *         null stays null
   */
  public static String escape(String s)
  {
    if (s == null)
    {
      return s;
    }
    return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }
}
