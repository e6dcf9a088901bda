// Stand-in for the maker's XML parser (not used here): an element of an XMLDocument; the JDK's DOM element is handed on behind it (see DomWrap).
package oracle.xml.parser.v2;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public interface XMLElement extends XMLNode, Element
{
  /** The child elements (direct children only) with the given tag name; "*" matches every one. */
  default NodeList getChildrenByTagName(String name)
  {
    List<Node> found = new ArrayList<>();
    for (Node n = getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeType() == Node.ELEMENT_NODE && ("*".equals(name) || n.getNodeName().equals(name)))
      {
        found.add(n);
      }
    }
    return new DomWrap.Nodes(found);
  }
}
