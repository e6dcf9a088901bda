/*
 * Keeps one navigator root node per connection store id and keeps that node's children in step
 * with the connections the store holds. Nodes are reached through a static id-keyed cache:
 * findOrCreateConnectionStore builds a node on first request. The constructor fills the children
 * from the store's connection names, queues an optional background ping refresh and then registers
 * the node as a connection listener. Added, removed and modified connection events for the node's
 * own store become child changes or node update messages. removeConnectionStore drops the cache
 * entry and the listener together.
 */
package oracle.dbtools.raptor.navigator;

import java.beans.PropertyChangeEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.db.DatabaseTypeRoot;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.db.model.ConnectionStoreNode;
import oracle.ide.explorer.IconOverlayTracker;
import oracle.ide.model.UpdateMessage;
import oracle.ideri.util.Product;
import oracle.javatools.util.ModelUtil;
import oracle.jdeveloper.db.DatabaseConnectionStores;

public class Databases extends DatabaseTypeRoot implements ConnectionListener,
                                                           ConnectionStoreNode {
    /**
     * Process-wide map from store id to its node, reached only through the static methods below.
     */
    private static final class StoreCache {
        private static StoreCache INSTANCE= new StoreCache();
        private Map<String, Databases> mCache= new HashMap<String, Databases>();
        
        Databases lookup(String id) {
            return mCache.get(id);
        }
        
        /**
         * Keys by getID(), which returns the store id, so the key matches the one uncache removes;
         * replacing a different node under the same id is logged, not refused.
         */
        void cache(Databases databases) {
            String id= databases.getID();
            Databases found= mCache.put(id, databases);
            if (found != null && found != databases) {
                Logger.warn(Databases.class, "Warning: replaced Databases node for id "+id);
            }
        }
        
        void uncache(Databases databases) {
            mCache.remove(databases.getStoreId());
        }
    }
    
    /**
     * Returns null when no node has been built for the id, or after removeConnectionStore dropped
     * it; it never creates one.
     */
    public static Databases findConnectionStore(String id) {
        return StoreCache.INSTANCE.lookup(id);
    }
    
    /**
     * Building a node has side effects (child nodes created, listener registered, ping task
     * queued), so a cache hit skips all of them.
     */
    public static Databases findOrCreateConnectionStore(String id) {
        Databases databases= StoreCache.INSTANCE.lookup(id);
        if (databases == null) {
            databases= new Databases(id);
            StoreCache.INSTANCE.cache(databases);
        }
        return databases;
    }

    /**
     * Drops the cache entry and stops the node listening for connection events. A later
     * findOrCreateConnectionStore for this id builds a fresh node.
     */
    public static void removeConnectionStore(String id) {
        Databases databases= StoreCache.INSTANCE.lookup(id);
        if (databases != null) {
            StoreCache.INSTANCE.uncache(databases);
            Connections.getInstance().removeConnectionListener(databases);
        }
    }
    
    /**
     * Private, so nodes come only from findOrCreateConnectionStore, which caches each one right
     * after construction.
     */
    private Databases(String id) {
        m_id= id;

        // The IDE-wide store gets a fixed resource label when running as the standalone product;
        // every other case asks the store registry for both label and tooltip.
        if ("IdeConnections".equals(m_id) && Product.isRaptor()) {
            m_label= DatabaseNavigatorResources.getString("STANDALONE_NAVIGATOR_LABEL");
            m_tooltip= m_label;
        } else {
            DatabaseConnectionStores storeDelegate= DatabaseConnectionStores.getInstance();
            m_label= storeDelegate.getShortLabel(m_id);
            m_tooltip= storeDelegate.getToolTipText(m_id);
        }

        Connections cm = Connections.getInstance();
        // Children are filled under the lock on _children; a name whose node comes back null, as
        // happens while the IDE is quitting, is skipped rather than added.
        synchronized (_children) {
            String[] connNames =
                cm.getConnNames(m_id);
            for (String conn : connNames) {
                DatabaseConnection node = getConnectionNode(conn, true);
                if (node != null) {
                    updateOverlaysForNode(node);
                    _children.add(node);
                }
            }
        }

        // Pinging runs unless the sqldev.tnsping system property is set to something other than
        // true (case ignored); an unset property counts as true.
        if (Boolean.parseBoolean(System.getProperty("sqldev.tnsping", "true"))) {
            refreshPingTimes();
        }

        // The listener is registered last, so events reach this node only after label, tooltip and
        // the initial children are set.
        cm.addConnectionListener(this);
    }

    public String getStoreId() { return m_id; }
    @Override
    public String getShortLabel() { return m_label; }
    @Override
    public String getLongLabel() { return getToolTipText(); }
    @Override
    public Icon getIcon() { return DatabaseConnectionStores.getInstance().getIcon(m_id); }

    /**
     * Resolves the node through the navigator URL built from the connection name; create picks
     * find-or-create over a plain lookup. Returns null whenever the IDE is quitting, so callers
     * must allow for null.
     */
    public static DatabaseConnection getConnectionNode(String conn,
                                                       boolean create) {
        URL url = null;
        DatabaseConnection dbconn = null;
        if (!Ide.isQuitting()) {
            url = DBURLFormatHelper.getURL(ObjectFactoryRegistry.DB_NAV_KEY, conn);
            dbconn = (create) ? DatabaseConnection.findOrCreateConnectionNode(url) : DatabaseConnection.findConnectionNode(url);
        }
        return dbconn;
    }

    @Override
    public void connectionAdded(ConnectionEvent ce) {
        String conn = ce.getConnectionName();
        // Private connections never appear in the tree.
        if (Connections.isPrivateConnection(conn)) {
            return;
        }
        // Every store node receives every event, so each acts only on connections whose store name
        // equals its own id.
        if (ModelUtil.areEqual(Connections.getStoreName(conn), m_id)) {
            DatabaseConnection dbconn = getConnectionNode(conn, true);
            if (dbconn != null) {
                updateOverlaysForNode(dbconn);
                // The child-added message fires only when add reports the node as newly added, so
                // a repeated event for a connection already shown changes nothing visible.
                if (add(dbconn)) {
                    UpdateMessage.fireChildAdded(this, dbconn);
                }
            }
        }
    }
    private void updateOverlaysForNode(DatabaseConnection dbconn) {
        IconOverlayTracker overlayTracker= DatabaseOverlayClient.getTracker();
        if (overlayTracker != null) {
            overlayTracker.validateOverlay(dbconn);
            overlayTracker.repaintOverlays();
        }
    }

    @Override
    public void connectionRemoved(ConnectionEvent ce) {
        String conn = ce.getConnectionName();
        if (ModelUtil.areEqual(Connections.getStoreName(conn), m_id)) {
            // Looks up without creating, so a removal never builds a node just to drop it.
            DatabaseConnection dbconn = getConnectionNode(conn, false);
            if (dbconn != null) {
                if (remove(dbconn)) {
                    // remove from the GUI
                    UpdateMessage.fireChildRemoved(this, dbconn);
                }
            }
        }
    }

    @Override
    public void connectionModified(ConnectionEvent ce) {
        String oldName = ce.getOldName();
        // The store is matched on the old name, because the existing node's URL is still built
        // from it.
        if (ModelUtil.areEqual(Connections.getStoreName(oldName), m_id)) {
            String newName = ce.getConnectionName();
            // A rename re-points the existing node's URL to the new name instead of replacing the
            // node; an edit that keeps the name only fires a properties-changed message with an
            // empty event array.
            if (ModelUtil.areDifferent(oldName, newName)) {
                DatabaseConnection dbconn = getConnectionNode(oldName, false);
                if (dbconn != null) {
                    dbconn.setURL(DBURLFormatHelper.getURL(ObjectFactoryRegistry.DB_NAV_KEY, newName));
                }
            } else {
                DatabaseConnection dbconn = getConnectionNode(newName, false);
                if (dbconn != null) {
                    UpdateMessage.firePropertiesChanged(dbconn, new PropertyChangeEvent[0],
                                                        null);
                }
            }
        }
    }

    /**
     * Open, close and rename notifications leave this node's children untouched.
     */
    @Override
    public void connectionOpened(ConnectionEvent ce) {
    }

    @Override
    public void connectionClosed(ConnectionEvent ce) {
    }

    @Override
    public void connectionRenamed(ConnectionEvent ce) {
    }

    public void markDirty(boolean dirty) {
    }

    @Override
    public String getToolTipText() {
        return m_tooltip;
    }

    public String getStoreName() { return m_id; }

    /**
     * Helper method that refresh display of ping time for each connection in connection tree.
     */
    public void refreshPingTimes() {
        // Queues a non-cancellable task with no UI that pings only the children recognised as
        // Oracle connections.
        RaptorTask task = new RaptorTask<Void> ("", true, IRaptorTaskRunMode.NO_GUI ) {
            @Override
            protected Void doWork() throws TaskException {
                ArrayList<DatabaseConnection> snapshot;
                // Copying under the node's monitor lets the pings run without holding any lock
                // while the child list may change.
                synchronized (Databases.this) {
                    snapshot = new ArrayList<DatabaseConnection>((ArrayList<DatabaseConnection>) (ArrayList) _children);
                }
                for (DatabaseConnection conn : snapshot) {
                    if (Connections.getInstance().isOracle(conn.getQualifiedConnectionName())) {
                        conn.refreshPingTime();
                    }
                }
                return null;
            }
        };
        task.setCancellable(false);
        RaptorTaskManager.getInstance().addTask(task);
    }
    
    /**
     * Key and ID are both the store id, which is also the key StoreCache uses.
     */
    @Override
    public String getKey() { return getStoreId(); }
    /**
     * The IDE-wide store weighs 100 and any other store 50.
     */
    @Override
    public int getWeight() { return "IdeConnections".equals(getStoreId()) ? 100 : 50; }
    @Override
    public String getDatabaseType() { return ObjectFactoryRegistry.DB_NAV_KEY; }
    @Override    
    public String getID() { return getStoreId(); }

    private String m_id;
    private String m_label;
    private String m_tooltip;

}
