// Stand-in for the IDE host API (not rebuilt here): decides the node class for a URL (registered recognizers,
// then file extensions; text otherwise) and creates the node.
package oracle.ide.model;

import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.ide.net.URLFileSystem;

public abstract class Recognizer
{
  private static final List<Recognizer> s_recognizers = new CopyOnWriteArrayList<Recognizer>();
  private static final Map<String, Class<? extends Node>> s_extensions = new ConcurrentHashMap<String, Class<? extends Node>>();
  private static final Map<Class<?>, DocumentInfo> s_documentInfo = new ConcurrentHashMap<Class<?>, DocumentInfo>();

  /** The node class for the URL, or null when this recognizer does not know it. */
  public abstract Class<? extends Node> recognize(URL url);

  /** A new node of the class at the URL. */
  public Node create(URL url, Class nodeClass) throws IllegalAccessException, InstantiationException
  {
    Node node;
    try
    {
      node = (Node) nodeClass.getDeclaredConstructor().newInstance();
    }
    catch (NoSuchMethodException | java.lang.reflect.InvocationTargetException e)
    {
      InstantiationException ie = new InstantiationException(nodeClass.getName());
      ie.initCause(e);
      throw ie;
    }
    node.setURL(url);
    return node;
  }

  public static void registerLowPriorityRecognizer(Recognizer recognizer)
  {
    s_recognizers.add(recognizer);
  }

  /** Files ending in the extension (with or without the dot) become nodes of the class. */
  public static void mapExtensionToClass(String extension, Class<? extends Node> nodeClass)
  {
    s_extensions.put(normalize(extension), nodeClass);
  }

  public static void registerDocumentInfo(Class<? extends Node> nodeClass, DocumentInfo info)
  {
    s_documentInfo.put(nodeClass, info);
  }

  public static DocumentInfo getDocumentInfo(Class<?> nodeClass)
  {
    return s_documentInfo.get(nodeClass);
  }

  /** The recognizer that knows the URL (a plain one for extensions and text otherwise) and its node class. */
  static Object[] recognizeURL(URL url)
  {
    for (Recognizer r : s_recognizers)
    {
      Class<? extends Node> c = r.recognize(url);
      if (c != null)
      {
        return new Object[] { r, c };
      }
    }
    Class<? extends Node> c = s_extensions.get(normalize(URLFileSystem.getSuffix(url)));
    return new Object[] { PLAIN, c != null ? c : UnrecognizedTextNode.class };
  }

  private static String normalize(String extension)
  {
    String e = extension == null ? "" : extension.toLowerCase();
    return e.startsWith(".") ? e : "." + e;
  }

  private static final Recognizer PLAIN = new Recognizer()
  {
    public Class<? extends Node> recognize(URL url)
    {
      return null;
    }
  };
}
