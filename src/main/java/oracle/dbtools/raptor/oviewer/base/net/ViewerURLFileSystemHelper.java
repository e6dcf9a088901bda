/*
 * Builds and parses sqldev.viewer URLs whose path is either a viewer id alone or the id, a colon,
 * and the viewed object's URL, and maps such URLs to the inner object's platform path.
 */
package oracle.dbtools.raptor.oviewer.base.net;

import java.net.URL;

import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFileSystemHelper;

public class ViewerURLFileSystemHelper extends URLFileSystemHelper {


  /**
   * Given the id ViewerNode3 and file:/tmp/x, the path becomes ViewerNode3:file:/tmp/x.
   */
  public static URL wrapURL(String m_id, URL url) {
    String viewerurl = m_id;
    if(url != null){
        viewerurl += ":"+url.toExternalForm();
    }
    
    return URLFactory.newURL("sqldev.viewer", viewerurl);
  }
  
  public static Object[] unwrapURL(URL wrappedURL) {
    
    Object[] result = new Object[2];
    
    String path = wrappedURL.getPath();
    // Splits at the first colon; everything after it is treated as the inner URL. result[0] holds
    // the part before the colon and result[1] the inner URL, or null when there is no colon.
    int colon = path.indexOf(':');

    if ( colon > 0 ) {
      String label = path.substring(0, colon);
      String id = path.substring(colon + 1);
      result[0] = label;
      result[1] = URLFactory.newURL(id);
    }
    else {
      result[0] = path;
      result[1] = null;       
    }
    
    return result;
    
  }

   public ViewerURLFileSystemHelper() {
    super();
  }

  @Override
  public String getPlatformPathName(URL url) {

    String path = url.getPath();
    int colon = path.indexOf(':');

    // A path without a colon, or one starting with it, is returned unchanged.
    if ( colon > 0 ) {
      String id = path.substring(colon + 1);
      URL urlToID = URLFactory.newURL(id);
      return URLFileSystem.getPlatformPathName(urlToID);
    }
    else {
      return path;
    }
  }
  
}
