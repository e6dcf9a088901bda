/*
 * Adapts the tree of CodingStyleTreeItem nodes to a two-column tree table. Categories supply the
 * children, and each node supplies its name and its setting through getValue(int). Single edits
 * arrive in setValueAt, which stores them on the node and notifies ChangeListeners when the value
 * differs. Group edits from CodingStyleTreeCategoryBoolean arrive in itemsChanged, which also
 * fires a nodes-changed event and restores the selection. setTree must be given the view's tree
 * before itemsChanged runs, because it reads that tree's selection.
 */
package oracle.dbtools.format.treetable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

import oracle.ide.controls.AbstractTreeTableModel;
import oracle.ide.controls.TreeTableModel;

/**
 * Model for the rows and columns of the "Clause Formatting Tree Table"
 */
public class CodingStyleTreeTableModel extends AbstractTreeTableModel {
    protected List<ChangeListener> m_changeList;
    private JTree tree;
    
    /**
     * Table model with a CodingStyleTreeCategory
     * @param category
     */
    public CodingStyleTreeTableModel(CodingStyleTreeCategory category) {
        super(category);
        setRoot(category);
    }

    /**
     * Set root category of the table
     * @param category
     */
    public void setRoot(CodingStyleTreeCategory category) {
        this.root = category;
    }

    /**
     * Use the tree from the View
     * @param tree
     */
    public void setTree(JTree tree) {
        this.tree = tree;
    }

    @Override
    public Object getValueAt(Object object,
                             int i) {
        // Column 1 of a plain category yields null, so its value cell is blank. Objects that are
        // not items also give null.
        if (object instanceof CodingStyleTreeItem) {
            return ((CodingStyleTreeItem)object).getValue(i);
        } else {
            return null;
        }
    }

    @Override
    public String getColumnName(int columnIndex) {
        return "";
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public int getChildCount(Object object) {
        if (object instanceof CodingStyleTreeCategory) {
            return ((CodingStyleTreeCategory)object).getChildCount();
        } else {
            return 0;
        }
    }

    @Override
    public Object getChild(Object object,
                           int i) {
        if (object instanceof CodingStyleTreeCategory) {
            return ((CodingStyleTreeCategory)object).getChild(i);
        } else {
            return null;
        }
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // The value column is declared as String even though its cells hold Boolean, Integer,
        // String or TriStateBoolean objects. Drawing by type comes from CodingStyleTreeTable's
        // per-row renderers.
        return column == 0 ? TreeTableModel.class : String.class;
    }

    @Override
    public boolean isCellEditable(Object object,
                                  int column) {
        // Column 0 and objects that are not items count as editable. In column 1 the node decides,
        // so plain categories are read-only while leaves and boolean categories are editable.
        return column != 1 || !(object instanceof CodingStyleTreeItem) || ((CodingStyleTreeItem)object).isValueEditable();
    }

    @Override
    public void setValueAt(Object value,
                           Object object,
                           int column) {
        if (object instanceof CodingStyleTreeItem) {
            CodingStyleTreeItem cst = ((CodingStyleTreeItem)object);
            // The old value is read before setValue overwrites it. It is compared by equals with
            // the value passed in: a number going from Integer 4 to Integer 4 fires nothing, while
            // 4 to 5 fires.
            Object oldValue = cst.getValue();
            cst.setValue(value);
            if (!oldValue.equals(value)) {
                // only fire update event when the value changed
                fireChangeEvent(object);
            }
        }
    }

    /**
     * Send event that given indices of the given category have changed
     * @param category
     * @param indices
     */
    public void itemsChanged(CodingStyleTreeCategory category, int[] indices) {
        // Listeners are told first, with the model as the source. Then the changed children, in
        // the order of the given indices, are reported under the root-first path to the category.
        fireChangeEvent(this);

        Object[] children = new Object[indices.length];
        for (int k = 0; k < indices.length; k++) {
            children[k] = category.getChild(indices[k]);
        }
        Object[] nodePath = getPath(category);
    
        // The selection is saved before firing, because the tree may change it while handling the
        // event. It is set back on a later pass of the event queue, after that handling ends.
        TreePath[] selectedPaths = tree.getSelectionPaths();
        this.fireTreeNodesChanged(this, nodePath, indices, children);
        if (selectedPaths != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    tree.setSelectionPaths(selectedPaths);
                }
            });
        }
    }
      
    public synchronized void addChangeListener(ChangeListener changeListener) {
        /*
    * No list exists (and no change event is fired) while nothing is listening.
    */
        if (m_changeList == null) {
            m_changeList = new ArrayList<ChangeListener>();
        }
        m_changeList.add(changeListener);
    }
    
    public synchronized void removeListenerList(ChangeListener changeListener) {
        if (m_changeList != null) {
            m_changeList.remove(changeListener);
        }
    }
    
    /**
     * Each listener gets its own ChangeEvent whose source is the edited node when called from
     * setValueAt, or the model itself when called from itemsChanged.
     */
    protected void fireChangeEvent(Object source) {
        if (m_changeList != null)
        {
            Iterator<ChangeListener> iter = m_changeList.iterator();
            while (iter.hasNext())
            {
                ChangeListener listener = iter.next();
                listener.stateChanged(new ChangeEvent(source));
            }
        }
    }
    
    /**
     * Walks the parent links up from the node, then reverses the list so the root comes first. For
     * example, a category directly under the root yields [root, category]. This depends on
     * addChild having set each parent.
     */
    private Object[] getPath(CodingStyleTreeItem node) {
        List<CodingStyleTreeItem> list = new ArrayList<CodingStyleTreeItem>();
        
        // Add all nodes to list
        list.add(node);
        CodingStyleTreeItem parent = node.getParent();
        while (parent != null) {
            list.add(parent);
            parent = parent.getParent();
        }
        Collections.reverse(list);
        
        // Convert list of nodes to an array, root first
        return list.toArray();
    }
}
