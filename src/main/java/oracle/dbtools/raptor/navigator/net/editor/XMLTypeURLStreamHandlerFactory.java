/*
 * Supplies the stream handler for the sqldev.xml protocol and returns null for every other
 * protocol, which leaves those to the JVM's other handlers.
 */
package oracle.dbtools.raptor.navigator.net.editor;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import oracle.ide.net.AbstractURLStreamHandler;

public class XMLTypeURLStreamHandlerFactory
  implements URLStreamHandlerFactory
{
  public URLStreamHandler createURLStreamHandler(String protocol)
  {
    return (isHandler(protocol) ? new XMLTypeURLStreamHandler() : null);
  }

  static boolean isHandler(String protocol)
  {
    return "sqldev.xml".equals(protocol);
  }

  private static class XMLTypeURLStreamHandler extends AbstractURLStreamHandler
  {
    public URLConnection openConnection(URL url) throws IOException {
      URL delegateURL = XMLTypeURLFileSystemHelper.getBackingURL(url);
      // The connection is forwarded to the backer registered by XMLTypeURLFileSystemHelper; an
      // unmapped URL yields null rather than an exception.
      return ((delegateURL != null) ? delegateURL.openConnection() : null);
    }
  }
}
