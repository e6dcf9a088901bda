/*
 * Registers one editor listener and one connection listener so that editor activations and
 * connection openings are reported as usage events. Nothing is registered until init is called.
 * The listeners are created lazily and kept in static fields, so every call to init passes the
 * same two instances. Editor events are handled by EditorTracker, while connection events go to an
 * inline listener that acts only when a connection opens.
 */
package oracle.dbtools.raptor.usage;

import java.sql.Connection;
import java.util.logging.Logger;

import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.editor.EditorListener;
import oracle.ide.editor.EditorManager;

/**
 * Adds required listeners to collect requested usages across the product.
 */
public class UsageTrackerInitializer {
    private static EditorListener _editorListener = null;
    private static ConnectionListener _connListener = null;

    public UsageTrackerInitializer() {
        super(); 
    }

    /**
     * Initialize usage tracker. 
     * Register listeners.
     */
    public static void init() {
        EditorManager em = EditorManager.getEditorManager();
        em.addEditorListener(getEditorListener());
        // Connection events come from the shared Connections instance, the same one the listener
        // later queries by connection name.
        Connections.getInstance().addConnectionListener(getConnectionListener());
    }

    private static ConnectionListener getConnectionListener() {
        if (_connListener == null) {
            _connListener = new ConnectionListener() {
                public void connectionAdded(ConnectionEvent connectionEvent) {
                }

                public void connectionRemoved(ConnectionEvent connectionEvent) {
                }

                public void connectionRenamed(ConnectionEvent connectionEvent) {
                }

                public void connectionModified(ConnectionEvent connectionEvent) {
                }

                // Looks the connection up by the event's name and, when it is found, records the
                // database product name and version from its metadata.
                public void connectionOpened(ConnectionEvent connectionEvent) {
                    try {
                        Connection connection = Connections.getInstance().getConnection(connectionEvent.getConnectionName());
                        if (connection != null) {
                            DBUsageTracker tracker = new DBUsageTracker("connection", "open");
                            tracker.addProperty("db-name", connection.getMetaData().getDatabaseProductName());
                            tracker.addProperty("db-version", connection.getMetaData().getDatabaseProductVersion());
                            tracker.track();
                        }
                    }
                    catch (Exception ex) {
                        // Any failure, such as a metadata error, is logged at INFO and is not
                        // rethrown to the code that fired the event.
                        Logger.getAnonymousLogger().info(ex.getLocalizedMessage());
                    }
                }

                public void connectionClosed(ConnectionEvent connectionEvent) {
                }
            };
        }
        return _connListener;
    }

    private static EditorListener getEditorListener() {
        if (_editorListener == null)
            _editorListener = new EditorTracker();
        return _editorListener;
    }
}
