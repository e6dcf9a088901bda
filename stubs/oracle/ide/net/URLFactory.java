// Stand-in for the IDE host API (not rebuilt here): makes URLs: file: ones from paths, and ones of the IDE's own
// protocols (through the handlers registered for them; a protocol without one still makes URLs, which cannot be opened).
package oracle.ide.net;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class URLFactory
{
  private static final Map<String, URLStreamHandler> s_handlers = new ConcurrentHashMap<String, URLStreamHandler>();

  private URLFactory()
  {
  }

  /** The launcher registers the handler factory of a protocol the manifest declares. */
  public static void registerURLStreamHandlerFactory(String protocol, URLStreamHandlerFactory factory)
  {
    URLStreamHandler h = factory.createURLStreamHandler(protocol);
    if (h != null)
    {
      s_handlers.put(protocol, h);
    }
  }

  /** The registered handler of the protocol, or null. */
  public static URLStreamHandler getHandler(String protocol)
  {
    return s_handlers.get(protocol);
  }

  private static URL make(String protocol, String host, String path)
  {
    URLStreamHandler handler = s_handlers.get(protocol);
    try
    {
      if (handler == null)
      {
        try
        {
          return new URL(protocol, host, -1, path);
        }
        catch (MalformedURLException unknown)
        {
          handler = NO_HANDLER;
        }
      }
      return new URL(protocol, host, -1, path, handler);
    }
    catch (MalformedURLException e)
    {
      throw new IllegalArgumentException(protocol + ":" + path, e);
    }
  }

  private static String absolute(String path)
  {
    return path.startsWith("/") ? path : "/" + path;
  }

  private static String dir(String path)
  {
    return path.endsWith("/") ? path : path + "/";
  }

  public static URL newFileURL(File file)
  {
    String path = file.getAbsoluteFile().toURI().getPath();
    return make("file", "", path.endsWith("/") && !file.isDirectory() ? path.substring(0, path.length() - 1) : path);
  }

  public static URL newFileURL(String path)
  {
    return newFileURL(new File(path));
  }

  public static URL newDirURL(File dir)
  {
    return make("file", "", dir(dir.getAbsoluteFile().toURI().getPath()));
  }

  public static URL newDirURL(String path)
  {
    return newDirURL(new File(path));
  }

  public static URL newDirURL(String protocol, String path)
  {
    return make(protocol, null, dir(absolute(path)));
  }

  /** The directory named within the base directory. */
  public static URL newDirURL(URL base, String name)
  {
    return name.isEmpty() ? replacePathPart(base, dir(base.getPath())) : newURL(base, dir(name));
  }

  /** A URL from its external form. */
  public static URL newURL(String spec)
  {
    int colon = spec.indexOf(':');
    if (colon > 1 && s_handlers.containsKey(spec.substring(0, colon)))
    {
      try
      {
        return new URL(null, spec, s_handlers.get(spec.substring(0, colon)));
      }
      catch (MalformedURLException e)
      {
        throw new IllegalArgumentException(spec, e);
      }
    }
    try
    {
      return new URL(spec);
    }
    catch (MalformedURLException e)
    {
      if (colon > 1)
      {
        try
        {
          return new URL(null, spec, NO_HANDLER);
        }
        catch (MalformedURLException e2)
        {
          throw new IllegalArgumentException(spec, e2);
        }
      }
      throw new IllegalArgumentException(spec, e);
    }
  }

  /** A file: path is made absolute; the IDE's own protocols keep the path as given. */
  public static URL newURL(String protocol, String path)
  {
    return make(protocol, null, "file".equals(protocol) ? absolute(path) : path);
  }

  /** The name resolved within the base, taken as a directory. */
  public static URL newURL(URL base, String relative)
  {
    String path = base.getPath();
    return replacePathPart(base, dir(path.isEmpty() ? "/" : path) + (relative.startsWith("/") ? relative.substring(1) : relative));
  }

  /** A free name in the directory, from the generator. */
  public static URL newUniqueURL(URL dir, DefaultNameGenerator names)
  {
    while (true)
    {
      URL url = newURL(dir, names.nextName());
      if (!URLFileSystem.exists(url))
      {
        return url;
      }
    }
  }

  public static URL replacePathPart(URL url, String path)
  {
    if (!path.startsWith("/") && !"file".equals(url.getProtocol()))
    {
      return make(url.getProtocol(), url.getHost(), path);
    }
    try
    {
      return new URL(url, path.startsWith("/") ? path : "/" + path);
    }
    catch (MalformedURLException e)
    {
      throw new IllegalArgumentException(path, e);
    }
  }

  public static URL replaceRefPart(URL url, String ref)
  {
    if (!url.getPath().startsWith("/"))
    {
      return make(url.getProtocol(), url.getHost(), url.getPath() + (ref != null ? "#" + ref : ""));
    }
    try
    {
      return new URL(url, url.getPath() + (ref != null ? "#" + ref : ""));
    }
    catch (MalformedURLException e)
    {
      throw new IllegalArgumentException(ref, e);
    }
  }

  private static final URLStreamHandler NO_HANDLER = new AbstractURLStreamHandler()
  {
    @Override
    public URLConnection openConnection(URL url) throws IOException
    {
      throw new IOException("no handler for " + url.getProtocol() + " URLs");
    }
  };
}
