// Stand-in for the IDE host API (not rebuilt here): the parts of jar: URLs.
package oracle.ide.net;

import java.net.URL;

public final class JarUtil
{
  private JarUtil()
  {
  }

  public static boolean isJarURL(URL url)
  {
    return url != null && "jar".equals(url.getProtocol());
  }

  /** The entry inside the jar ("" for the jar itself), or null when not a jar URL. */
  public static String getJarEntry(URL url)
  {
    if (!isJarURL(url))
    {
      return null;
    }
    String spec = url.getPath();
    int sep = spec.indexOf("!/");
    return sep < 0 ? "" : spec.substring(sep + 2);
  }

  /** The URL of the jar file itself. */
  public static URL getJarFileURL(URL url)
  {
    if (!isJarURL(url))
    {
      return url;
    }
    String spec = url.getPath();
    int sep = spec.indexOf("!/");
    return URLFactory.newURL(sep < 0 ? spec : spec.substring(0, sep));
  }
}
