/*
 * Groups the connections under a navigator node into nested DatabasesFolder nodes and stores each
 * connection's folder path in DatabasesFolderCache, keyed by connection type and qualified name.
 * loadChildrenImpl rebuilds the folder hierarchy from the cache on every load and creates missing
 * folders through findOrCreateFolder. updateFolder, renameFolder and removeFolder move elements
 * between folders, update the navigator tree and the cache, and save preferences. Folder moves,
 * renames and removals are repeated on sibling ConnectionFolderOwnerTreeNode instances under the
 * same parent, which find their own folder by the same TreePath of labels. Newly added connections
 * that carry a NAV_FOLDER property are put straight into that folder.
 */
package oracle.dbtools.raptor.navigator.folders;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.raptor.navigator.db.ConnectionFolderOwner;
import oracle.dbtools.raptor.navigator.db.IConnectionNode;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.navigator.model.SynchronousNavigatorTreeNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.config.Preferences;
import oracle.ide.model.Element;
import oracle.ide.model.UpdateMessage;
import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.db.DatabaseConnectionStores;
import oracle.jdeveloper.db.DatabaseConnections;

public abstract class ConnectionFolderOwnerTreeNode extends SynchronousNavigatorTreeNode {
    /**
     * Connection property holding a folder path; updateImpl reads it once, removes it from the
     * stored connection and files the connection under that folder.
     */
    public static final String NAV_FOLDER_PROP = "NAV_FOLDER";
    private static final TreePath[] EMPTY_ARRAY = new TreePath[0];
    static final TreePath ROOT = new TreePath("");

    /**
     * Callback that attaches a newly created folder under a folder that already exists, so
     * findOrCreateFolder can work either on live tree nodes or on plain folder objects during
     * load.
     */
    private interface ChildHandler {
        void addChildToFolder(DatabasesFolder folder, DatabasesFolder child);
    }

    /**
     * Callback that receives the top-most folder created by findOrCreateFolder when none of its
     * ancestors exists yet.
     */
    private interface RootHandler {
        void addChildToRoot(DatabasesFolder folder);
    }

    /**
     * Builds the path for a child label, so processChildren can extend the parent's path at each
     * level.
     */
    private interface PathCreationFunction {
        TreePath createPath(String name);
    }

    /**
     * The listener currently registered with Connections, or null when none is registered.
     */
    private ConnectionListener m_renameListener;

    /**
     * Sets up this node to sort its children with FolderComparator.
     */
    public ConnectionFolderOwnerTreeNode() {
        setComparator(new FolderComparator());
    }

    /**
     * Skipped while the IDE is starting; an IOException is logged at SEVERE and not rethrown, so
     * callers never see a save failure.
     */
    private void savePrefs() {
        if (!Ide.isStarting())
            try {
                Preferences.getPreferences().save();
            } catch (IOException exc) {
                Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, exc.getLocalizedMessage());
            }
    }

    /**
     * Creates a folder with the given name.
     * @param name The name of the folder
     * @return The created DatabasesFolder object
     */
    protected static DatabasesFolder createFolder(String name) {
        return new DatabasesFolder(name);
    }

    /**
     * Path of labels from this node down to the folder's tree node, e.g. folder EU inside Prod
     * yields [Prod, EU].
     */
    TreePath getTreePath(DatabasesFolder _folder) {
        return getTreePath(getOwningNavigatorTree().findTreeNode(_folder, this));
    }

    /**
     * Returns a TreePath to reach the given NavigatorTreeNode from this one. If
     * the given item is equal to this NavigatorTreeNode, returns null.
     */
    public TreePath getTreePath(NavigatorTreeNode _item) {
        // Walks up the parent chain recursively, so _item must lie under this node; a child
        // directly under this gets a one-component path, and deeper items append their label to
        // the parent's path.
        TreePath path = null;

        if (_item != this) {
            NavigatorTreeNode parent = (NavigatorTreeNode)_item.getParent();
            String label = _item.getElement().getShortLabel();

            path = (parent == this) ? new TreePath(label) : getTreePath(parent).pathByAddingChild(label);
        }

        return path;
    }

    /**
     * Depth-first walk that collects only folder nodes, keyed by their label path; Prod holding EU
     * yields [Prod] and [Prod, EU]. Children that are not folders are skipped together with their
     * subtrees, and a repeated label path keeps the folder found last.
     */
    private Map<TreePath,DatabasesFolder> processChildren(NavigatorTreeNode node, PathCreationFunction pathFunction) {
        Map<TreePath,DatabasesFolder> folders = new HashMap<>();
        for (Iterator<NavigatorTreeNode> i = node.getChildNodes(); i.hasNext();) {
            NavigatorTreeNode child = i.next();
            Element el = child.getElement();
            if (el instanceof DatabasesFolder) {
                TreePath tp = pathFunction.createPath(el.getShortLabel());
                folders.put(tp, (DatabasesFolder)el);
                folders.putAll(processChildren(child, name->tp.pathByAddingChild(name)));
            }
        }
        return folders;
    }

    /**
     * Built fresh on every call, so the map always reflects the current tree rather than a stored
     * copy.
     */
    private Map<TreePath,DatabasesFolder> getFolders() {
        return processChildren(this, name -> new TreePath(name));
    }

    /**
     * Returns an array of all TreePaths that lead to existing folders.
     */
    public TreePath[] getFolderNames() {
        // Same keys as getFolders; the order follows HashMap iteration and is not sorted.
        return processChildren(this, name -> new TreePath(name)).keySet().toArray(EMPTY_ARRAY);
    }

    /**
     * Returns an array of short labels of all siblings (i.e. folders at the
     * same level in the hierarchy) of the given folder.
     */
    public String[] getSiblingNames(DatabasesFolder _folder) {
        // A HashSet drops repeated labels, and a folder with no node under this node yields an
        // empty array.
        Set<String> names = new HashSet<>();
        NavigatorTree navTree = getOwningNavigatorTree();
        NavigatorTreeNode node = navTree.findTreeNode(_folder, this);
        if (node != null) {
            NavigatorTreeNode parent = (NavigatorTreeNode)node.getParent();
            for (Iterator<NavigatorTreeNode> i = parent.getChildNodes(); i.hasNext();) {
                NavigatorTreeNode sibling = i.next();
                // Compared by identity so the folder itself is left out of its own siblings.
                if (sibling != node) {
                    Element el = sibling.getElement();
                    if (el instanceof DatabasesFolder)
                        names.add(el.getShortLabel());
                }
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * Rewrites the cached path of every connection under the folder at any depth; nested folders
     * extend the path by their name, so conn X in EU inside a folder at [Prod] is stored at [Prod,
     * EU].
     */
    private void updateCache(DatabasesFolder folder, TreePath path) {
        DatabasesFolderCache cache = DatabasesFolderCache.getInstance();
        for (Iterator<Object> i = folder.getChildren(); i.hasNext();) {
            Object child = i.next();
            if (child instanceof IConnectionNode) {
                IConnectionNode cn = (IConnectionNode)child;
                cache.updateFolder(getConnectionType(cn), cn.getQualifiedConnectionName(), path);
            } else if (child instanceof DatabasesFolder) {
                DatabasesFolder df = (DatabasesFolder)child;
                updateCache(df, path.pathByAddingChild(df.getName()));
            }
        }
    }

    /**
     * Looks up the folder by its old path in this node only, so a sibling without that folder does
     * nothing; only the last component of newPath becomes the new name.
     */
    private void renameFolder(TreePath oldPath, TreePath newPath) {
        DatabasesFolder folder = getFolders().get(oldPath);
        if (folder != null) {
            folder.setName(newPath.getLastPathComponent().toString());
            updateCache(folder, newPath);

            // Fires a rename event for the folder after the cache has been updated for its
            // contents.
            UpdateMessage.fireObjectRenamed(folder);
        }
    }

    /**
     * Renames the given folder.
     */
    public boolean renameFolder(DatabasesFolder _folder, String newName) {
        // Only the last path component changes: renaming EU at [Prod, EU] to Asia gives [Prod,
        // Asia], and a top-level folder gets a one-component path.
        if (_folder != null) {
            TreePath oldPath = getTreePath(_folder);
            TreePath newPath;
            TreePath parentPath = oldPath.getParentPath();
            if (parentPath == null)
                newPath = new TreePath(newName);
            else
                newPath = parentPath.pathByAddingChild(newName);

            // The loop covers every ConnectionFolderOwnerTreeNode under the parent, this one
            // included, so this node's own folder is renamed through the same path lookup as its
            // siblings.
            for (Iterator<NavigatorTreeNode> i = ((NavigatorTreeNode)getParent()).getChildNodes(); i.hasNext();) {
                NavigatorTreeNode sibling = i.next();
                if (sibling instanceof ConnectionFolderOwnerTreeNode)
                    ((ConnectionFolderOwnerTreeNode)sibling).renameFolder(oldPath, newPath);
            }
            savePrefs();
            // False is returned only for a null folder; the rename itself reports no failure.
            return true;
        } else
            return false;
    }

    /**
     * Moves the elements into the folder at folderPath, creating it when needed, or to the top
     * level of this node when folderPath is null. Only the first element's current folder is
     * checked, so all elements are expected to share one folder. A null or empty array returns
     * before preferences are saved.
     */
    public void updateFolder(NavigatorTree navTree, TreePath folderPath, Element[] _elements) {
        if (_elements == null || _elements.length == 0)
            return;

        DatabasesFolderCache cache = DatabasesFolderCache.getInstance();

        if (folderPath != null) {
            DatabasesFolder targetFolder = findOrCreateFolder(navTree, folderPath);
            NavigatorTreeNode targetNode = navTree.findTreeNode(targetFolder, this);

            navTree.expand(targetNode, false);

            DatabasesFolder oldFolder = getParent(_elements[0]);

            // The elements sit at the top level, so connections get a new cache entry through
            // addFolder rather than an update.
            if (oldFolder == null) {
                for (Element e: _elements) {
                    if (e instanceof IConnectionNode) {
                        targetFolder.add(e);
                        cache.addFolder(getConnectionType((IConnectionNode<?>)e), ((IConnectionNode<?>)e).getQualifiedConnectionName(), folderPath);
                        reparentNode(navTree, targetNode, e);
                    } else if (e instanceof DatabasesFolder) {
                        targetFolder.add(e);

                        DatabasesFolder df = (DatabasesFolder)e;

                        TreePath newFolderPath = folderPath.pathByAddingChild(df.getName());
                        updateCache(df, newFolderPath);
                        reparentNode(navTree, targetNode, e);

                        // A folder moved from the top level had the one-component path of its own
                        // name, and siblings move their folder at that path to the same new path.
                        updateFolderInOtherRoots(new TreePath(df.getName()), newFolderPath);
                    }
                }
            } else if (oldFolder != targetFolder) {
                List<Element> changes = new ArrayList<>();
                for (Element e: _elements) {
                    if (e instanceof IConnectionNode) {
                        if (oldFolder.remove(e))
                            changes.add(e);
                        targetFolder.add(e);
                        IConnectionNode<?> conn = (IConnectionNode<?>)e;
                        cache.updateFolder(getConnectionType(conn), conn.getQualifiedConnectionName(), folderPath);
                        reparentNode(navTree, targetNode, e);
                    } else if (e instanceof DatabasesFolder) {
                        if (oldFolder.remove(e))
                            changes.add(e);
                        targetFolder.add(e);

                        DatabasesFolder df = (DatabasesFolder)e;
                        TreePath newFolderPath = folderPath.pathByAddingChild(df.getName());
                        updateCache(df, newFolderPath);
                        reparentNode(navTree, targetNode, df);

                        // The old path is the old folder's path plus the moved folder's name, e.g.
                        // [Prod, EU] moving into Test becomes [Test, EU].
                        updateFolderInOtherRoots(getTreePath(oldFolder).pathByAddingChild(df.getName()), newFolderPath);
                    }
                }
            }
        } else {
            // A null folderPath moves the elements out of their folder to the top level of this
            // node.
            DatabasesFolder parent = getParent(_elements[0]);
            if (parent != null) {
                List<Object> orphanedObjects = new ArrayList<>();
                for (Element e: _elements) {
                    if (parent.remove(e)) {
                        orphanedObjects.add(e);
                        if (e instanceof IConnectionNode) {
                            IConnectionNode<?> conn = (IConnectionNode<?>)e;
                            // A connection at the top level has no cache entry, so its entry is
                            // removed rather than updated.
                            cache.removeFolder(getConnectionType(conn), conn.getQualifiedConnectionName());
                        } else if (e instanceof DatabasesFolder) {
                            DatabasesFolder df = (DatabasesFolder)e;
                            // A folder moved to the top level becomes a one-component path of its
                            // own name, and its contents are re-cached under it.
                            TreePath newFolderPath = new TreePath(df.getName());
                            updateCache(df, newFolderPath);

                            updateFolderInOtherRoots(getTreePath(parent).pathByAddingChild(df.getName()), newFolderPath);
                        }
                    }

                    // Runs for every element, even one that was not found in the folder; when the
                    // element has no tree node under this node, a new child node is added instead.
                    if (reparentNode(navTree, this, e) == null)
                        navTree.addChildToNode(this, e);
                }
            }
        }
        savePrefs();
    }

    /**
     * Variant of findOrCreateFolder for the live tree: each new folder is added as a tree node
     * under its parent folder's node, or directly under this node when it is top-most.
     */
    DatabasesFolder findOrCreateFolder(NavigatorTree navTree, TreePath folderPath) {
        return findOrCreateFolder(
            folderPath,
            getFolders(),
            (parent, child)->navTree.addChildToNode(navTree.findTreeNode(parent, this), child),
            (folder)->navTree.addChildToNode(this, folder));
    }

    /**
     * Returns the element's node under this node, or null when there is none and nothing was
     * moved.
     */
    private NavigatorTreeNode reparentNode(NavigatorTree navTree, NavigatorTreeNode parentNode, Element e) {
        NavigatorTreeNode node = navTree.findTreeNode(e, this);
        if (node != null)
            navTree.reparentNode(node, parentNode);

        return node;
    }

    /**
     * The folder directly holding the element, searched through this node's folders at every
     * depth, so an element in Prod/EU yields EU. An element not in a folder yields null.
     */
    private DatabasesFolder getParent(Element _child) {
        for (Iterator<NavigatorTreeNode> i = getChildNodes(); i.hasNext();) {
            Element el = i.next().getElement();
            DatabasesFolder parent = (el instanceof DatabasesFolder) ? getParent((DatabasesFolder)el, _child) : null;
            if (parent != null)
                return parent;
        }

        return null;
    }

    /**
     * Checks direct containment first, then searches subfolders depth-first, so the first folder
     * found that holds the element wins.
     */
    private static DatabasesFolder getParent(DatabasesFolder folder, Element _child) {
        if (folder.containsChild(_child))
            return folder;
        for (Iterator<?> i = folder.getChildren(); i.hasNext();) {
            Object el = i.next();
            DatabasesFolder parent = (el instanceof DatabasesFolder) ? getParent((DatabasesFolder)el, _child) : null;
            if (parent != null)
                return parent;
        }
        return null;
    }

    /**
     * Removes the given folder and moves all its children to its parent.
     */
    public void removeFolder(DatabasesFolder _folder) {
        // The path must be taken before removal, because the folder can no longer be found by path
        // afterwards; siblings then remove their folder at the same path.
        if (_folder != null) {
            TreePath fp = getTreePath(_folder);
            removeFolderImpl(_folder);

            for (Iterator<NavigatorTreeNode> i = ((NavigatorTreeNode)getParent()).getChildNodes(); i.hasNext();) {
                NavigatorTreeNode node = i.next();
                if (node == this || !(node instanceof ConnectionFolderOwnerTreeNode))
                    continue;
                ((ConnectionFolderOwnerTreeNode)node).removeFolderImpl(fp);
            }
        }
    }

    private void removeFolderImpl(TreePath fp) {
        removeFolderImpl(getFolders().get(fp));
    }

    /**
     * Lifts every child of the folder one level up into the folder's parent node and updates the
     * cache to match; removing EU at [Prod, EU] moves conn X to [Prod], and removing a top-level
     * folder removes X's cache entry.
     */
    private void removeFolderImpl(DatabasesFolder _folder) {
        if (_folder != null) {
            NavigatorTree navTree = getOwningNavigatorTree();
            DatabasesFolderCache cache = DatabasesFolderCache.getInstance();

            NavigatorTreeNode fNode = navTree.findTreeNode(_folder, this);
            if (fNode != null) {
                NavigatorTreeNode parentNode = (NavigatorTreeNode)fNode.getParent();
                TreePath parentPath = getTreePath(parentNode);
                List<Element> orphanedNodes = new ArrayList<>();
                for (Iterator<Object> i = _folder.getChildren(); i.hasNext();) {
                    Element e = (Element)i.next();

                    // Children without a tree node are collected and added to the parent node in
                    // one call after the loop.
                    NavigatorTreeNode eNode = navTree.findTreeNode(e, fNode);
                    if (eNode != null)
                        navTree.reparentNode(eNode, parentNode);
                    else
                        orphanedNodes.add(e);

                    if (e instanceof IConnectionNode) {
                        IConnectionNode<?> conn = (IConnectionNode<?>)e;
                        // Here the type comes from getDatabaseType, whose fallback without a URL
                        // is "sqldev.nav", while getConnectionType falls back to "unknown".
                        if (parentPath == null)
                            cache.removeFolder(getDatabaseType(conn), conn.getQualifiedConnectionName());
                        else
                            cache.updateFolder(getDatabaseType(conn), conn.getQualifiedConnectionName(), parentPath);
                    } else if (e instanceof DatabasesFolder) {
                        DatabasesFolder df = (DatabasesFolder)e;
                        updateCache(df, (parentPath == null) ? new TreePath(df.getName()) : parentPath.pathByAddingChild(df.getName()));
                    }
                }

                if (orphanedNodes.size() > 0)
                    navTree.addChildrenToNode(parentNode, orphanedNodes);
                // The folder node is removed only after all its children have been moved out.
                navTree.removeChildFromNode(parentNode, fNode);
            }

            savePrefs();
        }
    }

    /**
     * Renames the cache entry under the fixed type "sqldev.nav", whatever the connection's URL
     * protocol.
     */
    private void handleConnectionRename(String oldName, String newName) {
        DatabasesFolderCache cache = DatabasesFolderCache.getInstance();
        cache.renameConnection("sqldev.nav", oldName, newName);
    }

    /**
     * Adds the given connection to the folder with the specified path.
     */
    private void addConnectionToFolder(TreePath folderPath, IConnectionNode<?> connectionNode) {
        // Does nothing for a null path, and files the connection only when it is not already in
        // any folder under this node; the folder is created when missing.
        DatabasesFolderCache cache = DatabasesFolderCache.getInstance();
        NavigatorTree navTree = getOwningNavigatorTree();
        if (folderPath != null) {
            DatabasesFolder folder = findOrCreateFolder(navTree, folderPath);

            NavigatorTreeNode treeNode = navTree.findTreeNode(folder, this);
            navTree.expand(treeNode, false);

            DatabasesFolder parent = getParent(connectionNode);
            if (parent == null) {
                folder.add(connectionNode);
                cache.addFolder(getDatabaseType(connectionNode), connectionNode.getQualifiedConnectionName(), folderPath);

                // Refreshes the folder node so the newly added connection appears under it.
                if (treeNode != null)
                    navTree.refresh(treeNode);
            } else
                System.out.println("shouldn't happen");
        }
    }

    /**
     * Rename and modify events are both treated as renames. loadChildrenImpl registers a new
     * listener on every load, replacing any earlier one.
     */
    protected void initRenameListener() {
        // Removing the earlier registration first keeps a single listener per node across repeated
        // loads.
        if (m_renameListener != null)
            clearRenameListener();
        m_renameListener = new ConnectionListener() {
            public void connectionAdded(ConnectionEvent e) {
            }

            public void connectionClosed(ConnectionEvent e) {
            }

            public void connectionModified(ConnectionEvent e) {
                handleConnectionRename(e.getOldName(), e.getConnectionName());
            }

            public void connectionOpened(ConnectionEvent e) {
            }

            public void connectionRemoved(ConnectionEvent e) {
            }

            public void connectionRenamed(ConnectionEvent e) {
                handleConnectionRename(e.getOldName(), e.getConnectionName());
            }
        };
        Connections.getInstance().addConnectionListener(m_renameListener);
    }

    /**
     * Called before re-registering and from cleanupOnClose, so no listener stays registered after
     * the node closes.
     */
    protected void clearRenameListener() {
        Connections.getInstance().removeConnectionListener(m_renameListener);
        m_renameListener = null;
    }

    @Override
    protected void handleChildrenRemoved(Collection<Element> removedElements) {
        NavigatorTree navTree = getOwningNavigatorTree();
        if (navTree != null) {
            for (Element child: removedElements) {
                DatabasesFolder parent = getParent(child);
                if (parent != null) {
                    if (parent.remove(child)) {
                        NavigatorTreeNode parentNode = navTree.findTreeNode(parent, this);

                        NavigatorTreeNode childNode = navTree.findTreeNode(child, this);
                        if (childNode == null)
                            childNode = navTree.findTreeNode(child, this);

                        if (childNode != null)
                            navTree.removeChildFromNode(parentNode, childNode);
                    }
                } else
                    navTree.removeChildrenFromNode(this, Collections.singletonList(child));
            }
        }
    }

    @Override
    protected void updateImpl(Object sender, UpdateMessage message) {
        NavigatorTreeNode pNode = null;
        NavigatorTree navTree = null;

        List<Object> toAdd = new ArrayList<>();
        
        if (message.getMessageID() == UpdateMessage.CHILD_ADDED) {
            List<?> nodes = message.getAddObjects();

            for (Iterator<?> i = nodes.iterator(); i.hasNext();) {
                Object node = i.next();
                if (node instanceof IConnectionNode) {
                    IConnectionNode<?> inode = (IConnectionNode<?>)node;
                    Map<String, String> connProps = null;
                    try {
                        // Properties are read from the "IdeConnections" store by the connection's
                        // plain name.
                        DatabaseConnections store = DatabaseConnectionStores.getInstance().getStore("IdeConnections");
                        Properties connProperties = store.getProperties(inode.getConnectionName());
                        if (connProperties != null && connProperties.get(NAV_FOLDER_PROP) != null) {
                            String folder = (String)connProperties.get(NAV_FOLDER_PROP);
                            // The property is removed and the connection saved back, so the folder
                            // is applied once; later loads take the folder from the cache.
                            connProperties.remove(NAV_FOLDER_PROP);
                            store.updateConnection(inode.getConnectionName(), inode.getConnectionName(), connProperties);
                            addConnectionToFolder(DatabasesFolderCache.createTreePath(folder), inode);
                        } else
                            toAdd.add(node);
                    } catch (ConnectionException ex) {
                        // On a store failure the connection is still added normally, only without
                        // a folder.
                        ex.printStackTrace();
                        connProps = null;
                        toAdd.add(node);
                    }
                } else {
                    toAdd.add(node);
                }
            }
            if (toAdd.size() > 0) {
                nodes.clear();
                ((List<Object>)nodes).addAll(toAdd);
                super.updateImpl(sender, message);
            }
        } else {
            super.updateImpl(sender, message);
        }
    }

    /**
     * Type key from the connection URL's protocol, or "sqldev.nav" when the connection has no URL.
     */
    protected final String getDatabaseType(IConnectionNode<?> node) {
        URL url = node.getURL();
        return (url != null) ? url.getProtocol() : "sqldev.nav";
    }

    @Override
    protected void cleanupOnClose() {
        clearRenameListener();
    }

    /**
     * Copies the connection children of this node's element into a new list; the element must be a
     * ConnectionFolderOwner.
     */
    protected Collection<IConnectionNode<?>> getConnections() {
        List<IConnectionNode<?>> nodes = new ArrayList<>();

        ConnectionFolderOwner node = (ConnectionFolderOwner)getElement();

        Iterator<IConnectionNode> it = node.getChildren();
        while (it.hasNext()) {
            IConnectionNode<?> candidate = it.next();
            nodes.add(candidate);
        }

        return nodes;
    }

    /**
     * Returns the folder at folderPath, creating it if missing. Then walks up the parent paths,
     * creating each missing parent and putting the previous folder inside it, until an existing
     * ancestor takes the chain through childHandler or the top is reached and rootHandler takes
     * it. For [A, B, C] with only A present: C is created, B is created holding C, B is added to
     * A, and C is returned.
     */
    private static DatabasesFolder findOrCreateFolder(TreePath folderPath, Map<TreePath,DatabasesFolder> folders,
            ChildHandler childHandler, RootHandler rootHandler) {
        DatabasesFolder folder = folders.get(folderPath);
        if (folder == null) {
            String folderName = folderPath.getLastPathComponent().toString();
            folder = createFolder(folderName);
            // New folders go into the map so later calls with the same or deeper paths reuse them
            // instead of creating duplicates.
            folders.put(folderPath, folder);
            DatabasesFolder child = folder;
            for (TreePath parentPath = folderPath.getParentPath(); parentPath != null; parentPath = parentPath.getParentPath()) {
                DatabasesFolder parentFolder = folders.get(parentPath);

                if (parentFolder != null) {
                    childHandler.addChildToFolder(parentFolder, child);
                    return folder;
                } else {
                    String parentName = parentPath.getLastPathComponent().toString();
                    parentFolder = createFolder(parentName);
                    folders.put(parentPath, parentFolder);
                    parentFolder.add(child);

                    child = parentFolder;
                }
            }

            rootHandler.addChildToRoot(child);
        }
        return folder;
    }

    @Override
    protected Iterator<Element> loadChildrenImpl() {
        List<Element> children = new ArrayList<>();
        Map<TreePath,DatabasesFolder> folders = new HashMap<>();
        initRenameListener();

        DatabasesFolderCache cache = DatabasesFolderCache.getInstance();

        for (IConnectionNode<?> node: getConnections()) {
            String connName = node.getQualifiedConnectionName();
            // The type here must match the one used when the path was stored, because it is part
            // of the cache key.
            TreePath folderPath = cache.getFolder(getConnectionType(node), connName);
            if (folderPath == null) {
                children.add(node);
            } else {
                findOrCreateFolder(
                    folderPath,
                    folders,
                    (parent, child)->parent.add(child),
                    (folder)->children.add(folder))
                        .add(node);
            }
        }

        return children.iterator();
    }

    /**
     * Type key from the connection URL's protocol, or "unknown" when the connection has no URL.
     */
    protected String getConnectionType(IConnectionNode<?> node) {
        URL url = node.getURL();
        return (url != null) ? url.getProtocol() : "unknown";
    }

    @Override
    protected Object getKey(Element _obj) {
        if (_obj instanceof IConnectionNode)
            return "Store:" + ((IConnectionNode<?>)_obj).getQualifiedConnectionName();
        else if (_obj instanceof DatabasesFolder)
            return "Folder:" + ((DatabasesFolder)_obj).getName();
        else
            return super.getKey(_obj);
    }

    /**
     * Repeats a folder move from a sibling on this node; it does nothing when this node has no
     * folder at oldPath.
     */
    void updateFolder(TreePath oldPath, TreePath newPath) {
        DatabasesFolder folder = getFolders().get(oldPath);
        if (folder != null) {
            String oldName = oldPath.getLastPathComponent().toString();

            TreePath oldPP = oldPath.getParentPath();

            String newName = newPath.getLastPathComponent().toString();

            TreePath newPP = newPath.getParentPath();

            NavigatorTree navTree = getOwningNavigatorTree();
            // A non-null new parent path: the new parent is created if needed, the folder is
            // detached from its old parent folder and attached to the new one, and then the cache
            // and the tree node are updated.
            if (newPP != null) {
                DatabasesFolder parentFolder = findOrCreateFolder(navTree, newPP);
                NavigatorTreeNode parentNode = navTree.findTreeNode(parentFolder, this);
                navTree.expand(parentNode, false);

                if (oldPP != null) {
                    DatabasesFolder oldParentFolder = getFolders().get(oldPP);
                    if (oldParentFolder != null)
                        oldParentFolder.remove(folder);
                }
                parentFolder.add(folder);

                updateCache(folder, newPath);
                reparentNode(navTree, parentNode, folder);
            } else {
                // A null parent path means a move to the top level, out of the folder that holds it.
                DatabasesFolder parent = getParent(folder);
                if (parent != null && parent.remove(folder))
                    updateCache(folder, newPath);

                if (reparentNode(navTree, this, folder) == null)
                    navTree.addChildToNode(this, folder);
            }
        }
    }

    /**
     * Sends the move to every ConnectionFolderOwnerTreeNode under the same parent except this one,
     * which has already made the change.
     */
    private void updateFolderInOtherRoots(TreePath oldPath, TreePath newPath) {
        for (Iterator<NavigatorTreeNode> i = ((NavigatorTreeNode)getParent()).getChildNodes(); i.hasNext();) {
            NavigatorTreeNode sibling = i.next();
            if ((sibling != this) && (sibling instanceof ConnectionFolderOwnerTreeNode))
                ((ConnectionFolderOwnerTreeNode)sibling).updateFolder(oldPath, newPath);
        }
    }
}
