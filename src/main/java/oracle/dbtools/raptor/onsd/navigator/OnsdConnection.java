/*
 * Navigator node for one store connection, identified by its URL. The qualified connection name is
 * derived from the URL, and open and close calls go to the shared NSConnections registry under
 * that name. Open failures always reach the caller as IOExceptions: IO causes are rethrown as they
 * are, anything else is wrapped. The icon reflects whether the connection is open, and helper
 * methods split the qualified name into connection and store names.
 */
package oracle.dbtools.raptor.onsd.navigator;

import java.io.IOException;
import java.net.URL;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.BaseConnectionNode;
import oracle.dbtools.raptor.navigator.db.IConnectionNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.onsd.OnsdBrowserResources;
import oracle.dbtools.raptor.onsd.connection.NSConnection;
import oracle.dbtools.raptor.onsd.connection.NSConnectionException;
import oracle.dbtools.raptor.onsd.connection.NSConnections;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.raptor.utils.Connections;

public class OnsdConnection extends BaseConnectionNode<NSConnection> implements
        IConnectionNode<NSConnection> {

    /**
     * Lets any Throwable travel through methods that may only throw IOException, keeping it as the
     * cause.
     */
    public static class ExceptionWrapper extends IOException {
		public ExceptionWrapper(Throwable t) {
            super();
            this.initCause(t);
        }
    }

    // Node-caching is done by BaseConnectionNode, keyed by URL

    public static OnsdConnection findConnectionNode(URL url) {
        // Looks up an existing node only, unlike findOrCreateConnectionNode, which makes one when
        // none exists.
        return findConnectionNodeImpl(url);
    }

    public static OnsdConnection findOrCreateConnectionNode(URL url) {
        return findOrCreateConnectionNodeImpl(url, OnsdConnection.class);
    }

    public String getQualifiedConnectionName() {
        // Every name-based method here uses this value, so it must match the name NSConnections
        // knows the connection by.
        return DBURLFormatHelper.getConnectionName(getURL());
    }

    protected NSConnection openConnectionImpl() throws IOException {
        NSConnection conn = null;
        try {
        	conn = NSConnections.getInstance().getConnection(getQualifiedConnectionName(), true);
            // A null connection is reported as a cancelled connect, wrapped so it fits the
            // IOException signature.
            if (conn == null) {
                throw new ExceptionWrapper(new ConnectionCanceledException());
            }
        } catch (NSConnectionException ce) {
            // An IOException cause is rethrown unchanged; another cause is wrapped. When there is
            // no cause, the NSConnectionException itself is wrapped.
            Throwable cause = ce.getCause();
            if (cause != null) {
                if (cause instanceof IOException) {
                    throw (IOException) cause;
                } else {
                    throw new ExceptionWrapper(cause);
                }
            } else {
                throw new ExceptionWrapper(ce);
            }
        }
        return conn;
    }

    protected boolean closeConnectionImpl() {
        // Returns the registry's result for closing the connection under the qualified name.
        return(NSConnections.getInstance().closeConnection(getQualifiedConnectionName()));
    }

    // presentation

    public String getShortLabel() {
        return getQualifiedConnectionName();
    }

    public Icon getIcon() {
        // The open and closed states use different icons.
        return isConnectionOpen() ? OnsdBrowserResources
                .getIcon("ONSD_OPEN_ICON") : OnsdBrowserResources
        		.getIcon("ONSD_ICON");
    }

    public String getConnectionName(){
    	return Connections.getConnectionName(getQualifiedConnectionName());
    }
    public String getStoreName(){
    	return Connections.getStoreName(getQualifiedConnectionName());
    }
}
