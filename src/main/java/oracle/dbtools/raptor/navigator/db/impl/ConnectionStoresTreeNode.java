/*
 * Root navigator node for connections. When type grouping is on, it builds a TypedConnections
 * folder for Oracle and sorts the connections of each "sqldev.nav" root into folders keyed by each
 * connection's RaptorConnectionType; the other roots from fetchRoots become direct children. With
 * grouping off, its only child is the GroupedConnections instance. A store listener, plus an
 * observer attached to the sqldev.nav roots, keep the type folders current after loading. An added
 * connection goes into its type folder, which is created if needed. A removed connection leaves
 * its folder, and the folder is dropped once empty unless it is the Oracle folder. Closing clears
 * the shared folder map and detaches both listeners.
 */
package oracle.dbtools.raptor.navigator.db.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.navigator.ConnectionOwner;
import oracle.dbtools.raptor.navigator.Databases;
import oracle.dbtools.raptor.navigator.config.NavigatorSettings;
import oracle.dbtools.raptor.navigator.db.ConnectionStores;
import oracle.dbtools.raptor.navigator.db.DatabaseTypeRoot;
import oracle.dbtools.raptor.navigator.db.DatabaseTypeSupport;
import oracle.dbtools.raptor.navigator.db.GroupedConnections;
import oracle.dbtools.raptor.navigator.db.IConnectionNode;
import oracle.dbtools.raptor.navigator.db.TypedConnections;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.navigator.model.SynchronousNavigatorTreeNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.model.Element;
import oracle.ide.model.Observer;
import oracle.ide.model.UpdateMessage;
import oracle.jdeveloper.db.DatabaseConnectionStores;
import oracle.jdeveloper.db.StoreListener;

public class ConnectionStoresTreeNode extends SynchronousNavigatorTreeNode
{
    /** Updates may arrive on any thread; they are handled in the EDT. */
    private Observer mObserver = new Observer()
    {
        // Observer callbacks may come from any thread, so the work is queued on the EDT whenever
        // the caller is not on it.
        public void update(final Object observed, final UpdateMessage change)
        {
            if(!SwingUtilities.isEventDispatchThread())
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        doUpdate(observed, change);
                    }
                });
            }
            else
            {
                doUpdate(observed, change);
            }
        }

        private void doUpdate(Object observed, UpdateMessage change)
        {
            final int msgID = change.getMessageID();
            // The map is null before a grouped load and after close, so updates in those states
            // are dropped.
            if(mTypedFolders == null)
            {
                return;
            }
            // Only CHILD_ADDED and CHILD_REMOVED messages are acted on; every other message ID is
            // ignored.
            if(msgID == UpdateMessage.CHILD_ADDED)
            {
                processAddedChildren(change.getAddObjects().iterator());
            }
            else if(msgID == UpdateMessage.CHILD_REMOVED)
            {
                // The removed objects are taken to be connection nodes; the list is used without
                // any type check.
                List<IConnectionNode<?>> removedKids = change.getRemoveObjects();                
                processRemovedChildren(removedKids.iterator());
            }
        }
    };
    /**
     * Returns a new instance of the ConnectionsTreeNode.
     */
    public ConnectionStoresTreeNode()
    {
        super();        
        // Children are ordered by comparing their ConnectionOwner elements.
        setComparator(COMP);
        mListener = new SL();
        // Store additions and removals are tracked from construction until close, whether or not
        // the node has loaded; a later load registers the listener again.
        DatabaseConnectionStores.getInstance().addStoreListener(mListener);
    }

    /**
     * Requires every child element to be a ConnectionOwner; the same node compares equal without
     * calling compareTo.
     */
    private static Comparator<NavigatorTreeNode> COMP = new Comparator<NavigatorTreeNode>()
    {
        public int compare(NavigatorTreeNode tn1, NavigatorTreeNode tn2)
        {
            if(tn1 == tn2)
            {
                return 0;
            }
            ConnectionOwner ct1 = (ConnectionOwner) tn1.getElement();
            ConnectionOwner ct2 = (ConnectionOwner) tn2.getElement();
            return ct1.compareTo(ct2);
        }
    };
    /**
     * The grouping setting as read at the last load; store callbacks go by this value rather than
     * rereading the setting.
     */
    private boolean mTypeGrouped;
    /**
     * Maps a connection type name to its folder; it is filled at load and updated by the add and
     * remove paths.
     */
    private Map<String, TypedConnections> mTypedFolders;

    /**
     * {@inheritDoc}
     */
    protected Iterator<Element> loadChildrenImpl()
    {
        Connections conns = Connections.getInstance();
        List<Element> children = new ArrayList<Element>();
        ConnectionStores stores = (ConnectionStores) getElement();
        // Removing before adding keeps this listener from being registered twice when the node
        // loads again after construction.
        DatabaseConnectionStores.getInstance().removeStoreListener(mListener);
        DatabaseConnectionStores.getInstance().addStoreListener(mListener);
        mTypeGrouped = NavigatorSettings.getDefaultInstance().isGroupedByType();
        if(mTypeGrouped)
        {
            setComparator(COMP);
            List<DatabaseTypeRoot> roots = fetchRoots();
            // A fresh map on each grouped load, so folders from an earlier load are no longer
            // tracked.
            mTypedFolders = new HashMap<String, TypedConnections>();

            // folders for Oracle, always
            TypedConnections tc = TypedConnections.create("Oracle");
            mTypedFolders.put(tc.getType(), tc);
            children.add(tc);
            for (DatabaseTypeRoot r : roots)
            {
                // Only sqldev.nav roots are split by type and observed; every other root is shown
                // whole as its own child.
                if("sqldev.nav".equals(r.getDatabaseType()))
                {
                    // Attaching here lets connections added or removed later under this root reach
                    // the type folders through the observer.
                    r.attach(mObserver);
                    Iterator<IConnectionNode<?>> kids = r.getChildren();
                    while(kids.hasNext())
                    {
                        IConnectionNode<?> conn = kids.next();
                        String type = getConnectionType(conn.getQualifiedConnectionName());
                        TypedConnections folders = mTypedFolders.get(type);
                        // The first connection of a type not yet seen creates its folder, which
                        // joins this node's children.
                        if(folders == null)
                        {
                            folders = TypedConnections.create(type);
                            mTypedFolders.put(type, folders);
                            children.add(folders);
                        }
                        folders.add(conn);
                    }
                    continue;
                }
                else
                {
                    children.add(r);
                }
            }
        }
        else
        {
            // no types
            children.add(GroupedConnections.getInstance());
        }
                
        return children.iterator();
    }

    private static String getConnectionType(String qualifiedConnectionName)
    {
        // Connections without a RaptorConnectionType property count as "Oracle", so they land in
        // the folder that always exists.
        return Connections.getInstance().getConnectionInfo(qualifiedConnectionName).getProperty("RaptorConnectionType", "Oracle");
    }

    /**
     * Returns a list of available database type roots. This includes stores and
     * supported database types.
     * @return list of available database type roots
     */
    public static List<DatabaseTypeRoot> fetchRoots()
    {
        // Store roots come first, in listStores order, followed by supported database types, in
        // the order getSupportedDatabaseTypes returns them.
        List<DatabaseTypeRoot> roots = new ArrayList<DatabaseTypeRoot>();
        Collection<?> storeNames = DatabaseConnectionStores.getInstance().listStores();
        Iterator<?> iter = storeNames.iterator();
        while(iter.hasNext())
        {
            String storeName = (String) iter.next();
            Databases data = Databases.findOrCreateConnectionStore(storeName);
            roots.add(data);
        }
        Collection<String> dbTypes = DatabaseTypeSupport.getSupportedDatabaseTypes();
        iter = dbTypes.iterator();
        while(iter.hasNext())
        {
            String dbType = (String) iter.next();
            DatabaseTypeRoot root = DatabaseTypeSupport.getRootContainer(dbType);
            // A database type without a root container is left out.
            if(root != null)
            {
                roots.add(root);
            }
        }
        return roots;
    }

    private SL mListener;

    /** {@inheritDoc} */
    protected void cleanupOnClose()
    {
        super.cleanupOnClose();
        // Clearing the map after removing the listener makes any observer update that is still
        // queued return early.
        DatabaseConnectionStores.getInstance().removeStoreListener(mListener);
        mTypedFolders = null;
        // Roots are fetched again so that the sqldev.nav roots attached at load can be detached.
        for (DatabaseTypeRoot r : fetchRoots())
        {
            if ("sqldev.nav".equals(r.getDatabaseType()))
            {
                r.detach(mObserver);
            }
        }
    }

    /**
     * Handle tree updates to catch connection/store additions.
     */
    protected class SL implements StoreListener
    {

        public void storeAdded(String name)
        {
            // A new store's connections are sorted into type folders only while grouping is on and
            // the node has loaded.
            if (mTypeGrouped && mTypedFolders != null)
            {
                Databases data = Databases.findOrCreateConnectionStore(name);
                processAddedChildren(data.getChildren());
            }
        }

        public void storeRemoved(String name)
        {
            // An unknown store name finds nothing, and the call then does nothing at all.
            Databases data = Databases.findConnectionStore(name);
            if (data != null)
            {
                if (mTypeGrouped && mTypedFolders != null)
                {
                    NavigatorTree tree = getOwningNavigatorTree();
                    processRemovedChildren(data.getChildren());
                }
                // The store is dropped from Databases whether or not the grouped folders were
                // updated.
                Databases.removeConnectionStore(name);
            }
        }
    }

    /**
     * Add new kid to the correct node...
     * @param childcon children to add
     */
    private void processAddedChildren(Iterator<IConnectionNode<?>> childcon)
    {
        NavigatorTree tree = getOwningNavigatorTree();
        while (childcon.hasNext())
        {
            IConnectionNode<?> conn = childcon.next();
            // type
            String type = getConnectionType(conn.getQualifiedConnectionName());
            // lookout for new node
            TypedConnections tc = mTypedFolders.get(type);
            if (tc == null)
            {
                tc = TypedConnections.create(type);
                mTypedFolders.put(type, tc);
                tree.addChildToNode(this, tc);
                NavigatorTreeNode tn = lookup(tc);
                // Expansion is skipped when no tree node can be found for the new folder.
                if (tn != null)
                {
                    tree.expand(tn, false);
                }
            }
            tc.add(conn);
            // The event is fired on the type folder, so that folder's own node shows the new
            // connection.
            UpdateMessage.fireChildAdded(tc, conn);
        }

    }

    private void processRemovedChildren(Iterator<IConnectionNode<?>> childcon)
    {
        while (childcon.hasNext())
        {
            IConnectionNode<?> conn = childcon.next();
            NavigatorTree tree = getOwningNavigatorTree();
            // Connections with no tree node under this node are skipped.
            NavigatorTreeNode tn = tree.findTreeNode(conn, this);
            if(tn != null)
            {
                // The owning type folder is found by walking up from the connection's tree node.
                TypedConnections tc = tn.findAncestorElement(TypedConnections.class, false);
                if (tc != null)
                {
                    if (tc.remove(conn))
                    {
                        // For example, removing the last connection of a non-Oracle type leaves
                        // size 0, so that folder is dropped from both the tree and the map; the
                        // Oracle folder stays even when empty and just gets a child-removed event.
                        if (!"Oracle".equals(tc.getType()) && tc.size() <= 0)
                        {
                            tree.removeChildrenFromNode(this, Collections.singletonList((Element) tc));
                            mTypedFolders.remove(tc.getType());
                        }
                        else
                        {                            
                            UpdateMessage.fireChildRemoved(tc, conn);
                        }
                    }
                }
            }
        }
    }

}
