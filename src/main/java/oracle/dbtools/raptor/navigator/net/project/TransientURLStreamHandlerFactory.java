/*
 * Supplies the stream handler for the sqldev.temp protocol and returns null for any other
 * protocol.
 */
package oracle.dbtools.raptor.navigator.net.project;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import oracle.ide.net.AbstractURLStreamHandler;

public class TransientURLStreamHandlerFactory
  implements URLStreamHandlerFactory
{
  public URLStreamHandler createURLStreamHandler(String protocol)
  {
    return (TransientURLFileSystemHelper.PROTOCOL.equals(protocol) ? new TransientURLStreamHandler() : null);
  }

  private static class TransientURLStreamHandler extends AbstractURLStreamHandler
  {
    public URLConnection openConnection(URL url) throws IOException
    {
      // The connection goes to the backing file URL that TransientURLFileSystemHelper recorded for
      // this path; an unknown path yields null.
      URL delegateURL = TransientURLFileSystemHelper.getBackingURL(url);
      return ((delegateURL != null) ? delegateURL.openConnection() : null);
    }
  }
}
