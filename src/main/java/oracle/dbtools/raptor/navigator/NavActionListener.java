/*
 * Keeps a navigator tree in step with actions run on database objects. Each callback hands its
 * work to invokeUI, which runs it at once on the Swing event thread or queues it there otherwise.
 * reload refreshes the tree node found for the acted-on object. reloadParent and removedFromParent
 * instead refresh that node's nearest RefreshableFolder ancestor, and removedFromParent first
 * moves a single selection to a neighbouring row. The static helpers return null or do nothing
 * when given a null tree or node, so an object not found in the tree leads to no refresh.
 */
package oracle.dbtools.raptor.navigator;

import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.controls.sqldialog.IObjectActionListener;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.navigator.impl.RefreshableFolder;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.utils.DBObject;

/**
 * Reusable listener that can be attached to {@link ObjectAction} to handle standard actions.
 *
 */
public class NavActionListener implements IObjectActionListener {
	/**
	 * Set once by the constructor and shared by every callback; makeSelectionAfterDelete and
	 * findTreeNode both skip their work when it is null.
	 */
	private final NavigatorTree m_tree;

	public NavActionListener(final NavigatorTree tree) {
		m_tree = tree;
	}

	@Override
	public void notify(String connName, ObjectAction action,
			Map<String, Object> map, List<String> args, DBObject dbObject) {
		// nothing to do
	}
	
	@Override
	public void reload(final String connName, ObjectAction action,
			Map<String, Object> map, List<String> args, final DBObject dbObject) {
		// Lookup and refresh touch Swing tree state, so they run through invokeUI rather than on
		// the caller's thread.
		invokeUI(new Runnable() {
			public void run() {
				NavigatorTreeNode treeNode = findTreeNode(dbObject, m_tree);
				refresh(m_tree, treeNode, connName);
			}
		} );
	}
	@Override
	public void reloadParent(final String connName, ObjectAction action,
			Map<String, Object> map, List<String> args, final DBObject dbObject) {
		invokeUI(new Runnable() {
			public void run() {
				NavigatorTreeNode treeNode = findTreeNode(dbObject, m_tree);
				// The refresh targets the enclosing RefreshableFolder, not the node itself; if the
				// node is not found, the parent is null too and refresh does nothing.
				NavigatorTreeNode parentTreeNode = findParentTreeNode(treeNode);
				refresh(m_tree, parentTreeNode, connName);
			}
		} );
	}

	@Override
	public void removedFromParent(final String connName, ObjectAction action,
			Map<String, Object> map, List<String> args, final DBObject dbObject) {
		invokeUI(new Runnable() {
			public void run() {
				// Runs before the parent refresh, so the neighbour is picked from the children as
				// they stand before the refresh.
				makeSelectionAfterDelete(m_tree);
				NavigatorTreeNode treeNode = findTreeNode(dbObject, m_tree);
				NavigatorTreeNode parentTreeNode = findParentTreeNode(treeNode);
				refresh(m_tree, parentTreeNode, connName);
			}
		} );
	}
	
    /**
     * Acts only when exactly one row is selected. With children A, B, C: selecting B (index 1,
     * below 2) selects C; selecting C (index 2, the last) selects B; a sole child (index 0, the
     * last) shortens the path so its parent is selected.
     */
    private void makeSelectionAfterDelete(NavigatorTree navTree) {
    	if (navTree != null) {
	        // select something after delete if available - method finds a parent with a child (tries index + 1)
	        JTree tree = navTree.getTree();
	        DefaultTreeModel model = navTree.getModel();
	        Object parent = null;
	        int parentIdx = -1;
	        Object oldChild = null;
	        Object[] parentPath = null;
	        Object child = null;
	        Object[] path = null;
	        TreePath parentTP = null;
	        int childLast = -1;
	        //if only one selected
	        if(tree.getSelectionCount() == 1){
	            Object[] pathO = tree.getSelectionPath().getPath();
	            
	    	        if(pathO != null && pathO.length > 1){
	    	            parent = pathO[pathO.length-2];
	    	            oldChild = pathO[pathO.length-1];
	    	        } else if(pathO != null && pathO.length == 1){
	    	        	parent = null;
	    	            oldChild = pathO[0];
	    	        }
	    	        // Finds where the selected row sits among its parent's children, to choose the
	    	        // sibling to move to.
	    	        int childIdx = model.getIndexOfChild(parent, oldChild);
	    	        int children = model.getChildCount(parent);
	    	        if(childIdx < children - 1){
	    	            //current position
	    	            parentIdx = childIdx;
	    	            path = new Object[pathO.length];
	    	            child = model.getChild(parent, childIdx+1);
	    	        } else if(childIdx == children - 1) {
	    	            //was last child
	    	            if(childIdx > 0){
	    	                parentIdx = childIdx-1;
	    	                path = new Object[pathO.length];
	    	                child = model.getChild(parent, childIdx-1);
	    	            } else {
	    	                //must be as far as it gets
	    	                path = new Object[pathO.length-1];
	    	            }
	    	        }
	            
	        	
	        	
	            //for loop to get path- might give back parent
	            for(int i = 0; i<pathO.length-1; i++)
	                path[i] = pathO[i];
	            // A non-negative parentIdx means a sibling was chosen. Otherwise the path is one
	            // element shorter and the copy loop has already filled it with the ancestors,
	            // ending at the parent.
	            if(parentIdx >= 0)
	                path[pathO.length-1] = child;
	            parentTP = new TreePath(path);
	         }
	        if (parentTP != null)
	        	tree.setSelectionPath(parentTP);
    	}
	}
	
	public static NavigatorTreeNode findTreeNode(DBObject dbObject, NavigatorTree tree) {
		NavigatorTreeNode treeNode = null;
		if (tree != null) {
			// Searches from the root for the node holding the object's element; the result is null
			// when nothing matches.
			treeNode = tree.findTreeNode(dbObject.getElement(), tree.getRoot());
		}
		return treeNode;
	}

	public static NavigatorTreeNode findParentTreeNode(NavigatorTreeNode treeNode) {
		NavigatorTreeNode parentTreeNode = null;
		if (treeNode != null) {
			parentTreeNode = treeNode.findAncestorTreeNode(RefreshableFolder.class, true);
		}
		return parentTreeNode;
	}

	public static void refresh(NavigatorTree tree, NavigatorTreeNode treeNode, String connName) {
		if (treeNode != null) {
			tree.refresh(treeNode);
		}
    }
	
	/**
	 * Logic ensures that we invoke on EDT for thread safety and inline if we are already in EDT
	 * @param runnable
	 */
	public static void invokeUI(Runnable runnable) {
		// On the event thread the work runs inline, so the caller sees its effect before
		// returning. From any other thread it is queued, so the callback returns before the
		// refresh happens.
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
		}
		else {
			SwingUtilities.invokeLater(runnable);
		}
	}
}
