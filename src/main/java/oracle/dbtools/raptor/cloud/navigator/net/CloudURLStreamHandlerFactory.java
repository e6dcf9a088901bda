package oracle.dbtools.raptor.cloud.navigator.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import oracle.ide.net.AbstractURLStreamHandler;

/**
 * Factory that gives sqldev.cloud URLs a handler that never opens a connection.
 */
public class CloudURLStreamHandlerFactory implements URLStreamHandlerFactory {
    //  Simple URL stream handler
    private static class Handler extends AbstractURLStreamHandler {
            @Override
        public URLConnection openConnection(URL url) throws IOException {
            // Return null indicating that this is not to be treated as a real URL
            // but an internal URL.
            return null;
        }
    }

    // if the protocol is sqldev.cloud then return a bespoke handler. All other ones are handled as normal.
    // There are no real connections or anything.
    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        // Returning null for any other protocol lets the JVM fall back to its default handlers.
        return "sqldev.cloud".equals(protocol) ? new Handler() : null;
    }
}
