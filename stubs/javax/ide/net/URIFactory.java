// Stand-in for the IDE host API (not rebuilt here): builds URIs.
package javax.ide.net;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public final class URIFactory
{
  private URIFactory()
  {
  }

  public static URI newURI(String uri)
  {
    return URI.create(uri);
  }

  public static URI newURI(URL url)
  {
    try
    {
      return url.toURI();
    }
    catch (URISyntaxException e)
    {
      throw new IllegalArgumentException(e);
    }
  }

  /** The URI of relativePath under base, which is taken as a folder. */
  public static URI newURI(URI base, String relativePath)
  {
    String s = base.toString();
    if (!s.endsWith("/"))
    {
      s = s + "/";
    }
    return URI.create(s).resolve(relativePath);
  }
}
