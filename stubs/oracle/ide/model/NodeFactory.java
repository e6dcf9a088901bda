// Stand-in for the IDE host API (not rebuilt here): keeps one node per URL.
package oracle.ide.model;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NodeFactory
{
  private static final Map<String, Node> s_nodes = new LinkedHashMap<String, Node>();

  private NodeFactory()
  {
  }

  private static String key(URL url)
  {
    return url.toExternalForm();
  }

  public static synchronized Node find(URL url)
  {
    return url != null ? s_nodes.get(key(url)) : null;
  }

  /** The node at the URL; a new one of the class the recognizers give when none is kept. */
  public static Node findOrCreate(URL url) throws IllegalAccessException, InstantiationException
  {
    Node node = find(url);
    if (node != null)
    {
      return node;
    }
    Object[] rc = Recognizer.recognizeURL(url);
    return cache(((Recognizer) rc[0]).create(url, (Class<?>) rc[1]));
  }

  /** The node at the URL; a new one of the given class when none is kept. */
  @SuppressWarnings("unchecked")
  public static <T extends Node> T findOrCreate(Class<T> type, URL url) throws IllegalAccessException, InstantiationException
  {
    Node node = find(url);
    if (node == null)
    {
      Object[] rc = Recognizer.recognizeURL(url);
      Recognizer r = rc[1] != null && type.isAssignableFrom((Class<?>) rc[1]) ? (Recognizer) rc[0] : null;
      node = cache(r != null ? r.create(url, type) : createPlain(url, type));
    }
    return (T) node;
  }

  private static Node createPlain(URL url, Class<?> type) throws IllegalAccessException, InstantiationException
  {
    return new Recognizer()
    {
      public Class<? extends Node> recognize(URL u)
      {
        return null;
      }
    }.create(url, type);
  }

  private static synchronized Node cache(Node node)
  {
    Node kept = s_nodes.putIfAbsent(key(node.getURL()), node);
    return kept != null ? kept : node;
  }

  /** Follows a node whose URL changed. */
  static synchronized void recache(Node node, URL oldURL)
  {
    if (oldURL != null && s_nodes.get(key(oldURL)) == node)
    {
      s_nodes.remove(key(oldURL));
      if (node.getURL() != null)
      {
        s_nodes.put(key(node.getURL()), node);
      }
    }
  }

  public static synchronized void uncache(URL url)
  {
    if (url != null)
    {
      s_nodes.remove(key(url));
    }
  }

  /** The kept nodes that are open. */
  public static synchronized Iterator<Node> getOpenNodes()
  {
    List<Node> open = new ArrayList<Node>();
    for (Node n : s_nodes.values())
    {
      if (n.isOpen())
      {
        open.add(n);
      }
    }
    return open.iterator();
  }
}
