/*
 * Lets the user pick a folder from a tree built from existing folder paths, optionally add new
 * subfolders, and returns the choice as a TreePath of name strings without the root. getFolder
 * passes the paths, the starting folder and a mode through a Namespace. onEntry builds the tree
 * model with TreeBuilder, maps the starting folder onto tree nodes and installs a selection
 * listener that switches OK on or off. onExit turns the selected nodes back into names and stores
 * them under SELECTED_KEY, which getFolder reads when showDialog returns true. In folder mode OK
 * stays off while the target lies in the folder being placed.
 */
package oracle.dbtools.raptor.navigator.folders;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.dbtools.raptor.ui.dialogs.DialogTraversable;
import oracle.ide.Ide;
import oracle.ide.panels.DialogCallbacks;
import oracle.ide.panels.TDialogLauncher;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.Namespace;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.icons.OracleIcons;

public class FolderSelectionPanel extends DialogTraversable {

    // TraversableContext keys
    private static final String PATHS_KEY = "ExistingPaths";
    private static final String SELECTED_KEY = "SelectedPath";
    private static final String MODE_KEY = "PathMode";
    static private enum Mode {FOLDER, CONNECTION}
    
    /**
     * Turns a flat array of name paths into a node hierarchy: processPath records every prefix of
     * each path under its parent, keyed by TreePath equality so shared ancestors merge, and
     * buildRoot then descends from ROOT adding sorted children.
     */
    static private final class TreeBuilder {
        private static final String ROOT_LABEL = "";
        /**
         * Parent key used for paths with a single component, since their getParentPath is null.
         */
        private static final TreePath ROOT = new TreePath(ROOT_LABEL);
        /**
         * Empty array used both as the toArray type and as the result for paths with no children.
         */
        private static final TreePath[] LEAF = new TreePath[]{};
     
        /**
         * Maps a parent path to its direct child paths; the sets drop duplicates, so a path given
         * twice yields one node.
         */
        Map<TreePath, Set<TreePath>> folders = new HashMap<TreePath, Set<TreePath>>();
        
        void processPath (TreePath path) {
            String name = path.getLastPathComponent().toString();
            TreePath parent = path.getParentPath ();
            // Recursing first registers every ancestor: processing [A, B, C] records ROOT→[A],
            // [A]→[A, B] and [A, B]→[A, B, C], even when [A] and [A, B] were never passed in.
            if (parent == null)
                parent = ROOT;
            else
                processPath (parent);
            
            Set<TreePath> set = folders.get(parent);
            if (set == null) {
                set = new HashSet<TreePath>();
                folders.put(parent, set);
            }
            set.add(path);
        }
        
        TreePath[] getChildren (TreePath path) {
            Set<TreePath> set = folders.get(path); 
            TreePath[] result = (set != null) ? set.toArray(LEAF) : LEAF;
            // Sorting uses String.compareTo, which is case-sensitive, so "Zeta" comes before
            // "alpha".
            if (result.length > 1) {
                Arrays.sort(result, (path1, path2) -> {
                                        String name1 = path1.getLastPathComponent().toString();
                                        String name2 = path2.getLastPathComponent().toString();
                                        return name1.compareTo(name2);
                                    }
                    
                );
            }
            
            return result;
        }
        
        MutableTreeNode buildNode (TreePath from) {
            // The node holds only the last name, not the full path; convertFromFolderPath and
            // getSelection rely on node toString giving that name.
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(
                                        from.getLastPathComponent().toString());
            TreePath[] children = getChildren(from);
            for (TreePath child : children) {
                node.add (buildNode (child));
            }
            return node;
        }
        
        MutableTreeNode buildRoot () {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode (ROOT_LABEL);
            TreePath[] children = getChildren (ROOT);
            for (TreePath child : children) {
                node.add(buildNode (child));
            }
            return node;
        }
        
        /**
         * Null entries in the array are skipped.
         */
        MutableTreeNode buildTree (TreePath[] paths) {
            for (TreePath path : paths) {
                if (path != null)
                    processPath (path);
            }
            return buildRoot();
        }
    }

    @Override
    public String getHelpID() {
        return null;
    }
    
    // Returns folder as selected by user and null if user cancelled.
    static TreePath getFolder (TreePath[] paths, TreePath folder, boolean isFolder) {
        Namespace context = new Namespace ();
        context.put (PATHS_KEY, paths);
        context.put (SELECTED_KEY, folder);
        // The mode lets validateSelection apply the descendant check only when a folder, not a
        // connection, is being placed.
        context.put (MODE_KEY, isFolder ? Mode.FOLDER : Mode.CONNECTION);
        FolderSelectionPanel panel = new FolderSelectionPanel();
        TDialogLauncher launcher = new TDialogLauncher (
                                                Ide.getMainWindow(),
                DatabaseNavigatorResources.getString ("TITLE_SELECT_FOLDER"),
                                                panel, context);
        launcher.setPackDialog (true);
        launcher.initDialog();
        
        TreePath result = null;
        if (launcher.showDialog ())
            result = (TreePath) context.get (SELECTED_KEY);
        
        return result;
    }
    
    protected Component createComponent() {
        // Panel
        JPanel panel = GBC.createPanel();

        // Label
        JLabel label = new JLabel();
        ResourceUtils.resLabel (label, mTreeFolders,
                DatabaseNavigatorResources.getString ("LABEL_SELECT_FOLDER"));

        // Toolbar
        JToolBar toolbar = new JToolBar();
        toolbar.setBorder (BorderFactory.createEmptyBorder());
        toolbar.setFloatable (false);
        toolbar.setRollover  (true);
        // toolbar.BUTTON ADD
        JButton button  = new JButton();
        button.setIcon (OracleIcons.getIcon("folderNew.png"));
        button.setToolTipText (DatabaseNavigatorResources.getString ("TOOLTIP_ADD_FOLDER"));
        button.setMargin (new Insets (1,1,1,1));
        button.addActionListener((ActionEvent e) -> addFolder());
        toolbar.add (button);

        // With single selection, getSelectionPath is the only selected path that addFolder and
        // getSelection need to consider.
        mTreeFolders.getSelectionModel().setSelectionMode (TreeSelectionModel.SINGLE_TREE_SELECTION);
        // The root's empty label is hidden, so top-level folders show as the first level.
        mTreeFolders.setRootVisible (false);
        // Every collapse is vetoed, so once expanded in onEntry the tree stays fully open.
        mTreeFolders.addTreeWillExpandListener(new TreeWillExpandListener() {
            public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
            }

            public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
                throw new ExpandVetoException(event);
            }
        });
        // Open, closed and leaf nodes all use the closed-folder icon, so empty folders look the
        // same as folders with children.
        mTreeFolders.setCellRenderer(new DefaultTreeCellRenderer() {
            
            @Override
            public Icon getOpenIcon() {
                return getClosedIcon();
            }

            @Override
            public Icon getClosedIcon() {
                return super.getClosedIcon();
            }
            
            @Override
            public Icon getLeafIcon() {
                return getClosedIcon();
            }
            
        });
        JScrollPane scroll = new JScrollPane();
        scroll.setViewportView(mTreeFolders);
        scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

        // Label
        int row = 0;
        int col = 0;
        // Row 0 holds the label, a glue cell that takes the spare width and pushes the toolbar
        // right, then the toolbar.
        panel.add (label, GBC.gbc (col++, row, 1, 1, GBC.Inset.FIRST_LINE_START_COMP));
        panel.add (Box.createGlue (),  
                GBC.gbc    (col++, row, 1, 1, GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP, GBC.Fill.X, GBC.Spring.X));
        panel.add (toolbar,  GBC.gbc (col++, row, 1, 1, GBC.Inset.FIRST_LINE_CONTROL2CONTROL_COMP, GBC.Fill.NONE, GBC.Spring.NONE));

        // Tree
        row++;
        col = 0;
        // The scroll pane spans the three columns of row 0 and takes extra space both ways.
        panel.add (scroll,  GBC.gbc (col, row, 3, 1, GBC.Inset.LINE_START_COMP, GBC.Fill.XY, GBC.Spring.XY));
        
        return panel;
    }
    
    @Override
    public Component getInitialFocusComponent() {
        return mTreeFolders;
    }

    @Override
    public void onExit(TraversableContext context) throws TraversalException {
        // Stores the selection as names without the root; it is null when nothing below the root
        // is selected.
        context.put (SELECTED_KEY, getSelection());
    }

    @Override
    public void onEntry(TraversableContext context) {
        TreePath[] paths = (TreePath[]) context.find(PATHS_KEY);
        TreePath selected = (TreePath) context.find(SELECTED_KEY);
        isFolder = context.get(MODE_KEY) == Mode.FOLDER;
        
        // Build folder model
        TreeBuilder tb = new TreeBuilder();
        // With no paths, the model holds only the hidden root.
        MutableTreeNode node = tb.buildTree(paths != null ? paths : TreeBuilder.LEAF);
        mTreeFolders.setModel (new DefaultTreeModel (node));
        
        // Set selection
        selected = convertFromFolderPath(selected);
        final TreePath selectedFinal = selected;
        final DialogCallbacks dialogCallbacks = context.getDialogCallbacks ();
        mTreeFolders.getSelectionModel().addTreeSelectionListener ((TreeSelectionEvent event) -> dialogCallbacks.enableOKButton(validateSelection(event, selectedFinal)));
        // getRowCount grows as rows expand, so this loop also reaches newly shown children and
        // opens the whole tree.
        for (int i = 0; i < mTreeFolders.getRowCount(); i++) {
            mTreeFolders.expandRow(i);
        }
        // Selecting later on the event thread triggers the listener installed above, so the OK
        // state matches the starting selection; a null path leaves nothing selected.
        SwingUtilities.invokeLater(() -> {mTreeFolders.setSelectionPath(selectedFinal);});
    }

    // A folder may not be moved into itself or one of its descendants
    boolean validateSelection (TreeSelectionEvent event, TreePath origin) {
        boolean enable = false;
        // A cleared selection gives a null lead path and keeps OK off.
        TreePath target = event.getNewLeadSelectionPath();
        if (target != null) {
            // TreePath.isDescendant is true for the path itself, so when moving folder A/B,
            // selecting A/B or A/B/C disables OK and selecting A enables it; in connection mode
            // any node enables it.
            if (!isFolder || origin == null || !origin.isDescendant(target))
                enable = true;
        }

        return enable;
    }
    
    private void addFolder () {
        DefaultTreeModel model = (DefaultTreeModel) mTreeFolders.getModel();
        TreePath selection = mTreeFolders.getSelectionPath();
        // With nothing selected, the new folder is added under the hidden root, at top level.
        if (selection == null)
            selection = new TreePath(model.getRoot());
        
        MutableTreeNode node = (MutableTreeNode) selection.getLastPathComponent();
        int childCount = model.getChildCount(node);
        // Sibling names go to FolderNamePanel so it rejects a duplicate at this level.
        String[] names = new String[childCount];
        for (int i = 0; i < childCount; i++)
            names[i] = model.getChild(node, i).toString();
        
        String name = FolderNamePanel.getFolderName (names, null);
        if (name != null) {
            MutableTreeNode child = new DefaultMutableTreeNode (name);
            int where;
            // Finds the first sibling that sorts after the new name, keeping the order TreeBuilder
            // produced: siblings [A, C] and new name B give where = 1; a name after all others
            // gives names.length, appending at the end.
            for (where = 0; where < names.length; where++) {
                if (name.compareTo (names[where]) < 0)
                    break;
            }
            
            // insertNodeInto fires the model event that makes the tree show the new node.
            model.insertNodeInto(child, node, where);
            mTreeFolders.expandPath(selection);
            TreePath newSel = selection.pathByAddingChild(child);
            // Selecting the new folder fires the selection listener, which rechecks the OK state
            // for it.
            mTreeFolders.setSelectionPath(newSel);
        }
    }
    // Maps a folder path of names onto the nodes of the tree model
    private TreePath convertFromFolderPath (TreePath path) {
        // Walks the tree level by level, matching each name against the current node's children;
        // it stops at the first name with no match and returns the deepest matched prefix. With
        // only A present, [A, X] gives [root, A], and an unknown first name gives [root] alone.
        TreePath result = null;
        if (path != null) {
            TreeNode root = (TreeNode) mTreeFolders.getModel().getRoot();
            result = new TreePath (root);
            int length = path.getPathCount();
            int i = 0;
            while (i < length) {
                String name = path.getPathComponent(i).toString();
                int count = root.getChildCount();
                TreeNode next = null;
                for (int j = 0; j < count; j++) {
                    TreeNode node = root.getChildAt(j);
                    // The first child with an equal name wins; i only advances on a match, and a
                    // miss ends the loop.
                    if (name.equals(node.toString())) {
                        result = result.pathByAddingChild(node);
                        next =  node;
                        i++;
                        break;
                    }
                }
                if (next == null)
                    break;
                root = next;
            }
        }
        
        return result;
    }
    // Converts the tree selection into a folder path of names, without the root
    private TreePath getSelection () {
        TreePath path = mTreeFolders.getSelectionPath();
        TreePath result = null;
        if (path != null) {
            int length = path.getPathCount();
            // A path of length 1 is the root alone, which is reported as no folder.
            if (length > 1) {
                Object[] comp = new Object[length-1];
                for (int i = 1; i < length; i++)
                    comp[i-1] = path.getPathComponent(i).toString();
                result = new TreePath(comp);
            }
        }
        return result;
    }
    
    private JTree mTreeFolders = new JTree ();
    /**
     * Set in onEntry from the mode and read by validateSelection.
     */
    private boolean isFolder;
}
