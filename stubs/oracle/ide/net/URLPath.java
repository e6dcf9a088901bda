// Stand-in for the IDE host API (not rebuilt here): an ordered list of URLs without repeats (a class path, shortcuts).
package oracle.ide.net;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class URLPath
{
  private final List<URL> _urls = new ArrayList<URL>();

  public URLPath()
  {
  }

  public URLPath(URL url)
  {
    add(url);
  }

  public synchronized void add(URL url)
  {
    if (url != null && !_urls.contains(url))
    {
      _urls.add(url);
    }
  }

  public void add(URLPath path)
  {
    if (path != null)
    {
      for (URL u : path.asList())
      {
        add(u);
      }
    }
  }

  public void add(List<URL> urls)
  {
    if (urls != null)
    {
      for (URL u : urls)
      {
        add(u);
      }
    }
  }

  public synchronized boolean remove(URL url)
  {
    return _urls.remove(url);
  }

  public synchronized List<URL> asList()
  {
    return new ArrayList<URL>(_urls);
  }

  public synchronized URL[] getEntries()
  {
    return _urls.toArray(new URL[0]);
  }

  /** Replaces the other path's entries with these. */
  public void copyTo(URLPath other)
  {
    List<URL> mine = asList();
    synchronized (other)
    {
      other._urls.clear();
      other._urls.addAll(mine);
    }
  }

  @Override
  public synchronized boolean equals(Object o)
  {
    return o instanceof URLPath && _urls.equals(((URLPath) o).asList());
  }

  @Override
  public synchronized int hashCode()
  {
    return _urls.hashCode();
  }
}
