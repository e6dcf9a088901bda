package oracle.dbtools.raptor.navigator.net.editor;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

import oracle.dbtools.raptor.extendedtype.XMLExtendeType;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.TextNode;

/**
 * Creates the text nodes that XMLType values are edited in (on "sqldev.xml" URLs backed by a
 * file), and remembers which breakout action and which value each node belongs to.
 */
public final class XMLTypeNodeFactory
{
  private static final Map<Node, XMLTypeBreakoutEditorAction> s_actions = new WeakHashMap<Node, XMLTypeBreakoutEditorAction>();
  private static final Map<XMLExtendeType, Node> s_nodes = new WeakHashMap<XMLExtendeType, Node>();

  private XMLTypeNodeFactory()
  {
  }

  /**
   * @param url the file (or "sqldev.xml" URL) holding the XML; null for a new temporary file
   * @return the node, listened to by the action
   */
  public static synchronized Node findOrCreate(URL url, XMLTypeBreakoutEditorAction action)
    throws IOException, IllegalAccessException, InstantiationException
  {
    URL xmlURL = XMLTypeURLFileSystemHelper.createXMLTypeURL(url);
    Node node = NodeFactory.findOrCreate(TextNode.class, xmlURL);
    XMLTypeBreakoutEditorAction old = s_actions.put(node, action);
    if (old != null)
    {
      node.removeNodeListener(old.getNodeListener());
    }
    action.setNode(node);
    node.addNodeListener(action.getNodeListener());
    XMLTypeURLFileSystemHelper.manageURLCleanup(action.getXMLExtendeType(), xmlURL);
    return node;
  }

  /**
   * @return the node already open on the URL, or null
   */
  public static Node find(URL url)
  {
    return NodeFactory.find(url);
  }

  public static synchronized XMLTypeBreakoutEditorAction getAction(Node node)
  {
    return s_actions.get(node);
  }

  /**
   * @return the node the value was last edited in, or null
   */
  public static synchronized Node lookupNode(XMLExtendeType value)
  {
    return s_nodes.get(value);
  }

  public static synchronized void cacheNode(XMLExtendeType value, Node node)
  {
    s_nodes.put(value, node);
  }
}
