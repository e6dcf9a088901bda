package oracle.dbtools.raptor.navigator.net.editor;

import java.lang.ref.Cleaner;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Collects the temporary "sqldev.xml" URLs made for one XMLType value. When the collector is no
 * longer reachable (its value is gone), their temporary files are released.
 */
class XMLTypeURLTemporaryCollector
{
  private static final Cleaner CLEANER = Cleaner.create();

  private final List<URL> m_urls = new CopyOnWriteArrayList<URL>();

  XMLTypeURLTemporaryCollector()
  {
    CLEANER.register(this, new Releaser(m_urls));
  }

  /**
   * Releases the URLs; it holds the list only, so the collector itself can become unreachable.
   */
  private static final class Releaser implements Runnable
  {
    private final List<URL> m_urls;

    Releaser(List<URL> urls)
    {
      m_urls = urls;
    }

    public void run()
    {
      for (URL url : m_urls)
      {
        XMLTypeURLFileSystemHelper.releaseXMLTypeURL(url);
      }
      m_urls.clear();
    }
  }

  void pushURL(URL url)
  {
    if (!m_urls.contains(url))
    {
      m_urls.add(url);
    }
  }
}
