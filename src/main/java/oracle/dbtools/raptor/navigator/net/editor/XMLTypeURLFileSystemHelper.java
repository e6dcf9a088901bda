/*
 * Maps sqldev.xml URLs onto backing URLs and serves IDE file-system calls on them by forwarding to
 * the backer. The backer is either a temporary .xml file this class creates or a URL the caller
 * supplies. The create methods record each key-to-backer pair in s_backers. For files this class
 * created, they also record the key in s_tempURLs. releaseXMLTypeURL deletes such a file and drops
 * both entries, while manageURLCleanup hands tracked temporary URLs to a collector kept per
 * XMLExtendeType. All of this state is static, so every helper instance sees the same mappings.
 */
package oracle.dbtools.raptor.navigator.net.editor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.logging.Logger;

import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.extendedtype.XMLExtendeType;
import oracle.dbtools.util.Resource;
import oracle.ide.model.Node;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFileSystemHelper;

public class XMLTypeURLFileSystemHelper
  extends URLFileSystemHelper
{
  final static Logger LOGGER = Logger.getLogger(XMLTypeURLFileSystemHelper.class.getName());

  public static final String PROTOCOL = "sqldev.xml";
  /**
   * Key is the sqldev.xml URL and value the URL whose content it stands for; a URL absent here
   * makes exists false and stream opening throw FileNotFoundException.
   */
  private static Map<URL, URL> s_backers = new HashMap();
  private static List<URL> s_tempURLs = new Vector();
  /**
   * Weak keys let an entry and its collector drop out once the XMLExtendeType is no longer
   * strongly reachable.
   */
  private static Map<XMLExtendeType, XMLTypeURLTemporaryCollector> s_collectorMap = new WeakHashMap();

  static URL createXMLTypeURL()
    throws IOException
  {
    URL url = URLFactory.newFileURL(createTemporaryFile());

    return createXMLTypeURL(url, true);
  }

  static URL createXMLTypeURL(URL url) throws IOException
  {
    // A null URL gets a fresh temporary backing file; a supplied URL is wrapped but not marked
    // temporary, so releasing it never deletes the underlying file.
    return url == null ? createXMLTypeURL() : createXMLTypeURL(url, false);
  }

  private static File createTemporaryFile() throws IOException
  {
    File file = File.createTempFile("XMLType", ".xml", Resource.RAPTOR_USER_TEMP);
    file.deleteOnExit();
    return file;
  }

  private static URL createXMLTypeURL(URL url, boolean isTransientFile) throws IOException
  {
    URL key = url;
    // A URL already on the sqldev.xml protocol is returned as its own key and gets no backer entry
    // here.
    if (!(XMLTypeURLStreamHandlerFactory.isHandler(key.getProtocol()))) {
      // The key is the backing URL's path resolved against an empty sqldev.xml directory URL, so
      // the new URL carries the backer's path under the sqldev.xml protocol.
      key = URLFactory.newURL(URLFactory.newDirURL("sqldev.xml", ""), key.getPath());
      s_backers.put(key, url);
    }
    if (isTransientFile) {
      s_tempURLs.add(key);
    }
    return key;
  }

  static URL releaseXMLTypeURL(URL xmlTypeURL)
  {
    // When a tracked temporary file cannot be deleted, the mapping is kept and null is returned,
    // so the URL still resolves afterwards.
    if (releaseTemporaryFileURL(xmlTypeURL)) {
      return s_backers.remove(xmlTypeURL);
    }
    return null;
  }

  static boolean isTemporaryFileURL(URL xmlTypeURL) {
    return ((xmlTypeURL != null) && (s_tempURLs.contains(xmlTypeURL)));
  }

  /**
   * True when there is nothing to delete (null or untracked sqldev.xml URL). For a tracked URL, it
   * is true only if its backing file was deleted and the URL removed from the list; any exception
   * leaves it false.
   */
  private static boolean releaseTemporaryFileURL(URL tempFileURL) {
    boolean kill = false;
    if ((tempFileURL == null) || (!(s_tempURLs.contains(tempFileURL)))) {
      kill = true;
    }
    else {
      try {
        kill = new File(getBackingURL(tempFileURL).toURI()).delete();
        if (kill) {
          kill = s_tempURLs.remove(tempFileURL);
        }
      }
      catch (Exception kill2)
      {
      }
    }
    return kill;
  }

  static URL getBackingURL(URL xmlTypeURL) {
    return s_backers.get(xmlTypeURL);
  }

  static void manageURLCleanup(XMLExtendeType xxt, URL xmlTypeURL)
  {
    if (isTemporaryFileURL(xmlTypeURL)) {
      XMLTypeURLTemporaryCollector c = s_collectorMap.get(xxt);
      if (c == null) {
        c = new XMLTypeURLTemporaryCollector();
        s_collectorMap.put(xxt, c);
      }
      c.pushURL(xmlTypeURL);
    }
  }

  public long lastModified(URL url) {
    url = getBackingURL(url);
    // An unmapped URL reports 0 instead of failing.
    return ((url != null) ? URLFileSystem.lastModified(url) : 0L);
  }

  public InputStream openInputStream(URL url) throws IOException
  {
    URL backingURL = getBackingURL(url);
    if (backingURL == null) {
      throw new FileNotFoundException(url.toString());
    }

    return URLFileSystem.openInputStream(backingURL);
  }

  public OutputStream openOutputStream(URL url) throws IOException
  {
    // Before the backer is touched, a node whose breakout editor listener reports it as not
    // savable makes the save fail with a localized message.
    Node node = XMLTypeNodeFactory.find(url);
    if (node != null) {
      XMLTypeBreakoutEditorAction action = XMLTypeNodeFactory.getAction(node);
      if (action != null) {
        BreakoutEditorListener listener = action.getBreakoutEditorListener();
        if ((listener != null) && (!(listener.savable()))) {
          throw new FileNotFoundException(Messages.getString("XMLTypeEditor.1"));
        }
      }
    }

    URL backingURL = getBackingURL(url);
    if (backingURL == null) {
      throw new FileNotFoundException(url.toString());
    }
    return URLFileSystem.openOutputStream(backingURL);
  }

  public boolean exists(URL url)
  {
    return (s_backers.get(url) != null);
  }

  public boolean isReadOnly(URL url)
  {
    return false;
  }

  public String toRelativeSpec(URL url, URL context, boolean force)
  {
    return (force ? null : url.getPath());
  }

  public String getPlatformPathName(URL url)
  {
    URL backingURL = getBackingURL(url);
    // An unmapped URL falls back to its own path.
    return ((backingURL != null) ? URLFileSystem.getPlatformPathName(backingURL) : url.getPath());
  }

  public String getFileName(URL url)
  {
    URL backingURL = getBackingURL(url);
    return ((backingURL != null) ? URLFileSystem.getFileName(backingURL) : url.getPath());
  }
}
