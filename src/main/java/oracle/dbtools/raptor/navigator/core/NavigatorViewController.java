/*
 * Handles the refresh, collapse-all and copy commands for one navigator window, and acts only when
 * the context's view is that window. handleEvent runs a command and update sets whether its action
 * is enabled. Each returns true only for the three command ids it recognizes, leaving other
 * commands to other controllers. Collapse-all walks the tree recursively from its root, and copy
 * puts the selected elements' text on the system clipboard.
 */
package oracle.dbtools.raptor.navigator.core;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.Iterator;

import oracle.dbtools.raptor.navigator.db.impl.ConnectionStoresTreeNode;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.util.GCTracker;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;
import oracle.javatools.clipboard.ClipboardStack;

/**
 * NavigatorViewController
 * <p/>
 * Handles refresh, collapse all and copy for the navigator view
 * <p/>
 */
final class NavigatorViewController implements Controller {
    public static final String COLLAPSE_ALL_NODES_CMD = "Navigator.COLLAPSE_ALL_NODES";
    /**
     * The command name is turned into an id once, when the class loads, and handleEvent and update
     * compare against that id.
     */
    public static final int COLLAPSE_ALL_NODES_CMD_ID = Ide.findOrCreateCmdID(COLLAPSE_ALL_NODES_CMD);
    private NavigatorWindow m_view;
    
    NavigatorViewController(NavigatorWindow view) {
        m_view = view;
    }

    @Override
    public boolean handleEvent(IdeAction ia, Context cntxt) {
        boolean handled = false;
        // Events from any other view are ignored and reported as unhandled.
        if (cntxt.getView() == m_view) {
            int commandId = ia.getCommandId();
            // refresh
            if(commandId == 51) {
                NavigatorTreeNode node = NavigatorContext.getSingleNavigatorTreeNodeFromContext(cntxt);
                if(node != null) {
                    m_view.getTree().refresh(node);
                    // Only a node whose direct parent is a ConnectionStoresTreeNode triggers a
                    // garbage collection request, followed by polling the GCTracker queue.
                    if(node.getParent() instanceof ConnectionStoresTreeNode)  {
                        System.gc();
                        GCTracker.getInstance().pollReferentReapQueue();
                    }
                }
                // This is marked handled even when the context gives no single node, so no other
                // controller processes this command.
                handled = true;
            } else if (commandId == COLLAPSE_ALL_NODES_CMD_ID) {
                collapseAllNodes();
                handled = true;
            // copy
            } else if (commandId == 18) {
                String text = null;
                Element[] selection = cntxt.getSelection();
                if (selection != null && selection.length > 0) {
                    // Elements are joined by their toString with ", ", so a selection of A, B, C
                    // gives "A, B, C". A null or empty selection leaves text null and the
                    // clipboard untouched.
                    StringBuilder strbld = new StringBuilder();
                    strbld.append(selection[0]);
                    for (int i = 1; i < selection.length; i++) {
                        strbld.append(", ").append(selection[i]);
                    }
                    text = strbld.toString();
                }
                if (text != null) {
                    StringSelection stringSelection = new StringSelection(text);
                    Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
                    // This is called before setContents, so it sees the clipboard as it was before
                    // the copy.
                    ClipboardStack.pushCurrentClipboard();
                    clpbrd.setContents(stringSelection, stringSelection);
                }
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public boolean update(IdeAction ia, Context cntxt) {
        boolean handled = false;
        if (cntxt.getView() == m_view) {
            int commandId = ia.getCommandId();
            // refresh
            if (commandId == 51) {
                boolean updateState = false;
                NavigatorTreeNode node = NavigatorContext.getSingleNavigatorTreeNodeFromContext(cntxt);
                // Enabled only when the context resolves to exactly one node that is not a leaf.
                ia.setEnabled(node != null && !node.isLeaf());
                handled = true;
            } else if (commandId == COLLAPSE_ALL_NODES_CMD_ID) {
                ia.setEnabled(true);
                handled = true;
            // copy
            } else if (commandId == 18) {
                // Enabled under the same non-empty selection test that handleEvent uses to build
                // the text.
                boolean enable = false;
                Element[] selection = cntxt.getSelection();
                if (selection != null && selection.length > 0) {
                    enable = true;
                }
                ia.setEnabled(enable);
                handled = true;
            }
        }
        return handled;
    }
    
    private void collapseAllNodes() {
        NavigatorTree tree = m_view.getTree();
        NavigatorTreeNode treeNode = tree.getRoot();
        collapseNode(tree, treeNode);
    }
    
    private void collapseNode(NavigatorTree tree, NavigatorTreeNode treeNode) {
        // A node the window reports as collapsible is collapsed and not descended into. Otherwise
        // each child is visited, so only the topmost collapsible node on each branch gets
        // collapsed.
        if(m_view.canCollapse(treeNode)) {
            //Collapse a node only if needed
            tree.collapse(treeNode, false);
        } else if(treeNode.getChildCount() > 0) {
            //If a node is already collapsed but it has some expanded children, then collapse the children
            for(Iterator childNodes = treeNode.getChildNodes(); childNodes.hasNext(); ) {
                collapseNode(tree, (NavigatorTreeNode)childNodes.next());
            }
        }
    }
}
