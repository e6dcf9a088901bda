/*
 * Backs sqldev.temp URLs with real temporary files so that IDE file-system calls on them read and
 * write ordinary disk files. createTransientURL builds the URL and, the first time it sees a path,
 * creates that path's backing file. The other methods look up the backer by URL path and forward
 * to it. When no backer exists, they fail or report absence.
 */
package oracle.dbtools.raptor.navigator.net.project;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import oracle.dbtools.util.Resource;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFileSystemHelper;

public class TransientURLFileSystemHelper
  extends URLFileSystemHelper
{
  final static Logger LOGGER = Logger.getLogger(TransientURLFileSystemHelper.class.getName());

  public static final String PROTOCOL = "sqldev.temp";
  /**
   * Keyed by path string, so any URL with the same path shares one backer.
   */
  private static Map<String, URL> s_backers = new HashMap();

  static URL createTransientURL(String path)
  {
    URL url = URLFactory.newURL(URLFactory.newDirURL("sqldev.temp", "/tmp/"), path);
    String key = url.getPath();
    if (!(s_backers.containsKey(key))) {
      String suffix = "";

      // Character 46 is '.', so the backer keeps the extension: path "scripts/a.sql" gives suffix
      // ".sql" and a backing file named bck, then generated characters, then .sql.
      int idx = (path != null) ? path.lastIndexOf(46) : -1;
      if (idx >= 0) {
        suffix = path.substring(idx);
      }
      try {
        File f = File.createTempFile("bck", suffix, Resource.RAPTOR_USER_TEMP);
        f.deleteOnExit();
        s_backers.put(key, URLFactory.newFileURL(f));
      } catch (MalformedURLException e) {
        LOGGER.severe(e.getLocalizedMessage());
      } catch (IOException e) {
        LOGGER.severe(e.getLocalizedMessage());
      }
    }
    return url;
  }

  static URL getBackingURL(URL url) {
    String key = url.getPath();
    return s_backers.get(key);
  }

  public long lastModified(URL url) {
    url = getBackingURL(url);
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
    URL backingURL = getBackingURL(url);
    if (backingURL == null) {
      throw new FileNotFoundException(url.toString());
    }
    return URLFileSystem.openOutputStream(backingURL);
  }

  public boolean exists(URL url)
  {
    return (s_backers.get(url.getPath()) != null);
  }

  public boolean isReadOnly(URL url)
  {
    return false;
  }

  public String toRelativeSpec(URL url, URL context, boolean force)
  {
    return (force ? null : url.getPath());
  }

  public boolean isDirectory(URL url) {
    return super.isDirectory(url);
  }
}
