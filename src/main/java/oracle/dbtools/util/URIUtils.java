package oracle.dbtools.util;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Builds URIs, failing with IllegalArgumentException on bad text.
 */
public final class URIUtils
{
  private URIUtils()
  {
  }

  public static URI newURI(String text)
  {
    return newURI(text, false);
  }

  /**
   * @param folder end the path with "/" (so that relative names resolve inside it)
   */
  public static URI newURI(String text, boolean folder)
  {
    String t = text.trim();
    if (folder && !t.endsWith("/"))
    {
      t = t + "/";
    }
    try
    {
      return new URI(t);
    }
    catch (URISyntaxException e)
    {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  public static URI newURI(URI base, String relative)
  {
    return newURI(base, relative, false);
  }

  /**
   * @return the relative path resolved inside the base (which counts as a folder)
   */
  public static URI newURI(URI base, String relative, boolean folder)
  {
    URI b = base.getPath() != null && base.getPath().endsWith("/") ? base : newURI(base.toString(), true);
    String r = relative.startsWith("/") ? relative.substring(1) : relative;
    URI resolved = b.resolve(r);
    return folder ? newURI(resolved.toString(), true) : resolved;
  }

  public static URI newURI(String scheme, String host, int port, String path, boolean folder)
  {
    try
    {
      URI u = new URI(scheme, null, host, port, path == null || path.length() == 0 ? "/" : path, null, null);
      return folder ? newURI(u.toString(), true) : u;
    }
    catch (URISyntaxException e)
    {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }
}
