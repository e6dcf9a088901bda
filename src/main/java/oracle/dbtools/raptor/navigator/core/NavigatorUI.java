package oracle.dbtools.raptor.navigator.core;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.navigator.impl.ChildObjectElement;
import oracle.dbtools.raptor.navigator.impl.DatabaseSourceNode;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.navigator.ui.CustomTree;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controls.WaitCursor;
import oracle.ide.datatransfer.TransferableContext;
import oracle.ide.explorer.IconOverlayCache;
import oracle.ide.explorer.IconOverlayConsumer;
import oracle.ide.explorer.IconOverlayTreeCellRenderer;
import oracle.ide.model.Element;
import oracle.ide.navigation.NavigationManager;
import oracle.ide.navigation.NavigationPoint;
import oracle.ide.view.View;
import oracle.ideimpl.explorer.dnd.DragDropListener;
import oracle.ideimpl.explorer.dnd.JTreeDragHandler;
import oracle.ideimpl.explorer.dnd.JTreeDropHandler;
import oracle.javatools.dnd.DndUtils;
import oracle.javatools.ui.KeyNavigationManager;
import oracle.javatools.ui.themes.Themes;

/**
 * NavigatorUI - user interface of the navigator
 * <p/>
 * Shows the navigator tree in a scroll pane and handles its key, mouse, selection and drag and drop events.
 * 
 */
final class NavigatorUI extends View implements IconOverlayConsumer, KeyListener, TreeSelectionListener,
                                                TreeExpansionListener, MouseListener, ActionListener, FocusListener, DragDropListener {
    /**
     * private static class CustomTreeKeyNavigation to handle the key navigation for the tree nodes
     * <p/>
     * 
     */
    private final static class CustomTreeKeyNavigation extends KeyNavigationManager.TreeKeyAdapter {
        public CustomTreeKeyNavigation(JTree tree) {
            super(tree);
        }

        @Override
        public String toString(Object obj) {
            // Key navigation hands this adapter TreePath objects. The last path component must be
            // a DefaultMutableTreeNode whose user object, when present, is an Element. A node
            // without a user object matches as the empty label.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)((TreePath)obj).getLastPathComponent();
            return node.getUserObject() != null? ((Element)node.getUserObject()).getShortLabel() : "";
        }
    }

    private JScrollPane m_gui = new JScrollPane();
    private IconOverlayCache m_overlayCache;
    private KeyNavigationManager m_keyMgr;
    private NavigatorTree m_tree;
    private CustomTree m_treeUI;
    /**
     * Constructor with the view passed on
     * @param owner view, passed on
     */
    NavigatorUI(View owner) {
        setOwner(owner);

        // When themed, both the scroll pane and its viewport are made non-opaque so that the
        // themed background shows through behind the tree.
        if (Themes.isThemed()) {
            m_gui.setOpaque(false);
            m_gui.getViewport().setOpaque(false);
        }
        
        m_gui.setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * It will return the GUI
     * @return Component (GUI), the scrollpane holding the tree
     */
    @Override
    public Component getGUI() {
        return m_gui;
    }
    
    /**
     * void setTree to set the tree - the child nodes
     * @param tree - pass on the tree as navigatortree
     */
    void setTree(NavigatorTree tree) {
        m_tree = tree;
        m_treeUI = tree.getTree();
        
        m_treeUI.putClientProperty("JTree.expandOnMouseRelease", Boolean.TRUE);

        // The overlay cache must already be set at this point. If it is null, no overlay consumer
        // is registered and the tree keeps its own renderer. The cast requires the tree's current
        // renderer to be a DefaultTreeCellRenderer.
        if (m_overlayCache != null) {
            m_overlayCache.registerOverlayConsumer(this);
            m_treeUI.setCellRenderer(new IconOverlayTreeCellRenderer(this, (DefaultTreeCellRenderer)m_treeUI.getCellRenderer()));
        }

        m_treeUI.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // This must run after m_treeUI is assigned, because the key manager wraps that tree.
        installTreeKeyManager();
        m_treeUI.addTreeExpansionListener(this);
        m_treeUI.addTreeSelectionListener(this);
        // Mouse events reach this view only through this hook. mousePressed and mouseReleased
        // drive the popup and double-click handling.
        m_treeUI.setPreMouseListener(this);
        m_treeUI.setScrollsOnExpand(true);

        // Show the tree. Put it in a scroll pane.
        m_gui.setViewportView(m_treeUI);

        // Hide the tree's root handles.
        m_treeUI.setShowsRootHandles(false);
        
        // Neither handler is kept in a field. The drag handler is given this view, so dragStarted
        // and dropOccurred are called back here.
        new JTreeDragHandler(m_treeUI, DnDConstants.ACTION_COPY_OR_MOVE, this);
        new JTreeDropHandler(m_treeUI, DnDConstants.ACTION_COPY_OR_MOVE);
    }
    
    @Override
    public Context getContext(EventObject event) {
        // The base view context is filled in with the navigator tree and the nodes currently
        // selected in the tree.
        Context context = super.getContext(event);
        NavigatorContext.initializeContext(context, m_tree, getTreeNodeSelectioFromUI());
        return context;
    }
    
    @Override
    public ContextMenu getContextMenu() {
        View owner = owner();
        return owner != null? owner.getContextMenu() : null;
    }
    
    /**
     * Get the selection from the underlying GUI.
     */
    protected Element[] getSelectionFromUI() {
        // The result has the same length and order as the tree selection, and is empty when
        // nothing is selected.
        NavigatorTreeNode[] nodes = getTreeNodeSelectioFromUI();
        Element[] selection  = new Element[nodes.length];
        for(int i=0; i < selection.length; i++) {
            selection[i] = nodes[i].getElement();
        }
        return selection;
    }

    private NavigatorTreeNode[] getTreeNodeSelectioFromUI() {
        // JTree returns null rather than an empty array when nothing is selected, so null maps to
        // a zero-length result. Every selected node must be a NavigatorTreeNode.
        TreePath[] paths= m_treeUI.getSelectionPaths();
        NavigatorTreeNode[] nodes = new NavigatorTreeNode[paths != null? paths.length : 0];
        for(int i=0; i < nodes.length; i++) {
            nodes[i] = (NavigatorTreeNode)paths[i].getLastPathComponent();
        }
        return nodes;
    }
    
    /**
     * Get the overlay cache.
     */
    public final IconOverlayCache getOverlayCache() {
        return m_overlayCache;
    }
    
    /**
     * Set the overlay cache.
     * <p>
     * This sets the overlay cache that this view works with.  It must be set before
     * setTree is called.
     */
    public final void setOverlayCache(IconOverlayCache overlayCache) {
        m_overlayCache = overlayCache;
    }
    
    @Override
    public Element getElement(Object obj) {
        // Any object that is not a NavigatorTreeNode yields null.
        return obj instanceof NavigatorTreeNode? ((NavigatorTreeNode)obj).getElement() : null;
    }    

    @Override
    public JTree getJTree() {
        return m_treeUI;
    }

    private void installTreeKeyManager() {
        CustomTreeKeyNavigation navigation = new CustomTreeKeyNavigation(m_treeUI);
        m_keyMgr = new KeyNavigationManager(navigation);
    
        // Each key event reaches the manager twice. It goes to the pre methods through this hook,
        // then to the post methods through this view's own key methods, which are registered as
        // the post listener.
        m_treeUI.setPreKeyListener(new KeyListener() {
            @Override
            public void keyPressed(KeyEvent e) {m_keyMgr.preKeyPressed(e);}
            @Override
            public void keyReleased(KeyEvent e) {m_keyMgr.preKeyReleased(e);}
            public void keyTyped(KeyEvent e) {m_keyMgr.preKeyTyped(e);}
        });
        
        m_treeUI.setPostKeyListener(this);
    }


    /**
     * implement method of the interface ActionListener
     * only to updateSelection
     */
    public void actionPerformed(ActionEvent evt) {
        updateSelection();
    }

    /**
     * empty implementation of the interface FocusListener
     */
    public void focusGained(FocusEvent evt) {

    }

    /**
     * implement method of the interface FocusListener
     * delegates to focusGained, which does nothing
     */
    public void focusLost(FocusEvent evt) {
        focusGained(evt);
    }

    /**
     * implement method of the interface TreeSelectionListener
     * schedule for updateSelection if tree selection has been done
     */
    public void valueChanged(TreeSelectionEvent evt) {
        scheduleUpdateSelection();
    }

    /**
     * implement method of the interface TreeExpansionListener
     * empty implementation
     */
    public void treeExpanded(TreeExpansionEvent evt) {}

    /**
     * implement method of the interface TreeExpansionListener
     * empty implementation
     */
    public void treeCollapsed(TreeExpansionEvent evt) {}

    /**
     * implement method of the interface KeyListener
     * someone pressed a key - Enter fires the default action
     */
    public void keyPressed(KeyEvent evt) {
        // The manager sees the key first. If it consumes the event, Enter does not fire the
        // default action.
        m_keyMgr.postKeyPressed(evt);

        if (!evt.isConsumed()) {
            if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                fireDefaultAction(evt);
            }
        }
    }

    /**
     * fireDefaultAction
     * may use only when a contextMenu exists
     * @param ie - InputEvent
     * 
     */
    private void fireDefaultAction(InputEvent ie) {
        // With no owner, or an owner without a context menu, there is no default action.
        if (getContextMenu() == null) {
            return;
        }
        View owner = owner();
        // The owner's context is preferred; this view's own context is used only when there is no
        // owner.
        Context context = owner != null? owner.getContext(ie) : getContext();
        navigateToLeafNode(context);
    }
    
    private static void navigateToLeafNode(Context context) {
        NavigationPoint navToPoint = null;
        // Only a ChildObjectElement can navigate. It also needs a single navigator node in the
        // context and a DatabaseSourceNode above it; otherwise nothing happens.
        Element selElement = context.getElement();
        if(selElement instanceof ChildObjectElement) {
            NavigatorTreeNode node = NavigatorContext.getSingleNavigatorTreeNodeFromContext(context);
            if(node != null) {
                DatabaseSourceNode nearestDatabaseSource = node.findAncestorElement(DatabaseSourceNode.class, true);
                if(nearestDatabaseSource != null) {
                    navToPoint = nearestDatabaseSource.getNavigationPoint((ChildObjectElement)selElement);
                }
            }
        }
        if(navToPoint != null) {
            NavigationManager navigationManager = NavigationManager.getNavigationManager();
            try {
                // When no navigation manager exists, the navigation point navigates by itself.
                if(navigationManager != null) {
                    navigationManager.navigateTo(navToPoint);
                } else {
                    navToPoint.navigate();
                }
            } catch (Exception ex) {
                // Navigation failures are logged as warnings, with the top stack frame as the
                // message, and are not rethrown.
                Logger.getLogger(NavigatorUI.class.getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
            }
        }
    }

    /**
     * implement method of the interface KeyListener
     * someone typed some key
     */
    public void keyTyped(KeyEvent e) {
        m_keyMgr.postKeyTyped(e);
    }

    /**
     * implement method of the interface KeyListener
     * someone released the key
     */
    public void keyReleased(KeyEvent e) {
        m_keyMgr.postKeyReleased(e);
    }

    /**
     * private void dblClicked to be called when double clicking within the
     * display of the navigator tree
     * @param e - MouseEvent passed by the method calling
     */
    private void dblClicked(MouseEvent e) {
        if (e.isConsumed()) {
            return;
        }
        if (e.getClickCount() == 2) {
            // Only a double click on an actual row acts; a double click in blank space is ignored.
            if (m_treeUI.getPathForLocation(e.getX(), e.getY()) != null) {
                WaitCursor wc = null;
                // A wait cursor is shown only once the IDE has finished starting and has a UI. The
                // finally block hides it even if the action throws.
                if (!Ide.isStarting() && Ide.getIdeArgs().getCreateUI()) {
                    wc = new WaitCursor(Ide.getMainWindow());
                }
                
                if (wc != null) {
                    wc.show();
                }
                try {
                    fireDefaultAction(e);
                } finally {
                    if (wc != null) {
                        wc.hide();
                    }
                }
            }
        } else {
            if (e.getClickCount() > 2) {
                e.consume();
            }
        }
    }

    /**
     * method mouseClicked
     * @param evt - MouseEvent 
     */
    public void mouseClicked(MouseEvent evt) {
    }

    /**
     * method to handle the press of the mouse
     * @param e - MouseEvent 
     */
    public void mousePressed(MouseEvent e) {
        // Popups are checked on both press and release, because AWT reports the popup trigger on
        // press on some platforms and on release on others.
        tryPopup(e);
    }

    /**
     * method to handle release of the mouse
     * @param e - MouseEvent 
     */
    public void mouseReleased(MouseEvent e) {
        // A release that completes a double click never opens a popup.
        if (e.getClickCount() == 2) {
            dblClicked(e);
        } else {
            tryPopup(e);
        }
    }

    /**
     * method to handle mouse entering within the area
     * empty implementation
     * @param evt - MouseEvent 
     */
    public void mouseEntered(MouseEvent evt) {}

    /**
     * method to handle mouse out of the area
     * empty implementation
     * @param evt - MouseEvent 
     */
    public void mouseExited(MouseEvent evt) {}

    /**
     * method to handle the popup-context menu within the navigator tree
     * @param me - the mouse event
     */
    private void tryPopup(MouseEvent me) {
        if (me.isPopupTrigger()) {
            ContextMenu cm = getContextMenu();

            if (cm == null) {
                return;
            }
            // The closest row is used, so a click below the last row targets that row. Null comes
            // back only when the tree shows no rows.
            TreePath tp = m_treeUI.getClosestPathForLocation(me.getX(), me.getY());
            if (tp == null) {
                // Let subclasses contribute to the blank-space context menu.
                tryPopupInBlankSpace(cm, me);
                return;
            }
            // Right-clicking a node already in the selection keeps a multi-selection intact.
            // Otherwise the selection becomes just that node. Nodes are compared by identity.
            TreePath[] selection = m_treeUI.getSelectionPaths();
            boolean found = false;
            if (selection != null) {
                for (int i = 0; i < selection.length; i++) {
                    if (selection[i].getLastPathComponent() == tp.getLastPathComponent()) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                m_treeUI.setSelectionPath(tp);
            }
            View owner = owner();
            Context context = owner != null? owner.getContext(me) : getContext(me);
            // No menu is shown when the context ends up without an element.
            if (context.getElement() == null) {
                return;
            }
            cm.show(context);
        }
    }

    /**
     * Hook to populate the context menu for a click in blank space; does nothing here.
     * @param cm the context menu to contribute to
     * @param me the triggering mouse event
     */
    protected void tryPopupInBlankSpace(ContextMenu cm, MouseEvent me) {
    }

    @Override
    public Transferable[] dragStarted(DragGestureEvent dge) {
        Point dragOrigin = dge.getDragOrigin();
        // A drag that starts off any row offers nothing to transfer.
        if (m_treeUI.getPathForLocation(dragOrigin.x, dragOrigin.y) == null)
            return new Transferable[0];
        Context dragContext = getContext(dge);
        TransferableContext tc = new TransferableContext(dragContext);
        final InputEvent ie = dge.getTriggerEvent();

        // This second transferable carries only the input event that triggered the drag, under
        // DndUtils.FLAVOR_TRIGGER_EVENT.
        Transferable t = new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { DndUtils.FLAVOR_TRIGGER_EVENT }; }

            @Override
            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DndUtils.FLAVOR_TRIGGER_EVENT.equals(flavor);
            }

            @Override
            public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
                if (isDataFlavorSupported(flavor))
                    return ie;
                throw new UnsupportedFlavorException(flavor);
            }
        };
        return new Transferable[] { tc, t };
    }

    @Override
    public void dropOccurred(DragSourceDropEvent dse, Object userData) {
        // Only a successful drop repaints the node. userData must be the NavigatorTreeNode that
        // was dragged.
        if(dse.getDropSuccess()) {
            m_tree.getModel().nodeChanged((NavigatorTreeNode)userData);
        }
    }
}
