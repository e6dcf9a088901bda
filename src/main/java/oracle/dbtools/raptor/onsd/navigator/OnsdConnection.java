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
import oracle.ide.model.UpdateMessage;
import oracle.javatools.util.WeakCache;

/**
 * Navigator node for one connection, kept in a static weak cache keyed by connection name so
 * lookups by URL return the same node.
 */
public class OnsdConnection extends BaseConnectionNode<NSConnection> implements
        IConnectionNode<NSConnection> {

    /**
     * Carries a non-IOException cause through the IOException signature of openConnectionImpl.
     */
    public static class ExceptionWrapper extends IOException {
		public ExceptionWrapper(Throwable t) {
            super();
            this.initCause(t);
        }
    }

    private static WeakCache<String, OnsdConnection> s_cache;

    // Node-caching

    protected static WeakCache<String, OnsdConnection> getNodeCache() {
        // Created on first use.
        if (s_cache == null) {
            s_cache = new WeakCache<String, OnsdConnection>();
        }
        return s_cache;
    }

    protected static void cacheNode(String name, OnsdConnection connNode) {
        getNodeCache().put(name, connNode);
    }

    protected static void uncacheNode(String name) {
        getNodeCache().remove(name);
    }

    /**
     * Returns only a cached node; null when the URL has no connection name or nothing is cached
     * under it.
     */
    public static OnsdConnection findConnectionNode(URL url) {
    	OnsdConnection connectionNode = null;
        String name = DBURLFormatHelper.getConnectionName(url);
        if (name != null) {
            connectionNode = getNodeCache().get(name);
        }
        return connectionNode;
    }

    public static OnsdConnection findOrCreateConnectionNode(URL url) {
    	OnsdConnection connectionNode = null;
        String name = DBURLFormatHelper.getConnectionName(url);
        if (name != null) {
            connectionNode = getNodeCache().get(name);
            // setURL caches the new node under its name, so the next lookup finds it.
            if (connectionNode == null) {
            	connectionNode = new OnsdConnection();
            	connectionNode.setURL(url);
            }
        }

        return connectionNode;
    }

    // Connection node

    protected final boolean openConnection() {
        return super.openConnection();
    }

    public final void reopenConnection(NSConnection conn) {
        super.reopenConnection(conn);
    }

    protected final void forgetConnection() {
        super.forgetConnection();
    }

    protected final void closeConnection() {
        super.closeConnection();
    }

    public final boolean isConnectionOpen() {
        return super.isConnectionOpen();
    }

    public String getQualifiedConnectionName() {
        return DBURLFormatHelper.getConnectionName(getURL());
    }

    protected NSConnection openConnectionImpl() throws IOException {
        NSConnection conn = null;
        try {
        	conn = NSConnections.getInstance().getConnection(getQualifiedConnectionName(), true);
            // A null connection is treated as a cancel and reported as a wrapped
            // ConnectionCanceledException.
            if (conn == null) {
                throw new ExceptionWrapper(new ConnectionCanceledException());
            }
        } catch (NSConnectionException ce) {
            // An IOException cause is rethrown as is; any other cause, or the exception itself
            // when it has none, is wrapped.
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
        return(NSConnections.getInstance().closeConnection(getQualifiedConnectionName()));
    }

    // presentation

    public String getShortLabel() {
        return getQualifiedConnectionName();
    }

    public Icon getIcon() {
        return isConnectionOpen() ? OnsdBrowserResources
                .getIcon("ONSD_OPEN_ICON") : OnsdBrowserResources
        		.getIcon("ONSD_ICON");
    }

    /**
     * Moves the cache entry from the old name to the new one; a rename event fires only when both
     * old and new URLs are non-null.
     */
    public void setURL(URL url) {
        boolean isRename = false;
        URL oldURL = getURL();

        if (oldURL != null) {
            isRename = url != null;
            String name = DBURLFormatHelper.getConnectionName(oldURL);
            if (name != null) {
                // Removed before super.setURL so the old name no longer maps to this node.
                uncacheNode(name);
            }
        }

        super.setURL(url);
        if (url != null) {
            String name = DBURLFormatHelper.getConnectionName(url);
            if (name != null) {
                cacheNode(name, this);
            }
        }

        if (isRename) {
            UpdateMessage.fireObjectRenamed(this);
        }
    }
    
    /**
     * Both names are derived from the qualified connection name.
     */
    public String getConnectionName(){
    	return Connections.getConnectionName(getQualifiedConnectionName());
    }
    public String getStoreName(){
    	return Connections.getStoreName(getQualifiedConnectionName());
    }
}
