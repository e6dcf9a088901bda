// Stand-in for the maker's XML parser (not used here): hands each JDK DOM node out as an XMLNode (a proxy over it) and takes it back.
package oracle.xml.parser.v2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Entity;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Notation;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

final class DomWrap implements InvocationHandler
{
  /** The user-data key under which a JDK node keeps its XMLNode (a document, its XMLDocument). */
  static final String KEY = "oracle.xml.parser.v2.XMLNode";

  private final Node node;

  private DomWrap(Node node)
  {
    this.node = node;
  }

  /** JDK DOM objects as the stand-in's: nodes as XMLNodes, lists and maps of them likewise. */
  static Object out(Object value)
  {
    if (value instanceof NamedNodeMap)
    {
      return new Attributes((NamedNodeMap) value);
    }
    if (!(value instanceof Node) || value instanceof XMLNode)
    {
      return value;
    }
    Node n = (Node) value;
    Object known = n.getUserData(KEY);
    if (known != null)
    {
      return known;
    }
    Class<?> type;
    switch (n.getNodeType())
    {
      case Node.ELEMENT_NODE: type = XMLElement.class; break;
      case Node.ATTRIBUTE_NODE: type = Attr.class; break;
      case Node.TEXT_NODE: type = Text.class; break;
      case Node.CDATA_SECTION_NODE: type = CDATASection.class; break;
      case Node.COMMENT_NODE: type = Comment.class; break;
      case Node.PROCESSING_INSTRUCTION_NODE: type = ProcessingInstruction.class; break;
      case Node.DOCUMENT_TYPE_NODE: type = DocumentType.class; break;
      case Node.DOCUMENT_FRAGMENT_NODE: type = DocumentFragment.class; break;
      case Node.ENTITY_REFERENCE_NODE: type = EntityReference.class; break;
      case Node.ENTITY_NODE: type = Entity.class; break;
      case Node.NOTATION_NODE: type = Notation.class; break;
      case Node.DOCUMENT_NODE: return new XMLDocument((org.w3c.dom.Document) n);
      default: type = CharacterData.class; break;
    }
    Object wrapped = Proxy.newProxyInstance(DomWrap.class.getClassLoader(), new Class<?>[] { XMLNode.class, type },
                                            new DomWrap(n));
    n.setUserData(KEY, wrapped, null);
    return wrapped;
  }

  /** A JDK node list (often the parent node itself) as a list of XMLNodes. */
  static NodeList list(NodeList list)
  {
    if (list == null)
    {
      return null;
    }
    // Copies the nodes once, so a list from getChildNodes or getElementsByTagName no longer
    // follows later changes to the tree in this stub, unlike the DOM standard, whose NodeList
    // stays live.
    Node[] nodes = new Node[list.getLength()];
    for (int i = 0; i < nodes.length; i++)
    {
      nodes[i] = list.item(i);
    }
    return new Nodes(List.of(nodes));
  }

  /** The JDK node behind an XMLNode, for handing to the JDK's DOM. */
  static Node in(Node value)
  {
    if (value instanceof XMLDocument)
    {
      return ((XMLDocument) value).doc;
    }
    if (value != null && Proxy.isProxyClass(value.getClass()) && Proxy.getInvocationHandler(value) instanceof DomWrap)
    {
      return ((DomWrap) Proxy.getInvocationHandler(value)).node;
    }
    return value;
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
  {
    if (method.isDefault())
    {
      return InvocationHandler.invokeDefault(proxy, method, args);
    }
    if (method.getDeclaringClass() == Object.class)
    {
      switch (method.getName())
      {
        case "equals":
          return args[0] instanceof Node && node.equals(in((Node) args[0]));
        case "hashCode":
          return node.hashCode();
        default:
          return node.toString();
      }
    }
    if (args != null)
    {
      for (int i = 0; i < args.length; i++)
      {
        if (args[i] instanceof Node)
        {
          args[i] = in((Node) args[i]);
        }
      }
    }
    try
    {
      Object result = method.invoke(node, args);
      return method.getReturnType() == NodeList.class ? list((NodeList) result) : out(result);
    }
    catch (InvocationTargetException e)
    {
      throw e.getCause();
    }
  }

  /** A list of nodes, handed out as XMLNodes. */
  static final class Nodes implements NodeList
  {
    private final List<Node> nodes;

    Nodes(List<Node> nodes)
    {
      this.nodes = nodes;
    }

    @Override
    public Node item(int index)
    {
      return index >= 0 && index < nodes.size() ? (Node) out(nodes.get(index)) : null;
    }

    @Override
    public int getLength()
    {
      return nodes.size();
    }
  }

  /** A JDK attribute map, handing its nodes out as XMLNodes. */
  static final class Attributes implements NamedNodeMap
  {
    private final NamedNodeMap map;

    Attributes(NamedNodeMap map)
    {
      this.map = map;
    }

    @Override
    public Node getNamedItem(String name)
    {
      return (Node) out(map.getNamedItem(name));
    }

    @Override
    public Node setNamedItem(Node arg) throws DOMException
    {
      return (Node) out(map.setNamedItem(in(arg)));
    }

    @Override
    public Node removeNamedItem(String name) throws DOMException
    {
      return (Node) out(map.removeNamedItem(name));
    }

    @Override
    public Node item(int index)
    {
      return (Node) out(map.item(index));
    }

    @Override
    public int getLength()
    {
      return map.getLength();
    }

    @Override
    public Node getNamedItemNS(String namespaceURI, String localName) throws DOMException
    {
      return (Node) out(map.getNamedItemNS(namespaceURI, localName));
    }

    @Override
    public Node setNamedItemNS(Node arg) throws DOMException
    {
      return (Node) out(map.setNamedItemNS(in(arg)));
    }

    @Override
    public Node removeNamedItemNS(String namespaceURI, String localName) throws DOMException
    {
      return (Node) out(map.removeNamedItemNS(namespaceURI, localName));
    }
  }
}
