/*
 * Shows one set of search results as an editor: a tree built from the root of the SearchIdeNode in
 * the editor context, and a top toolbar with a pin toggle, the node's cardinality and time values,
 * and a connection selector. open() must run first, because getGUI and getFixedTopMargin both read
 * the node it stores. A left click on an item leaf, or a selection change that does not come from
 * the mouse, opens the object with goTo on the search connection. Right or middle clicks show the
 * object's context menu on item leaves, and an expand/collapse menu on schema or type nodes. Pin
 * state is kept in PinningTracker and toggled through the IDE controller methods.
 */
package oracle.dbtools.raptor.controls.search;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.dialogs.BasicObjectModifier;
import oracle.dbtools.raptor.format.ui.ExportContextMenuListener;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.plsql.PinningTracker;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.ToggleToolButton;
import oracle.ide.controls.Toolbar;
import oracle.ide.editor.Editor;
import oracle.ide.model.UpdateMessage;
import oracle.ide.view.View;
import oracle.javatools.icons.OracleIcons;

public class SearchResultsEditor extends Editor implements TreeSelectionListener, Controller {
    private JTree tree;
    private Toolbar toolbar;
    private IdeAction pinAction;
    private ToggleToolButton pinToggle;
    private SearchIdeNode node;
    /**
     * Command id shared by the pin toolbar action; handleEvent and update match incoming actions
     * against it.
     */
    private int PIN_EDITOR_CMD_ID = Ide.findOrCreateCmdID("VE_Pin_Editor");

    /**
     * Builds the toolbar once and returns the same instance on later calls. It also registers this
     * editor as a controller of the pin action, so close() must remove that registration.
     */
    public Toolbar getFixedTopMargin() {
        if (toolbar == null) {
            toolbar = new Toolbar();
            pinAction = IdeAction.get(PIN_EDITOR_CMD_ID);
            pinAction.addController(this);
            pinToggle = new ToggleToolButton(pinAction);
            toolbar.add(pinToggle, 0);

            // The icon starts from the pin state already stored for this node, so reopening a
            // pinned result shows it as pinned.
            boolean isPinned = PinningTracker.isPinned(node);
            pinAction.setState(isPinned);

            if (!isPinned) {
                pinToggle.setIcon(OracleIcons.getIcon("pin.png"));
            } else {
                pinToggle.setIcon(RaptorImagesArb.getIcon("PINNED"));
            }

            // The resource message gets the cardinality and time as its two arguments, each
            // wrapped in a font tag with a background colour, and the label renders this as HTML.
            toolbar.add(new JLabel("<html>" +
                MessageFormat.format(ControlsArb.getString("SearchPanel.47"), "<font bgcolor=#bbffbb>" + node.cardinality + "</font>", "<font bgcolor=#dddddd>" + node.time + "</font>")));
            
            // The glue takes up the free space, which pushes the connection combo box to the
            // right-hand end of the toolbar.
            toolbar.add(Box.createHorizontalGlue());
            toolbar.add(node.dbSelector.getJComboBox());
        }

        return toolbar;
    }

    public void open() {
        // Stores the search node that every other method reads, so this must run before the GUI or
        // toolbar is built.
        node = (SearchIdeNode)getContext().getNode();
    }

    public void close() {
        // pinAction is still null if the toolbar was never built, and in that case there is no
        // controller to remove.
        if (pinAction != null) {
            pinAction.removeController(this);
        }
        super.close();
    }

    /**
     * Builds the tree lazily and returns the same component on later calls.
     */
    public Component getGUI() {
        if (tree == null) { 
            tree = new JTree(node.root){
                @Override
                public String getToolTipText(MouseEvent evt) {
                    // A row index of -1 means the pointer is not over any row, so no tooltip is
                    // shown.
                    if (getRowForLocation(evt.getX(), evt.getY()) == -1) {
                        return null;
                    }
                    TreePath curPath = getPathForLocation(evt.getX(), evt.getY());
                    ResultsTreeNode node = (ResultsTreeNode)curPath.getLastPathComponent();
                    if (node != null) {
                        return node.getTooltip();
                    }
                    return null;
                }
            };
            // A JTree only asks for per-location tooltips once it is registered with the tooltip
            // manager.
            ToolTipManager.sharedInstance().registerComponent(tree);
            tree.setRootVisible(false);
            tree.setShowsRootHandles(true);
            tree.setCellRenderer(new NodeRenderer());
            
            // getRowCount grows as rows expand, so the loop also visits the newly shown children,
            // and the whole tree ends up expanded.
            for (int i = 0; i < tree.getRowCount(); i++) {
                tree.expandRow(i);
            }
            tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            
            tree.addTreeSelectionListener(this);
            tree.addMouseListener(onClick);           
        }
        return tree;
    }
    
    /**
     * doPopup does nothing, so the base listener's popup-trigger handling has no effect and all
     * click handling happens in mouseClicked.
     */
    private MouseListener onClick = new UIUtils.MousePopupTriggerListener() {
        protected void doPopup(MouseEvent evt) {
            // NOP
        }

        public void mouseClicked(MouseEvent evt) {
            int x = evt.getX();
            int y = evt.getY();
            
            TreePath curPath = tree.getPathForLocation(x, y);
            
            // schema and type nodes get an expand/collapse menu
            if (evt.getButton() == MouseEvent.BUTTON3 || evt.getButton() == MouseEvent.BUTTON2) { 
                if (curPath == null) {
                    // A click left of a node's bounds, such as in its indentation, finds no path,
                    // so the lookup is retried 40 pixels to the right on the same row.
                    curPath = tree.getPathForLocation(x+40, y);
                }
                
                if (curPath == null) {
                    final String msg = "path == null";
                    System.out.println(msg);
                    return;
                } else {
                    Object o = curPath.getLastPathComponent();
                    if (o instanceof SchemaNode||
                      o instanceof TypeNode)
                    {
                        final JPopupMenu pm = generateMenu(o.getClass()); // schemas or types
                        pm.show(tree, x, y);
                        return;
                    }
                }
            }
           
            // ignore double-clicks
            if (evt.getClickCount() == 2) {
                return;
            }            
            if (curPath == null) {
                return;
            }
            // Schema and type nodes reach this point on left clicks, and on right or middle clicks
            // that do not hit their menu branch, but only ItemNode leaves are acted on below.
            ResultsTreeNode node = (ResultsTreeNode)curPath.getLastPathComponent();
            
            if (node != null && node.isLeaf() && node instanceof ItemNode) {
                ItemNode inode = (ItemNode)node;
                if (evt.getButton() == MouseEvent.BUTTON3 ||
                  evt.getButton() == MouseEvent.BUTTON2) {
                    String objName = inode.item.objName;
                    if ("MATERIALIZED VIEW LOG".equals(inode.item.objType)) {
                        // Materialized view log names carry a parenthesised suffix that is cut off
                        // before the URL is built, so "ABC(DEF)" becomes "ABC".
                        objName = objName.substring(0, objName.indexOf('('));
                    }
                    // The inner call builds a navigator URL for the owner and object type on the
                    // search connection, and the outer call appends the object name to it.
                    URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", SearchResultsEditor.this.node.conn, null, inode.item.owner, inode.item.objType), objName);
                    if (url != null) {
                        Connections conns = Connections.getInstance();
                        Connection conn = null;
                        boolean locked = false;
                        DBObject dborg = new DBObject(url);
                        String connName = dborg.getConnectionName();
                        try {
                            conn = conns.getConnection(connName, false);
                            if (conn != null) {
                                // The menu is shown only after the lock succeeds; the finally
                                // block releases the lock taken here.
                                if (!(locked = conns.lock(conn, true))) {
                                    return; // fail - something fatal
                                }
                                Context context = Context.newIdeContext(dborg.getNode());
                                context.setEvent(evt);
                                context.setProperty("ObjectAction.DBOBJECT", dborg);
                                ContextMenu menu = new ContextMenu();
                                menu.addContextMenuListener(new BasicObjectModifier());
                                menu.addContextMenuListener(ExportContextMenuListener.getInstance());
                                menu.show(context);                    
                            }             
                        } catch (Exception e) {
                            // Failures while fetching the connection or showing the menu are
                            // logged as warnings, and the click is otherwise ignored.
                            Logger.getLogger(BaseSearchPanel.class.getName()).log(Level.WARNING, e.getMessage());
                        } finally {
                            if (locked) {
                                conns.unlock(conn);
                            }
                        }
                    }
                } else if (evt.getButton() == MouseEvent.BUTTON1) {
                    inode.item.goTo(SearchResultsEditor.this.node.conn);
                }
            }
        }
    };
    
    /**
     * Builds a menu with one expand item and one collapse item for the clicked node's class. The
     * label says types for TypeNode and schemas for any other class.
     */
    public JPopupMenu generateMenu(Class type) {
        JPopupMenu menu = new JPopupMenu();

        String ofType = ControlsArb.getString("Schemas");
        if (type == TypeNode.class) {
            ofType = ControlsArb.getString("Types");
        }
        JMenuItem expand = new JMenuItem(ControlsArb.getString("Expand")+" "+ofType, OracleIcons.getIcon("expandall.png"));
        menu.add(expand);
        expand.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                expandOrCollapseByType(type, true);
            }
        });
        
        JMenuItem collapse = new JMenuItem(ControlsArb.getString("Collapse")+" "+ofType, OracleIcons.getIcon("collapseall.png"));
        menu.add(collapse);
        collapse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                expandOrCollapseByType(type, false);
            }
        });
        
        return menu;
    }
    
    /**
     * Walks the visible rows and expands or collapses each one whose last component is an instance
     * of type. Expanding adds rows after i, which the loop then also checks, and collapsing
     * removes rows, which shortens the loop.
     */
    private void expandOrCollapseByType(Class<TreeNode> type, boolean expand) {
        for (int i = 0; i < tree.getRowCount(); i++) {
            TreePath curPath = tree.getPathForRow(i);
            if (type.isInstance(curPath.getLastPathComponent())) {
                if (expand) {
                    tree.expandPath(curPath);
                } else {
                    tree.collapsePath(curPath);
                }
            }
        }
    }

    public void update(Object subject, UpdateMessage message) {
        // NOP
    }

    /**
     * Handles non-mouse selection changes, such as keyboard moves, by opening the selected item
     * leaf in the same way as a left click.
     */
    public void valueChanged(TreeSelectionEvent e) {
        // Mouse clicks navigate in mouseClicked.
        if (EventQueue.getCurrentEvent() instanceof MouseEvent) {
            return;
        }
        ResultsTreeNode node = (ResultsTreeNode)tree.getLastSelectedPathComponent();
        if (node !=null && node.isLeaf() && node instanceof ItemNode) {
            ItemNode inode = (ItemNode)node;
            inode.item.goTo(this.node.conn);
        }
    }

    /**
     * Flips the stored pin state and swaps the icon to match, then refreshes the toolbar.
     * pinToggle is set in getFixedTopMargin, which is also where this controller is registered.
     */
    public boolean handleEvent(IdeAction ideAction, Context context) {
        if (ideAction.getCommandId() == PIN_EDITOR_CMD_ID) {
            if (!PinningTracker.isPinned(node)) {
                pinToggle.setIcon(RaptorImagesArb.getIcon("PINNED"));
                PinningTracker.pinNode(node);
            } else {
                pinToggle.setIcon(OracleIcons.getIcon("pin.png"));
                PinningTracker.unpinNode(node);
            }

            View.updateToolbarActions(toolbar);
            return true;
        }
        return false;
    }

    /**
     * The pin action is always enabled for this editor, and other actions are left to other
     * controllers.
     */
    public boolean update(IdeAction ideAction, Context context) {
        if (ideAction.getCommandId() == PIN_EDITOR_CMD_ID) {
            ideAction.setEnabled(true);
            return true;
        }
        return false;
    }
}
