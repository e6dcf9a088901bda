package oracle.dbtools.raptor.navigator.model;

import java.awt.Component;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.ide.util.MetaClass;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.cloud.auth.AuthenticationCanceledException;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.DummyElement;
import oracle.dbtools.raptor.navigator.core.NavigatorContext;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.db.xml.NavigatorHook;
import oracle.dbtools.raptor.navigator.ui.CustomTree;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.Pair;
import oracle.ide.ExtensionRegistry;
import oracle.ide.extension.HashStructureHook;
import oracle.ide.extension.HashStructureHookEvent;
import oracle.ide.extension.HashStructureHookListener;
import oracle.ide.extension.LazyClassAdapter;
import oracle.ide.model.Element;
import oracle.ide.model.Locatable;
import oracle.javatools.data.HashStructure;
import oracle.javatools.db.CancelledException;
import oracle.javatools.db.CancelledSQLException;
import oracle.javatools.db.DBException;

/**
 * Navigator tree.
 * <p>
 * Maps domain elements to navigator tree nodes, owns the tree UI component
 * and its model, and manages synchronous and asynchronous loading of node
 * children.
 */
public final class NavigatorTree implements TreeExpansionListener {
    // name of tree element, as specified in XML manifest
    private static final String ELEMENT_KEY = "tree-element";
    // name of key in tree element, which specifies DB element class
    private static final String ELEMENT_CLASS = "element-class";
    // name of key in tree element, which specifies tree node class
    private static final String NODE_CLASS = "class";

    /**
     * Exception types treated as user cancellation of a load. A failed task whose root cause is an
     * instance of one of these closes the node without an error dialog.
     */
    static List<Class<? extends Exception>> s_cancelTypes = new ArrayList<Class<? extends Exception>>();

    static {
        // fill static list with cancel types
        s_cancelTypes.add(AuthenticationCanceledException.class);
        s_cancelTypes.add(CancellationException.class);
        s_cancelTypes.add(ConnectionCanceledException.class);
        s_cancelTypes.add(CancelledException.class);
        s_cancelTypes.add(CancelledSQLException.class);
    }

    // mapping of database/domain layer elements to tree elements
    private static Map<Class<? extends Element>, Class<? extends NavigatorTreeNode>> s_types = new HashMap<Class<? extends Element>, Class<? extends NavigatorTreeNode>>();
    /**
     * Lookup cache built lazily from s_types in createTreeElement; null means it is rebuilt on
     * next use. It also holds resolved supertype matches and DefaultNavigatorTreeNode fallbacks
     * for unmapped classes.
     */
    private static Map<Class<? extends Element>, Class<? extends NavigatorTreeNode>> s_exactTypes;
    // indicator, if tree/element mapping has been loaded from manifest
    private static boolean s_loaded = false;

    /**
     * Register mapping between database element class, and appropriate
     * navigator tree element class.
     * <p>
     * This method is called internally from Hook during manifest load, and
     * should not be called from other places.
     *
     * @param elementClass database-domain layer element class
     * @param nodeClass    appropriate navigator tree node class
     */
    public static void registerElementType(Class<? extends Element> elementClass,
                                           Class<? extends NavigatorTreeNode> nodeClass) {
        // A second registration for the same element class replaces the first. Clearing the cache
        // drops resolved and fallback entries. A class that fell back to DefaultNavigatorTreeNode
        // before its mapping arrived therefore gets the registered node class next time.
        s_types.put(elementClass, nodeClass);
        // invalidate exact types during the next access
        s_exactTypes = null;
    }

    /**
     * listenerAttached hands over the combined structure of entries already present;
     * elementVisited hands over each entry added afterwards. Both go through the same
     * registration.
     */
    private static class Listener implements HashStructureHookListener {
        @Override
        public void elementVisited(HashStructureHookEvent event) {
            processDescriptors(event.getNewElementHashStructure());
        }

        @Override
        public void listenerAttached(HashStructureHookEvent event) {
            processDescriptors(event.getCombinedHashStructure());
        }

        private void processDescriptors(HashStructure structure) {
            // getAsList returns null when no tree elements are declared. Entries missing either
            // class are skipped without a message.
            List elements = structure.getAsList(ELEMENT_KEY);
            if (elements != null) {
                // iterate elements, only if defined
                for (
                    Object element : elements) {
                    // get descriptor element
                    LazyClassAdapter adapter =
                        LazyClassAdapter.getInstance((HashStructure)element);
                    // obtain element class meta-information
                    MetaClass elementMeta =
                        adapter.getMetaClass(ELEMENT_CLASS);
                    // is element class defined ?
                    if (elementMeta != null) {
                        // extract tree node class
                        MetaClass nodeMeta =
                            adapter.getMetaClass(NODE_CLASS);
                        // is tree node class defined ?
                        if (nodeMeta != null) {
                            try {
                                // extract classes from meta class information
                                // and register them
                                registerElementType(elementMeta.toClass(),
                                                    nodeMeta.toClass());
                            } catch (ClassNotFoundException e) {
                                // A class that cannot be loaded is logged and skipped; the
                                // remaining entries are still registered.
                                Logger.severe(NavigatorTree.class,
                                              e.getLocalizedMessage(), e);
                            }
                        }
                    }
                }
            }
        }
    }

    // indicator, if tree root node is visible
    private boolean m_rootVisible;
    // indicator, if handles on root node is visible
    private boolean m_displayRootHandles;
    // reference to Navigator window, which owns the tree
    private NavigatorWindow m_view;
    // tree GUI element
    private CustomTree m_tree;
    // reference to tree root node
    private NavigatorTreeNode m_root;
    // underlying tree model used by the tree UI element
    private CustomTreeModel m_model;

    /**
     * Creating the root node loads the manifest mappings on first use. The Swing component is
     * created only when getTree is first called. Root handles start hidden until
     * setShowRootHandles is called.
     */
    public NavigatorTree(NavigatorWindow owner, Element rootElement, boolean rootVisible) {
        m_rootVisible = rootVisible;
        m_view = owner;
        // store reference to root node of the tree
        m_root = createTreeElement(rootElement);
        // create underlying tree model, with root as the top-most node
        m_model = new CustomTreeModel(m_root);
    }

    /**
     * Returns navigator window, which tree is a part of.
     *
     * @return navigator window, which tree is a part of
     *
     */
    public NavigatorWindow getOwningView() {
        return m_view;
    }

    /**
     * Returns GUI element for the navigator tree.
     *
     * @return GUI element for the navigator tree
     *
     */
    public Component getGUI() {
        return getTree();
    }

    /**
     * Returns the tree UI component, creating it when needed.
     *
     * @return tree UI component
     *
     */
    public CustomTree getTree() {
        // does the tree UI component exist?
        if (m_tree == null) {
            // create the component
            createGUI();
        }
        // return either created, or pre-created component
        return m_tree;
    }

    /**
     * Create GUI component for this tree.
     *
     * @return GUI component created
     *
     */
    private CustomTree createGUI() {
        // create UI tree with underlying model
        m_tree = new CustomTree(m_model);
        // apply stored root visibility and root handles settings
        setRootVisible(m_rootVisible);
        // m_tree is already assigned, so both setters pass the stored values straight to the
        // component.
        setShowRootHandles(m_displayRootHandles);
        // register expansion listener
        m_tree.addTreeExpansionListener(this);
        // set name for this tree
        m_tree.setName(m_view.getTreeID());
        // return created component
        return m_tree;
    }

    /**
     * Sets the value of the rootVisible property, which determines whether or
     * not the root node from the TreeModel is visible.
     *
     * @param visible true if root node is visible, otherwise false
     *
     */
    public void setRootVisible(boolean visible) {
        // have tree UI element been created?
        if (m_tree == null) {
            // not created, store root visibility for later initialization
            m_rootVisible = visible;
        } else {
            // pass visibility directly to UI element
            m_tree.setRootVisible(visible);
        }
    }

    /**
     * Determines whether the node handles are displayed at the root of the
     * visual hierarchy.
     *
     * @param visible true if handles are displayed at the root, otherwise false
     *
     */
    public void setShowRootHandles(boolean visible) {
        // has tree UI element been created yet?
        if (m_tree == null) {
            // not yet, store this information here
            // for later tree use
            m_displayRootHandles = visible;
        } else {
            // pass this directly to the UI element
            m_tree.setShowsRootHandles(visible);
        }
    }

    /**
     * Returns whether the root node from the TreeModel is visible.
     *
     * @return true if the root node is visible, otherwise false
     *
     */
    public boolean isRootVisible() {
        // get root visibility either from created tree, or internally stored
        // indicator
        return (m_tree != null) ? m_tree.isRootVisible() : m_rootVisible;
    }

    /**
     * Returns a typed reference to tree root element.
     *
     * @return reference to tree root element
     *
     */
    public NavigatorTreeNode getRoot() {
        return m_root;
    }

    /**
     * Returns a reference to underlying tree model, which is used by the UI
     * tree component.
     *
     * @return reference to underlying model
     *
     */
    public CustomTreeModel getModel() {
        return m_model;
    }

    /**
     * Returns indicator, if tree node is loaded asynchronously.
     *
     * @param elem tree node to be tested
     * @return true if node is loaded asynchronously, otherwise false
     *
     */
    public boolean isElementLoadedAsynchronously(NavigatorTreeNode elem) {
        return elem.isLoadingAsychronous();
    }

    /**
     * Create tree node appropriate for the given DB element.
     * <p>
     * Created node will be a typed child of NavigatorTreeNode already filled
     * with created node attributes.
     *
     * @param dbElement database domain-model element instance
     * @return created tree node
     *
     */
    NavigatorTreeNode createTreeElement(Element dbElement) {
        // initialize DB element/tree element mapping when needed
        loadRegisteredElements();
        // get class of DB domain object
        Class cls = dbElement.getClass();
        // does exact type mapping exist?
        if (s_exactTypes == null) {
            // create mapping
            s_exactTypes = new HashMap<Class<? extends Element>, Class<? extends NavigatorTreeNode>>(
                s_types);
        }
        // attempt to find matching tree node with exact DB element class
        Class<? extends NavigatorTreeNode> matchClass = s_exactTypes.get(cls);
        // is mapping found?
        if (matchClass == null) {
            // remember lowest common superclass between DB element and tree
            // element
            Class<? extends Element> lowestClass = null;
            // iterate through all known registered mappings
            for (Map.Entry<Class<? extends Element>, Class<? extends NavigatorTreeNode>> entry :
                 s_types.entrySet()) {
                // get DB element superclass
                Class<? extends Element> superClass = entry.getKey();
                // registered class must be a superclass of the DB element class
                if (superClass.isAssignableFrom(cls)) {
                    // is current mapping either equal to stored lowest mapping
                    // (for the first time)
                    // or any next mapping derived from lowest mapping
                    if (lowestClass == null ||
                        lowestClass.isAssignableFrom(superClass)) {
                        // store current mapping as lowest one
                        lowestClass = superClass;
                        // Picks the most derived registered supertype of the element class. If
                        // Element maps to A and X maps to B, with Y extends X, a Y element gets B
                        // whichever entry is met first. X replaces Element, but Element never
                        // replaces X. When two matching registered types are unrelated, such as
                        // two interfaces, the one met first in the unordered HashMap iteration is
                        // kept.
                        matchClass = entry.getValue();
                    }
                }
            }
            // have we found any definite matching superclass?
            if (matchClass != null) {
                // register found mapping in the exact types cache
                s_exactTypes.put(lowestClass, matchClass);
            }
        }
        // initialize tree node and return it to caller
        NavigatorTreeNode result = null;
        // tree element class is not required, and can be null here
        if (matchClass != null) {
            // newInstance needs an accessible no-argument constructor. If construction fails the
            // error is logged and the default node is used instead.
            try {
                // create instance of tree element class, and return it to
                // caller
                result = matchClass.newInstance();
            } catch (InstantiationException e) {
                Logger.severe(NavigatorTree.class, e.getLocalizedMessage(), e);
            } catch (IllegalAccessException e) {
                Logger.severe(NavigatorTree.class, e.getLocalizedMessage(), e);
            }
        }
        if (result == null) {
            // default generic tree node is returned instead
            // this is to allow generic non-filtered entities to be displayed in
            // the navigator
            result = new DefaultNavigatorTreeNode();
            // add entry to mappings, as no one else will
            s_exactTypes.put(cls, DefaultNavigatorTreeNode.class);
        }
        // tell tree node about you as its owner
        result.setOwner(this);
        // and make connection between created element and passed DB Element
        result.setData(dbElement);
        // Never null: either an instance of the mapped class or a DefaultNavigatorTreeNode.
        return result;
    }

    // load DB element/tree element mappings from the manifest
    private static void loadRegisteredElements() {
        // make sure only one thread will load mappings
        synchronized (NavigatorTree.class) {
            // were mappings loaded already?
            if (!s_loaded) {
                // no, obtain hook from the manifest
                ExtensionRegistry registry = ExtensionRegistry.getExtensionRegistry();
                // s_loaded is set even when no hook exists, so the lookup is never retried and no
                // manifest mappings are added.
                HashStructureHook hook =
                    (HashStructureHook)registry.getHook(NavigatorHook.ELEMENT_NAME);
                if (hook != null) {
                    // hook really exists, therefore we need a registered
                    // listener to load mappings
                    hook.addHashStructureHookListener(new Listener());
                }
            }
            // now the mappings are initialized,
            // so mark the initialization process as finished
            s_loaded = true;
        }
    }

    //
    // trees
    //

    void fireChildrenAdded(NavigatorTreeNode parent, int[] newIndexes) {
        // The indexes must be those the children now have in the parent. The model notifies its
        // listeners on the caller's thread.
        m_model.nodesWereInserted(parent, newIndexes);
    }

    void fireChildrenRemoved(NavigatorTreeNode parent,
                             NavigatorTreeNode[] removedChildren,
                             int[] newIndexes) {
        m_model.nodesWereRemoved(parent, newIndexes, removedChildren);
    }

    void fireChildrenChanged(NavigatorTreeNode nd) {
        m_model.nodeStructureChanged(nd);
    }

    /**
     * Called on the event thread after Swing has expanded the path; leaf nodes need no load.
     */
    public void treeExpanded(TreeExpansionEvent event) {
        // extract last node in expanded path
        NavigatorTreeNode nd =
            (NavigatorTreeNode)event.getPath().getLastPathComponent();
        // leaf nodes can't be opened
        if (!nd.isLeaf()) {
            // notify that node has been expanded
            open(nd);
        }
    }

    /**
     * Checks whether the node is in OPEN state.
     */
    private boolean isOpen(NavigatorTreeNode nd) {
        boolean res;
        // Read under the node lock so the result agrees with open, close and the load handlers,
        // which change the state under the same lock.
        synchronized (nd.getLock()) {
            res = nd.getState() == NavigatorTreeNode.State.OPEN;
        }
        return res;
    }

    /**
     * Checks whether the node is in CLOSED state.
     */
    private boolean isClosed(NavigatorTreeNode nd) {
        boolean res;
        synchronized (nd.getLock()) {
            res = nd.getState() == NavigatorTreeNode.State.CLOSED;
        }
        return res;
    }

    /**
     * Open node, and load its children if it was closed.
     *
     * @param nd tree node to be opened
     *
     */
    void open(NavigatorTreeNode nd) {
        // Java monitors are reentrant, so isClosed can take the same lock again. The check and
        // nd.open() happen under one hold, so two expansions cannot both start a load.
        synchronized (nd.getLock()) {
            if (isClosed(nd)) {
                nd.open();
                // load node children nodes
                loadChildren(nd);
            }
        }
    }

    /**
     * Close specified navigator tree node, and notify underlying tree model
     * about the closed status.
     *
     * @param nd tree node to be closed
     *
     */
    void close(NavigatorTreeNode nd) {
        // Holding the node lock makes closing exclusive with opening, the synchronous load and the
        // finished-task handler, which take the same lock. Removing the task entry here makes
        // later finish or failure events for that task see isTaskValid false and do nothing.
        synchronized (nd.getLock()) {
            if (!isClosed(nd)) {
                // closing code must be synchronized with opening code
                // and request for children load as well
                nd.close();
                // if child loading is running, cancel it
                cancelLoadTask(nd);
                // and finally notify tree model about status change
                m_model.nodeStructureChanged(nd);
            }
        }
    }

    // nodes whose stored expansion state is restored after loading
    private Map<NavigatorTreeNode, List<NavigatorContext.ExpandInfo>> nodesToExpand =
        new HashMap<NavigatorTreeNode, List<NavigatorContext.ExpandInfo>>();

    /**
     * Add expansion state information to the map of nodes to be expanded
     * later.
     *
     * @param nd      tree node to be expanded later
     * @param nodesList list of states
     *
     */
    private void addNodesToExpand(NavigatorTreeNode nd,
                                  List<NavigatorContext.ExpandInfo> nodesList) {
        // this is critical section
        // prevent more threads to modify map concurrently
        synchronized (nodesToExpand) {
            // is expansion info for this node already defined ?
            if (nodesToExpand.containsKey(nd)) {
                // iterate through all passed infos, and just add them to
                // registered infos
                // make sure that they are not duplicated in the current
                // registration
                for (NavigatorContext.ExpandInfo info : nodesList) {
                    // is passed info not contained in map?
                    if (!nodesToExpand.get(nd).contains(info)) {
                        // yes, add it to registered nodes in the current map
                        nodesToExpand.get(nd).add(info);
                    }
                }
            } else {
                // not defined yet, just add expansion info to the map
                nodesToExpand.put(nd, nodesList);
            }
        }
    }

    /**
     * Close and open tree node again; this will reload the given node
     * completely. Previously expanded nodes below it are expanded again once
     * loaded.
     *
     * @param nd tree node to be reloaded
     *
     */
    public void refresh(NavigatorTreeNode nd) {
        // Expansion state is captured before close, while the children still exist, and replayed
        // by expandSavedNodes after the reload. A closed node is left alone.
        synchronized (nd.getLock()) {
            if (!isClosed(nd)) {
                // remember expansion state to restore after reload
                addNodesToExpand(nd, NavigatorContext.storeExpansionState(this,
                                                                          nd));
                close(nd);
                open(nd);
            }
        }
    }

    /**
     * Collapsing in the UI leaves the node OPEN with its children; only collapse with recursive
     * set closes it.
     */
    public void treeCollapsed(TreeExpansionEvent event) {
    }

    //
    // loading
    //

    // load all children nodes for the specified parent node
    private void loadChildrenSynchronously(NavigatorTreeNode nd) {
        synchronized (nd.getLock()) {
            // The state is set to OPEN in finally, so a failing loadChildrenImpl still leaves the
            // node open; the exception goes on to the caller.
            try {
                // all interesting stuff is implemented in method
                // loadChildrenImpl
                addChildrenToNodeImpl(nd, nd.loadChildrenImpl());
            } finally {
                // mark current node as loaded
                nd.setState(NavigatorTreeNode.State.OPEN);
            }
        }
    }

    // managing loading task, which provides information for UI to add things
    @SuppressWarnings("unchecked")
    private void loadChildrenAsynchronously(final NavigatorTreeNode nd) {
        // With no loading task, nothing is loaded and no placeholder is added.
        synchronized (nd.getLock()) {
            // obtain the task
            final RaptorTask<Collection<Element>> task = nd.getLoadingTask();
            // just load children, if loading task exists
            if (task != null) {
                // create dummy node,
                // which is temporarily added to parent node being loaded
                final NavigatorTreeNode dummy =
                    createTreeElement(DummyElement.INSTANCE);
                // access the element before the loading task is started
                nd.getElement();

                // The listener is attached before the task is handed to the manager, so a task
                // that finishes quickly cannot deliver its events before anyone listens.
                task.getDescriptor().addListener(new RaptorTaskAdapter() {
                    @Override
                    public void taskCancelled(RaptorTaskEvent event) {
                        // Handled without the isTaskValid check. Collapsing a node that close
                        // already closed only collapses the path and fires a structure change
                        // again.
                        cleanupOnError(nd);
                    }

                    private boolean isCancel(Throwable throwable) {
                        boolean result = false;
                        for (Class<? extends Exception> type :
                             s_cancelTypes) {
                            if (type.isInstance(throwable)) {
                                result = true;
                                break;
                            }
                        }
                        return result;
                    }

                    @Override
                    public void taskFailed(final RaptorTaskEvent event) {
                        // A task that is no longer registered was cancelled through close or has
                        // already completed, so its failure is ignored.
                        if (isTaskValid(nd)) {
                            // extract exception cause
                            // loop below is for the case, if there are more
                            // DBExceptions chained
                            // in such case, root cause is the desired one
                            Throwable th = event.getThrowable();
                            Throwable cause = th;
                            // Unwraps chained DBExceptions down to the first cause that is not
                            // one. Example: a DBException wrapping a DBException wrapping an
                            // SQLException yields the SQLException. If the chain ends in a
                            // DBException with no cause, that last DBException is kept.
                            while (th instanceof DBException) {
                                th = th.getCause();
                                if (th != null) {
                                    cause = th;
                                }
                            }
                            // just show error dialog, if throwable doesn't
                            // represent cancellation
                            if (!isCancel(cause)) {
                                // Cancellation types, matched with isInstance so subclasses count
                                // too, close the node without showing a dialog.
                                Runnable fork =
                                    new ExceptionDialogRunnable(DatabaseNavigatorResources.getString("CONNECTION_FILTER_CONNECT_ERROR"),
                                                                cause);
                                // show the dialog in the event thread
                                if (SwingUtilities.isEventDispatchThread())
                                    fork.run();
                                else
                                    try {
                                        // Exceptions from posting the dialog are ignored, so
                                        // cleanup and unregistering still run.
                                        SwingUtilities.invokeLater(fork);
                                    } catch (Exception e) {
                                        // ignored
                                    }
                            }
                            // cleanup UI
                            cleanupOnError(nd);
                            // create task completion
                            loadTaskComplete(nd);
                        }
                    }

                    @Override
                    public void taskFinished(RaptorTaskEvent event) {
                        if (isTaskValid(nd)) {
                            // call Swing to load tree nodes
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the event thread and takes the node lock. The
                                    // loading thread holds that lock until
                                    // loadChildrenAsynchronously returns, by which time the
                                    // placeholder has been added.
                                    synchronized (nd.getLock()) {
                                        // first, remove dummy node
                                        int newIndex =
                                            nd.removeChild(dummy);
                                        // A negative index means the placeholder is no longer a
                                        // child, so no removal event is fired.
                                        if (newIndex >= 0) {
                                            fireChildrenRemoved(nd,
                                                                new NavigatorTreeNode[] { dummy }, new int[] { newIndex });
                                        }
                                        // An interrupted or failed result is dropped without a
                                        // message. The finally block still marks the node open and
                                        // unregisters the task, leaving the node open with
                                        // whatever children were added.
                                        try {
                                            // load all children received from task
                                            // to the current parent node
                                            addChildrenToNodeImpl(nd,
                                                                  task.getResult().iterator());
                                        } catch (InterruptedException e) {
                                        } catch (ExecutionException e) {
                                        } finally {
                                            // The node is marked OPEN before saved expansion is
                                            // restored, so add, remove and search calls treat its
                                            // new children as loaded.
                                            nd.setState(NavigatorTreeNode.State.OPEN);
                                            // create task completion
                                            loadTaskComplete(nd);
                                            // be sure nodes are expanded
                                            expandSavedNodes();
                                        }
                                    }
                                }
                            });
                        }
                    }

                    // cleanup GUI if error or cancel occured
                    private void cleanupOnError(final NavigatorTreeNode nd) {
                        // modify UI from event thread only
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // Collapses the path and closes the node through close(), which
                                // also cancels any task still registered for it.
                                collapse(nd, true);
                            }
                        });
                    }
                });
                // start loading children of the current node
                startLoadTask(nd, task);
                // add single dummy child as a placeholder
                addChildToNode(nd, dummy);
            }
        }
    }

    /**
     * Opens at most one saved node per call. For a synchronous load, open leads back here through
     * loadChildren, so the restore walks down level by level in one call chain. The monitor on
     * nodesToExpand is reentrant, so the nested call does not block. For an asynchronous load the
     * next step runs from taskFinished once the children have arrived.
     */
    private void expandSavedNodes() {
        // this is critical section
        // no other threads are allowed to modify map concurrently
        synchronized (nodesToExpand) {
            // expand stored nodes, if some exist
            if (nodesToExpand.size() > 0) {
                NavigatorTreeNode lastNodeExpanded = null;
                Vector nodesToRemove = new Vector();
                Set keys = nodesToExpand.keySet();
                // go through all registered saved nodes
                for (NavigatorTreeNode savedNode : (Set<NavigatorTreeNode>)keys) {
                    // collect paths of stored expansion state below the saved node
                    List list = nodesToExpand.get(savedNode);

                    List pathsToExpand = new ArrayList(list.size());
                    NavigatorContext.checkExpansionState(savedNode, list, 0,
                                                         pathsToExpand);
                    // find the first path ending in a node that is still closed
                    for (int i = 0; i < pathsToExpand.size(); i++) {
                        // The state is read here without taking the node lock; only paths ending
                        // in a CLOSED node count.
                        if (((TreePath)pathsToExpand.get(i)).getLastPathComponent() instanceof NavigatorTreeNode nd
                                && (nd.getState()).equals(NavigatorTreeNode.State.CLOSED)) {
                             lastNodeExpanded = nd;
                             break;
                        }
                    }
                    // Saved entries are dropped while no closed node has been found on any path
                    // checked so far in this call; once one is found, later entries stay for the
                    // next call.
                    if (lastNodeExpanded == null) {
                        nodesToRemove.add(savedNode);
                    }
                }
                // now remove nodes from the map
                // iteration is done in the previous cycle,
                // so that the map is not modified while iterating
                for (Object obj : nodesToRemove)
                    keys.remove(obj);

                // open and expand the last node which is still closed
                if (lastNodeExpanded != null) {
                    // expand calls open again, which does nothing once the node is no longer
                    // CLOSED.
                    open(lastNodeExpanded);
                    expand(lastNodeExpanded, false);
                }
            }
        }
    }

    /**
     * Nodes that do not allow children get no load at all. The synchronous path restores saved
     * expansion at once; the asynchronous path does it in taskFinished.
     */
    private void loadChildren(NavigatorTreeNode nd) {
        // leaves can't have children, so
        // synchronous or asynchronous children loading is not called for leaf
        // nodes
        if (nd.getAllowsChildren()) {
            // load node children in an asynchronous mode
            if (nd.isLoadingAsychronous()) {
                loadChildrenAsynchronously(nd);
            }
            // load synchronously all available children for current parent
            // node
            else {
                loadChildrenSynchronously(nd);
                expandSavedNodes();
            }
        }
    }

    //
    // managing tree structure
    //

    private Map<NavigatorTreeNode, RaptorTask<?>> m_tasks =
        new WeakHashMap<NavigatorTreeNode, RaptorTask<?>>();

    /**
     * Register the given task generating new nodes for the specified parent
     * node, and hand it over to the task manager.
     *
     */
    private void startLoadTask(NavigatorTreeNode parent,
                               RaptorTask<Collection<Element>> task) {
        // m_tasks is a WeakHashMap, so an entry also goes away once its node is no longer
        // referenced elsewhere. Registering before handing the task over means isTaskValid already
        // holds when the first event arrives.
        synchronized (m_tasks) {
            m_tasks.put(parent, task);
        }
        RaptorTaskManager.getInstance().addTask(task);
    }

    /**
     * Unregister and cancel the task generating new nodes for the specified
     * parent node.
     *
     */
    private void cancelLoadTask(NavigatorTreeNode parent) {
        // Only nodes that load asynchronously can have a registered task.
        if (parent.getAllowsChildren() && parent.isLoadingAsychronous()) {
            RaptorTask<?> task;
            synchronized (m_tasks) {
                task = m_tasks.remove(parent);
            }
            if (task != null) {
                task.requestCancel();
            }
        }
    }

    /**
     * Unregister the given task generating new nodes for the specified parent
     * node.
     *
     */
    private void loadTaskComplete(NavigatorTreeNode parent) {
        synchronized (m_tasks) {
            m_tasks.remove(parent);
        }
    }

    /**
     * Check that given parent node is still registered in store to receive
     * children.
     *
     * @return true if given parent node is still registered to receive
     *         children, false otherwise.
     *
     */
    private boolean isTaskValid(NavigatorTreeNode parent) {
        synchronized (m_tasks) {
            // An entry exists from startLoadTask until close, failure or completion removes it.
            return m_tasks.containsKey(parent);
        }
    }

    /**
     * Add the given collection of elements to parent node as its children.
     *
     * @param nd           parent node
     * @param allNewNodes collection of elements to be added
     *
     */
    public void addChildrenToNode(NavigatorTreeNode nd,
                                  Collection<Element> allNewNodes) {
        synchronized (nd.getLock()) {
            // Changes apply only to OPEN nodes; for others the call does nothing. The lock covers
            // just the state check, not the change.
            if (!isOpen(nd)) {
                return;
            }
        }
        addChildrenToNodeImpl(nd, allNewNodes.iterator());
    }

    /**
     * Remove given child from parent node.
     *
     * @param nd    parent node
     * @param child child node to be removed from parent
     *
     */
    public void removeChildFromNode(NavigatorTreeNode nd,
                                    NavigatorTreeNode child) {
        synchronized (nd.getLock()) {
            if (!isOpen(nd)) {
                return;
            }
        }
        int index = nd.removeChild(child);
        if (index >= 0) {
            fireChildrenRemoved(nd, new NavigatorTreeNode[] { child }, new int[] { index });
        }
    }

    /**
     * Remove collection of elements from parent node as its children.
     *
     * @param nd         parent node
     * @param elementsToRemove collection of elements to be removed
     *
     */
    public void removeChildrenFromNode(NavigatorTreeNode nd,
                                       Collection<Element> elementsToRemove) {
        synchronized (nd.getLock()) {
            if (!isOpen(nd)) {
                return;
            }
        }
        removeChildrenFromNodeImpl(nd, elementsToRemove);
    }

    // create tree nodes for the given elements and add them to the parent
    private void addChildrenToNodeImpl(NavigatorTreeNode nd,
                                       Iterator<Element> toAdd) {
        List<NavigatorTreeNode> newNodes =
            new ArrayList<NavigatorTreeNode>();
        // transform DB elements to tree elements
        while (toAdd.hasNext()) {
            NavigatorTreeNode treeElem = createTreeElement(toAdd.next());
            if (treeElem != null) {
                newNodes.add(treeElem);
            }
        }
        // All new nodes are added in one call, and a single insertion event carries the indexes
        // addChildren reports.
        fireChildrenAdded(nd, nd.addChildren(newNodes.toArray(new NavigatorTreeNode[0])));
    }

    /**
     * Add DB element to parent's node children.
     *
     * @param nd        parent node
     * @param dbElement child DB element to be added
     *
     */
    public void addChildToNode(NavigatorTreeNode nd, Element dbElement) {
        synchronized (nd.getLock()) {
            if (!isOpen(nd)) {
                return;
            }
        }
        // create tree node appropriate for the passed DB Element
        NavigatorTreeNode child = createTreeElement(dbElement);
        if (child != null) {
            // invoke tree node add method
            addChildToNode(nd, child);
        }
    }

    // does not do any locking by design
    final void addChildToNode(NavigatorTreeNode nd, NavigatorTreeNode child) {
        // try to add child to the parent node
        int index = nd.addChild(child);
        // has the child been added?
        if (index >= 0) {
            // yes, inform interested parties about added node
            fireChildrenAdded(nd, new int[] { index });
        }
        // otherwise nothing change in TreeModel/UI
    }

    /**
     * Remove child nodes from the parent node, according to DB elements from
     * passed collection, which represent the removed tree element.
     *
     * @param nd         parent node, from which children will be removed
     * @param removedElements collection of DB elements, which determine removed tree
     *                   elements
     *
     */
    protected void removeChildrenFromNodeImpl(NavigatorTreeNode nd,
                                              Collection<Element> removedElements) {
        // find elements to remove, according to given DB Elements collection
        // and the given parent tree element
        NavigatorTreeNode[] childElems =
            nd.findNodes(removedElements);
        // are elements to be removed found?
        if (childElems.length > 0) {
            // perform tree elements removal,
            // get indexes of actually removed elements
            Pair<NavigatorTreeNode, Integer>[] removed =
                nd.removeChildren(childElems);
            // have some elements been removed?
            if (removed.length > 0) {
                // yes, we have to inform all interested parties about the
                // removal
                NavigatorTreeNode[] removedNodes =
                    new NavigatorTreeNode[removed.length];
                // Copies the node and index pairs into parallel arrays in the order removeChildren
                // returned them.
                int[] indices = new int[removed.length];
                for (int i = removed.length - 1; i >= 0; i--) {
                    removedNodes[i] = removed[i].first();
                    indices[i] = removed[i].second();
                }
                fireChildrenRemoved(nd, removedNodes, indices);
            }
        }
    }

    //
    // managing tree
    //

    /**
     * Expand the path to tree node, and optionally its subtree.
     *
     * @param toExpand  tree node to be expanded
     * @param recursive indicator, if whole subtree must be expanded
     *
     */
    public void expand(NavigatorTreeNode toExpand, boolean recursive) {
        // need to keep the condition order to avoid an NPE
        if (toExpand == null || toExpand.isLeaf())
            return;

        // get path to the tree node
        TreePath selElements =
            new TreePath(getPathToRoot(toExpand, 0));
        // Opening first starts the load, adding a placeholder child for asynchronous nodes. m_tree
        // is used directly, so the component must already exist through getTree.
        open(toExpand);
        m_tree.expandPath(selElements);
        if (recursive) {
            // expand all nodes in children list
            Enumeration children = toExpand.children();
            while (children.hasMoreElements()) {
                // Recursion reaches only the children present now; for a node still loading
                // asynchronously that is the placeholder until the task finishes.
                expand((NavigatorTreeNode)children.nextElement(), true);
            }
        }
    }

    /**
     * Collapse the tree node, and optionally close it.
     *
     * @param toCollapse tree node to be collapsed
     * @param recursive  indicator, if the node must be closed as well
     *
     */
    public void collapse(NavigatorTreeNode toCollapse, boolean recursive) {
        // need to keep the condition order to avoid an NPE
        if (toCollapse == null || toCollapse.isLeaf()) {
            return;
        }

        // get path to passed tree node
        TreePath selElements =
            new TreePath(getPathToRoot(toCollapse, 0));
        // is the given tree path expanded?
        if (m_tree.isExpanded(selElements)) {
            // collapse the given path
            m_tree.collapsePath(selElements);
        }
        // Without recursive, only the view collapses and the node keeps its state and children.
        if (recursive) {
            // close the node and drop its children
            close(toCollapse);
            // Fired even when close found the node already closed.
            m_model.nodeStructureChanged(toCollapse);
        }
    }

    /**
     * Select tree node, and scroll selection into view if necessary.
     *
     * @param elem tree node to be selected
     *
     */
    public void setSelectedNode(final NavigatorTreeNode elem) {
        if (elem == null) {
            return;
        }
        // Selection changes on the event thread; calls from other threads are re-posted and return
        // at once.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setSelectedNode(elem);
                }
            });
            return;
        }
        // get tree path to the tree node in Swing form
        TreePath path = new TreePath(elem.getPath());
        // synchronize with tree selection model, and
        // select only passed node, or do nothing at all
        m_tree.setSelectionPath(path);
        // scroll selection (if any) into view
        m_tree.scrollPathToVisible(path);
    }

    /**
     * Helper function to remove node from its current parent, and insert it as
     * a child to the given new parent.
     *
     * @param child     child node to be reparented
     * @param newParent new parent to set for child
     *
     */
    public void reparentNode(NavigatorTreeNode child,
                             NavigatorTreeNode newParent) {
        // get node old parent node
        NavigatorTreeNode oldParent = (NavigatorTreeNode)child.getParent();
        // do nothing, if parent node has not changed
        if (oldParent == newParent) {
            // Also returns when both parents are null.
            return;
        }
        // remove specified child node from its parent
        int index = oldParent.removeChild(child);
        fireChildrenRemoved(oldParent, new NavigatorTreeNode[] { child }, new int[] { index });

        // A null new parent leaves the child detached.
        if (newParent != null) {
            // add this child to new parent node
            index = newParent.addChild(child);
            // notify about the insertion
            if (index >= 0) {
                fireChildrenAdded(newParent, new int[] { index });
            }
        }
    }

    /**
     * Returns the result of sending TreeNode#getParent() to each node, starting
     * with the given node up to the root.
     *
     * @param nd    tree node, for which the path to tree root will be returned
     * @param depth initial path size of already traveled nodes
     * @return array of nodes from the root to the given node, or null if the
     *         node is null and depth is 0
     *
     */
    protected TreeNode[] getPathToRoot(TreeNode nd, int depth) {
        // Builds the array from the root down. It counts depth on the way up and fills the slots
        // on the way back. Example: for C under B under root A, the calls reach null with depth 3
        // and allocate three slots. They then store A at 3-3=0, B at 3-2=1 and C at 3-1=2, giving
        // [A, B, C]. Called with null and depth 0 it returns null.
        TreeNode[] res;
        if (nd == null) {
            if (depth == 0) {
                res = null;
            } else {
                res = new TreeNode[depth];
            }
        } else {
            depth++;
            res = getPathToRoot(nd.getParent(), depth);
            res[res.length - depth] = nd;
        }
        return res;
    }

    //
    // misc
    //

    void nodeChanged(NavigatorTreeNode nd) {
        // changes against node label must be fired
        if (nd != null) {
            // Null nodes are ignored.
            m_model.nodeChanged(nd);
        }
    }

    //
    // search
    //

    /**
     * Find specified DB element in the given subtree.
     * <p>
     * Search is done in all nodes in given subtree, the given root node is
     * included as well.
     *
     * @param toFind DB element to be found
     * @param root   root node of the searched subtree
     * @return tree element containing the given DB element
     *
     */
    public NavigatorTreeNode findTreeNode(Element toFind,
                                          NavigatorTreeNode root) {
        // search is done only if correct parameters are passed
        if (root == null || toFind == null) {
            // A null root or null element yields null.
            return null;
        }

        // is current root the one searched for ?
        if (toFind == root.getElement()) {
            // Matches by identity, not equals.
            return root;
        }

        // is current root subtree already loaded?
        if (root.isLeaf() || !isOpen(root)) {
            // search only in loaded nodes, so do nothing in such case
            return null;
        }

        // search the children
        return findChildTreeNode(toFind, root);
    }

    // search through children if none found
    private NavigatorTreeNode findChildTreeNode(Element toFind,
                                                NavigatorTreeNode root) {
        // list of valid nodes for additional searches ensure in-depth search
        // will occur
        List<NavigatorTreeNode> validNodes = new ArrayList<NavigatorTreeNode>();
        // scan the level, to find matching tree elements
        Iterator children = root.getChildNodes();
        // Checks all direct children before descending, then searches each loaded subtree in child
        // order. Only OPEN non-leaf nodes are searched, and nothing is loaded.
        while (children.hasNext()) {
            NavigatorTreeNode child = (NavigatorTreeNode)children.next();
            // is searched DB element containted inside this tree element?
            if (toFind == child.getElement()) {
                return child;
            }
            // collect loaded non-leaf nodes to search within their subtrees
            if (!child.isLeaf() && isOpen(child)) {
                validNodes.add(child);
            }
        }
        NavigatorTreeNode node;
        // search the collected subtrees after the current level
        for (NavigatorTreeNode child : validNodes) {
            node = findChildTreeNode(toFind, child);
            if (node != null)
                return node;
        }
        return null;
    }

    /**
     * Find tree elements with given URL in the given subtree.
     *
     * @param url  to be found in tree
     * @param root tree node
     * @return tree node whose element has the given URL, or null
     *
     */
    public NavigatorTreeNode findTreeNode(URL url,
                                          NavigatorTreeNode root) {
        // search is done only if correct parameters are passed
        if (root == null || url == null) {
            return null;
        }

        // is current root element with searched URL ?
        if (checkElement(root.getElement(), url)) {
            return root;
        }

        // is current root subtree already loaded?
        if (root.isLeaf() || !isOpen(root)) {
            // search only in loaded nodes, so do nothing in such case
            return null;
        }
        // search the children
        return findChildTreeNode(url, root);
    }

    // check current DB element for specified URL accordance
    private boolean checkElement(Element dbElement, URL url) {
        // Only Locatable elements can match; URLs are compared with equals.
        return (dbElement instanceof Locatable) &&
            url.equals(((Locatable)dbElement).getURL());
    }

    // search through children if none found
    private NavigatorTreeNode findChildTreeNode(URL url,
                                                NavigatorTreeNode root) {
        // list of valid nodes for additional searches ensure in-depth search
        // will occur
        List<NavigatorTreeNode> validNodes = new ArrayList<NavigatorTreeNode>();
        // scan the level, to find matching tree elements
        Iterator children = root.getChildNodes();
        while (children.hasNext()) {
            NavigatorTreeNode child = (NavigatorTreeNode)children.next();
            // does this tree element have the searched URL?
            if (checkElement(child.getElement(), url)) {
                return child;
            }
            // collect loaded non-leaf nodes to search within their subtrees
            if (!child.isLeaf() && isOpen(child)) {
                validNodes.add(child);
            }
        }
        NavigatorTreeNode node;
        // search the collected subtrees after the current level
        for (NavigatorTreeNode child : validNodes) {
            node = findChildTreeNode(url, child);
            if (node != null)
                return node;
        }
        return null;
    }
}
