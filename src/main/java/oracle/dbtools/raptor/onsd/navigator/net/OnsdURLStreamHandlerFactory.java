/*
 * Supplies the URL stream handler for the sqldev.onsd protocol so URLs with that scheme can be
 * constructed; for any other protocol it returns null, which tells the JVM to look up a handler
 * elsewhere.
 */
package oracle.dbtools.raptor.onsd.navigator.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import oracle.ide.net.AbstractURLStreamHandler;

public class OnsdURLStreamHandlerFactory implements URLStreamHandlerFactory {

    public OnsdURLStreamHandlerFactory() {
        super();
    }

    private static class Handler extends AbstractURLStreamHandler {
        Handler() {
            super();
        }

        @Override
        public URLConnection openConnection(URL url) throws IOException {
            return null;
        }

    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        // The protocol match is exact and case-sensitive.
        if ("sqldev.onsd".equals(protocol)) { //NOI18N
            return new Handler();
        }
        return null;
    }

}
