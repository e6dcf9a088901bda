/*
 * Lets the JVM create URLs with the status protocol, such as those StatusNode builds. The factory
 * returns a handler only for that exact, case-sensitive protocol string and null for any other, so
 * other protocols fall back to the JVM defaults. A handler never opens a real connection.
 */
package oracle.dbtools.raptor.status;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import oracle.ide.net.AbstractURLStreamHandler;

public class StatusUrlStreamHandler implements URLStreamHandlerFactory {

    static class UtURLHandler extends AbstractURLStreamHandler {
      
		// No real connection is provided for status URLs.
		@Override
        public URLConnection openConnection(URL url) throws IOException {
            return( null );
        }

    }


    public StatusUrlStreamHandler() {
    }
	
    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        if (protocol.equals(StatusUrlFileSystemHelper.PROTOCOL)) {
            return new UtURLHandler();
        }
        return null;
    }

	public static void register() {
		// Java allows a factory to be installed only once per JVM, and a second call throws an
		// Error.
		URL.setURLStreamHandlerFactory( new StatusUrlStreamHandler() );;
	}

   public static void main(String[] args) {
        register();
    }
}
