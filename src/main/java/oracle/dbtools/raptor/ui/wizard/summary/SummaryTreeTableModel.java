/*
 * Presents a tree of summary categories and items as a two-column tree table. Categories supply
 * the children, and each item supplies its name in column 0 and its value in column 1.
 */
package oracle.dbtools.raptor.ui.wizard.summary;

import oracle.ide.controls.AbstractTreeTableModel;
import oracle.ide.controls.TreeTableModel;

public class SummaryTreeTableModel extends AbstractTreeTableModel {
    public SummaryTreeTableModel(SummaryCategory root) {
        super(root);
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        // Both column headers are blank.
        return "";
    }

    @Override
    public Object getValueAt(Object node, int column) {
        String value = null;
        // Only items carry values; a category row, or any other node, shows null in both columns.
        if (node instanceof SummaryItem) {
            SummaryItem item = (SummaryItem)node;
            if (column == 0) {
                value = item.getName();
            } else {
                value = item.getValue();
            }
        }
        return value;
    }

    @Override
    public Object getChild(Object parent, int i) {
        SummaryItem item = null;
        // A parent that is not a category yields no child here, and getChildCount reports zero for
        // it, so items are always leaves.
        if (parent instanceof SummaryCategory) {
            SummaryCategory cat = (SummaryCategory)parent;
            item = cat.getChildAt(i);
        }
        return item;
    }

    @Override
    public int getChildCount(Object parent) {
        int count = 0;
        if (parent instanceof SummaryCategory) {
            SummaryCategory cat = (SummaryCategory)parent;
            count = cat.getChildCount();
        }
        return count;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Column 0 reports TreeTableModel.class, which marks it as the tree column, while column 1
        // holds plain strings.
        return (column == 0) ?
            TreeTableModel.class : String.class;
    }
}
