// Stand-in for the IDE host API (not rebuilt here): a link in a log page; clicking it calls go().
package oracle.ide.log;

import java.net.URL;

public class Href
{
  private final String _label;
  private final URL _url;

  public Href(String label, URL url)
  {
    _label = label;
    _url = url;
  }

  public URL getURL()
  {
    return _url;
  }

  /** What a click does; this plain link does nothing. */
  public void go()
  {
  }

  @Override
  public String toString()
  {
    return _label;
  }
}
