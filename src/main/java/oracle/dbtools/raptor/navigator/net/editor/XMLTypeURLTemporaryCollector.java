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
    final List<URL> urls = m_urls;
    CLEANER.register(this, new Runnable()
    {
      public void run()
      {
        for (URL url : urls)
        {
          XMLTypeURLFileSystemHelper.releaseXMLTypeURL(url);
        }
        urls.clear();
      }
    });
  }

  void pushURL(URL url)
  {
    if (!m_urls.contains(url))
    {
      m_urls.add(url);
    }
  }
}
