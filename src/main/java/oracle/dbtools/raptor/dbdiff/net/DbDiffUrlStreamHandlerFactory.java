/*
 * Supplies the URL stream handler for the diff protocol named by
 * DbDiffURLFileSystemHelper.PROTOCOL, and registers this factory with the JDK.
 */
package oracle.dbtools.raptor.dbdiff.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import oracle.ide.net.AbstractURLStreamHandler;

public class DbDiffUrlStreamHandlerFactory implements URLStreamHandlerFactory {

  public URLStreamHandler createURLStreamHandler(String protocol) {
    if (protocol.equals(DbDiffURLFileSystemHelper.PROTOCOL)) {
      return new DiffURLHandler();
    }
    // Any other protocol gets null, which makes the JDK fall back to its built-in handlers.
    return null;
  }

  /**
   * The JDK accepts a factory only once per JVM, and a second call throws an Error.
   */
  public static void register() {
    URL.setURLStreamHandlerFactory(new DbDiffUrlStreamHandlerFactory());
  }

  private static class DiffURLHandler extends AbstractURLStreamHandler {

    public URLConnection openConnection(URL url) throws IOException {
      return null;
    }
  }
  
  public static void main(String[] args) {
    DbDiffUrlStreamHandlerFactory.register();
  }
}
