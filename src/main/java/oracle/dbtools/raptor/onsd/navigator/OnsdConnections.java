/*
 * Root navigator node listing store connections, kept as a lazily created singleton. Opening it
 * adds a node for each connection the NSConnections registry lists and then subscribes to registry
 * events. Those events add or remove child nodes and open or close existing ones. Closing the node
 * only unsubscribes.
 */
package oracle.dbtools.raptor.onsd.navigator;

import java.io.IOException;
import java.net.URL;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.DatabaseTypeRoot;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.onsd.OnsdBrowserResources;
import oracle.dbtools.raptor.onsd.connection.NSConnectionEvent;
import oracle.dbtools.raptor.onsd.connection.NSConnections;
import oracle.dbtools.raptor.onsd.connection.NSConnectionsListener;
import oracle.ide.model.UpdateMessage;

public class OnsdConnections extends DatabaseTypeRoot implements
        NSConnectionsListener {

    /**
     * Created on first use; getInstance is synchronized so only one instance is made.
     */
    private static OnsdConnections INSTANCE = null;

    public static synchronized OnsdConnections getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new OnsdConnections();
        }
        return INSTANCE;
    }

    /**
     * The URL is built from the sqldev.onsd type and the name. canOpen chooses find-or-create over
     * find-only, and find-only returns null for a name with no node yet.
     */
    public static OnsdConnection getConnectionNode(String cName, boolean canOpen) {
    	OnsdConnection connectionNode = null;
    	URL url = DBURLFormatHelper.getURL("sqldev.onsd", cName);
    	
        if (canOpen) {
            connectionNode = OnsdConnection.findOrCreateConnectionNode(url);
        } else {
        	connectionNode = OnsdConnection.findConnectionNode(url);
        }

        return connectionNode;
    }

    private OnsdConnections() {
    }

    public String getKey() {
        return getShortLabel();
    }

    public String getDatabaseType() {
        // The same type string getConnectionNode uses to build connection URLs.
        return "sqldev.onsd";
    }

    public int getWeight() {
        return 1;
    }

    public String getShortLabel() {
        return OnsdBrowserResources.getString("ONSD_CONNECTIONS_NODE");
    }

    public Icon getIcon() {
        return OnsdBrowserResources.getIcon("ONSD_CONNS_ICON");
    }

    protected void openImpl() throws IOException {
    	NSConnections connections = NSConnections.getInstance();

        // Children are added while holding the _children lock, so others that lock it do not see
        // the list half filled.
        synchronized (_children) {
            String conns[] = connections.listConnections();

            for (String cName : conns) {
            	OnsdConnection conn = getConnectionNode(cName, true);
                if (conn != null) {
                    _children.add(conn);
                }
            }
        }

        // The listener is added only after the initial list is built; closeImpl removes it.
        connections.addListener(this);
    }

    protected void closeImpl() throws IOException {
    	NSConnections connections = NSConnections.getInstance();

        connections.removeListener(this);
    }

    public void markDirty(boolean dirty) {
    }

    // NSConnectionsListener
    public void connectionAdded(NSConnectionEvent ce) {
    	// An added connection gets a node created if needed and is added to this root.
    	OnsdConnection conn = getConnectionNode(ce.getConnectionName(), true);
        if (conn != null) {
            add(conn, true);
        }
    }

    public void connectionRemoved(NSConnectionEvent ce) {
    	// Find-only lookup, so removing an unknown name creates nothing and does nothing.
    	OnsdConnection conn = getConnectionNode(ce.getConnectionName(), false);
        if (conn != null) {
            remove(conn, true);
        }
    }

    public void connectionModified(NSConnectionEvent ce) {
    }

    public void connectionOpened(NSConnectionEvent ce) {
    	OnsdConnection conn = getConnectionNode(ce.getConnectionName(), false);
        if (conn != null) {
            // The opened event is fired only when openConnection returns true.
            if (conn.openConnection()) {
                UpdateMessage.fireObjectOpened(conn);
            }
        }
    }

    public void connectionClosed(NSConnectionEvent ce) {
    	OnsdConnection conn = getConnectionNode(ce.getConnectionName(), false);
        if (conn != null) {
            // A node that is already closed is left alone and no closed event is fired.
            if (conn.isConnectionOpen()) {
                conn.closeConnection(false);
                UpdateMessage.fireObjectClosed(conn);
            }
        }
    }

}// OnsdConnections
