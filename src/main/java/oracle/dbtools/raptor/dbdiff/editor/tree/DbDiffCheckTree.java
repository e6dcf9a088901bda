/*
 * Builds a Swing check tree of compared objects under one root node. The root stands for the
 * source connection, and below it sit one folder per object type and then the objects themselves.
 * getTree creates the root, model, tree, renderer and CheckTreeManager on its first call, fills
 * them and expands every row. refreshModel rebuilds the children with other filter flags, and
 * addDiffObjectsToTree does the filtering for both. NodeRenderer draws each node according to the
 * kind of user object it holds. getTree must run before refreshModel, getSelectedDifference or the
 * listener methods, because _tree and _root are null until then.
 */
package oracle.dbtools.raptor.dbdiff.editor.tree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.ddl.DDLTypes;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.dbdiff.models.DbDiffObject;
import oracle.dbtools.raptor.ddl.DDLTypesHelper;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.controls.tree.CustomJTree;
import oracle.ide.db.util.IconWithSmallOverlay;
import oracle.javatools.icons.OracleIcons;

/**
 * Check tree showing the compared objects, grouped by object type
 * below a root node for the source connection.
 */
public class DbDiffCheckTree {
    
    private CustomJTree _tree;
    private DefaultTreeModel _model;
    
    private DefaultMutableTreeNode _root;
    private LinkedList<DbDiffObject> _diffObjects;
    
    private boolean _isShowEquals;
    private String _connDisplayName;
    CheckTreeManager _checkTreeManager;
    
   
	/**
	 * The list is kept as passed, not copied. The connection label comes from the source
	 * connection of the first object's list model. A null or empty list leaves the label as "", so
	 * the root row then shows no text.
	 */
	public DbDiffCheckTree(LinkedList<DbDiffObject> diffObjects) {
		_diffObjects = diffObjects;
		_connDisplayName="";
		if (diffObjects==null || diffObjects.isEmpty()==true) {
			return;
		}
		DbDiffObject ddo = _diffObjects.getFirst();
		if(ddo != null) {
			_connDisplayName = Connections.getDisplayName(Connections.getInstance().getConnectionName(
					ddo.getExtractObject().getListModel().getSourceConn()));
		}		
    }
        
    public boolean isShowEquals() {
        return _isShowEquals;
    }
    
    public CheckTreeManager getCheckTreeManager() {
        return _checkTreeManager;
    }
    
    /**
     * Sets the flag that isShowEquals returns; the tree-building code takes its filter flags as
     * parameters instead of reading this field.
     */
    public void isShowEquals(boolean b) {
        _isShowEquals = b;
    }

    public DefaultTreeModel getModel() {
        return _model;
    }
    
    /**
     * Needs getTree to have run first, because _tree is only created there.
     */
    public void addTreeSelectionListener(TreeSelectionListener tsl) {
        _tree.addTreeSelectionListener(tsl);
    }

    public void removeTreeListener(TreeSelectionListener tsl) {
        _tree.removeTreeSelectionListener(tsl);
    }

    /**
     * Only object rows carry a DbDiffObject; the root and type folders hold Strings, so selecting
     * them, or having no selection, returns null.
     */
    public DbDiffObject getSelectedDifference() {
        TreePath path = _tree.getSelectionPath();
        if (path != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            Object o = node.getUserObject();
            if (o instanceof DbDiffObject) {
                return (DbDiffObject)o;
            }
        }
        return null;
    }

    /**
     * Clears every type folder and rebuilds from the same list with the given flags, so the
     * visible set can change without creating a new tree.
     */
    public void refreshModel(boolean showAllObjects, boolean showEqualObjects) {
        _root.removeAllChildren();
        addDiffObjectsToTree(showAllObjects, showEqualObjects);
        // Must expand tree AFTER objs added
		for (int i = 0; i < _tree.getRowCount(); i++) {
			// getRowCount grows as rows expand, so the loop reaches rows it has just revealed. For
			// example, the root expands and shows three folders, so the count goes from 1 to 4 and
			// the loop goes on to expand each folder.
			_tree.expandRow(i);
		}
        getTree().validate();
    }

    /**
     * Lazy, single construction: later calls return the same instance, and the initial fill shows
     * changed objects plus objects missing in the destination.
     */
    public JTree getTree() {
		if (_tree != null) {
			return _tree;
		}

		// The "CONNECTION" string is what NodeRenderer matches to show the connection name instead
		// of a type folder name.
		_root = new DefaultMutableTreeNode("CONNECTION");
		_model = new DefaultTreeModel(_root);
		_tree = new CustomJTree(_model);
		_tree.setCellRenderer(new NodeRenderer());

        addDiffObjectsToTree(false, true);

		// The manager is built after the nodes exist, and the root path is then put into its own
		// selection model, which is separate from the tree's normal row selection.
		_checkTreeManager = new CheckTreeManager(_tree);

		// the root is always selected
		TreePath tp = new TreePath(_tree.getModel().getRoot());
		_checkTreeManager.getSelectionModel().addSelectionPaths(new TreePath[] { tp });

		// Must expand tree AFTER objs added
		for (int i = 0; i < _tree.getRowCount(); i++) {
			_tree.expandRow(i);
		}
		return _tree;
	}

    /**
     * Filter modes, traced. With showAll set and showEqual not set, only objects missing in the
     * destination are skipped. With showAll not set and showEqual set, changed objects and objects
     * absent in the destination are kept. With neither flag set, only changed objects are kept.
     */
    private void addDiffObjectsToTree(boolean showAllObjects, boolean showEqualObjects) {
        if (_diffObjects == null) {
            return;
        }

    	String lastType = "";
        DefaultMutableTreeNode typeChild = null;
        for (DbDiffObject difference : _diffObjects) {

            // Folders are started whenever the type string changes, so grouping relies on list
            // order. Types A, B, A produce three folders, two of them for A.
            if (!difference.getObjectType().equals(lastType)) {
               lastType = difference.getObjectType();
               typeChild = new DefaultMutableTreeNode(lastType);
               _root.add(typeChild);
            }
            
            // The type folder was already added above, so a type whose objects are all filtered
            // out still shows as an empty folder.
            if (showAllObjects) {
                if (!showEqualObjects && difference.getExtractObject().isExistsDest() == false) {
                    continue;
                }
                typeChild.add(new DefaultMutableTreeNode(difference));
            } else {
                if (showEqualObjects) {
                    if (difference.isChanged() || difference.getExtractObject().isExistsDest() == false) {
                        typeChild.add(new DefaultMutableTreeNode(difference));
                    }
                } else {
                    if (difference.isChanged()) {
                        typeChild.add(new DefaultMutableTreeNode(difference));
                    }
                } 
            }
        }

        
        // The nodes were changed directly rather than through the model, so this event is what
        // makes the JTree reload the root's subtree.
        getModel().nodeStructureChanged(_root);
    } 

    /**
     * Wraps the default label in a panel with a 6-pixel left inset and returns the panel, so the
     * label's selection highlight sits inside that margin.
     */
    class NodeRenderer extends DefaultTreeCellRenderer {
        private static final long serialVersionUID = 1L; 

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                      boolean leaf, int row, boolean hasFocus) {
            JPanel p = new JPanel(new BorderLayout());
            p.setOpaque(true);
            p.setBorder(BorderFactory.createEmptyBorder(0, 6, 0, 0));
            
            // The superclass sets up the shared label for the current selection and focus state
            // before the text and icon are replaced below.
            JLabel renderer = (JLabel)super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            p.add(renderer, BorderLayout.CENTER);

            Object userObj = ((DefaultMutableTreeNode)value).getUserObject();

            if (userObj instanceof String) {
                // Any String user object equal to "CONNECTION" is drawn as the root, with the
                // connection display name in place of a folder name.
                if (((String)(((DefaultMutableTreeNode)value).getUserObject())).equals("CONNECTION")){
                    renderer.setText(_connDisplayName);
                    renderer.setIcon(DDLTypesHelper.getFolderIcon((String)userObj));
                } else {
                    renderer.setText(DDLTypes.getFolderName((String)userObj));
                    renderer.setIcon(DDLTypesHelper.getFolderIcon((String)userObj));
                }
                 
            } else if (userObj instanceof DbDiffObject){
            	DbDiffObject object = ((DbDiffObject)(userObj));
                renderer.setText(object.getObjectName());
                Icon icon = DBURLFormatHelper.getIcon(object.getDbObject().getURL());
                ExtractObject extractObject = object.getExtractObject();
                // Overlay precedence runs: unavailable, then only in source, then only in
                // destination, then changed, then the plain icon. An object whose load failed is
                // also marked changed, but it still gets the exception overlay because that test
                // comes first.
                if (!object.isAvailable()) {
                    renderer.setIcon(new IconWithSmallOverlay(icon, OracleIcons.getIcon("exception.png")));
                } else if (extractObject.isExistsSource()&&!extractObject.isExistsDest()) {
                    // overlay "plus": only in source
                    renderer.setIcon(new IconWithSmallOverlay(icon, OracleIcons.getIcon("add.png")));
                } else if(extractObject.isExistsDest()&&!extractObject.isExistsSource()){
                    // overlay "minus": only in destination
                	renderer.setIcon(new IconWithSmallOverlay(icon, OracleIcons.getIcon("delete.png")));
                } else if(object.isChanged()){
                    renderer.setIcon(new IconWithSmallOverlay(icon, OracleIcons.getIcon("warning.png")));                
                } else {
                	renderer.setIcon(icon);
                }

            } else {
                // Other user objects are drawn in red with their toString text, and a warning is
                // logged each time the cell is painted.
                renderer.setText(value == null ? "" : value.toString());
                renderer.setForeground(Color.RED);
                String message = "Internal: Unexpected node type: " + value;
                Logger.getLogger(getClass().getName()).log(Level.WARNING, message);
            }
            
            return p;
        }
    }
}
