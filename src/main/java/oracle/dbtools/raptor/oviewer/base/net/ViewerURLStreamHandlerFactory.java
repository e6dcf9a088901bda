/*
 * Supplies the stream handler for the sqldev.viewer protocol, so such URLs can be created. Any
 * attempt to open a connection through them fails with an IOException.
 */
package oracle.dbtools.raptor.oviewer.base.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import oracle.ide.net.AbstractURLStreamHandler;

public class ViewerURLStreamHandlerFactory
  implements URLStreamHandlerFactory {
  public static final String PROTOCOL = "sqldev.viewer";

  public ViewerURLStreamHandlerFactory() {
    super();
  }

  public URLStreamHandler createURLStreamHandler(String string) {
    // Returning null for other protocols leaves those protocols to other handler sources, per the
    // URLStreamHandlerFactory contract.
    return PROTOCOL.equals(string) ? new Handler() : null;
  }

  private static class Handler extends AbstractURLStreamHandler {
    @Override
    public URLConnection openConnection(URL url) throws IOException {
        throw new IOException("not supported");
    }
  }   
}
