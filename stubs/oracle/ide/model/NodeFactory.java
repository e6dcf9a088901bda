// Stand-in for the IDE host API (not rebuilt here): keeps one node per URL; a node made elsewhere that takes a URL is
// found by it too, while it lives.
package oracle.ide.model;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.HashMap;
import java.util.Map;

public final class NodeFactory
{
  private static final Map<String, Node> s_nodes = new LinkedHashMap<String, Node>();
  /** The nodes not made here, by the URL they last took (e.g. the navigator's folders). */
  private static final Map<String, WeakReference<Node>> s_located = new HashMap<String, WeakReference<Node>>();

  private NodeFactory()
  {
  }

  private static String key(URL url)
  {
    return url.toExternalForm();
  }

  public static synchronized Node find(URL url)
  {
    if (url == null)
    {
      return null;
    }
    Node node = s_nodes.get(key(url));
    WeakReference<Node> located = node == null ? s_located.get(key(url)) : null;
    return located != null ? located.get() : node;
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
    else
    {
      WeakReference<Node> old = oldURL != null ? s_located.get(key(oldURL)) : null;
      if (old != null && old.get() == node)
      {
        s_located.remove(key(oldURL));
      }
      if (node.getURL() != null)
      {
        s_located.put(key(node.getURL()), new WeakReference<Node>(node));
      }
    }
  }

  public static synchronized void uncache(URL url)
  {
    if (url != null)
    {
      s_nodes.remove(key(url));
      s_located.remove(key(url));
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
