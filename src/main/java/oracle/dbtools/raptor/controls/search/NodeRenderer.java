/*
 * Tree cell renderer that keeps the default Swing label but takes its icon and text from the
 * ResultsTreeNode being drawn.
 */
package oracle.dbtools.raptor.controls.search;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class NodeRenderer extends DefaultTreeCellRenderer {
    private static final long serialVersionUID = 1L;

    public NodeRenderer() {
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean selected, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
        JLabel label = (JLabel) super.getTreeCellRendererComponent(tree, value, selected, expanded,
            leaf, row, hasFocus);
        try {
            ResultsTreeNode node = (ResultsTreeNode)value;
            label.setIcon(node.getIcon());
            label.setText(node.getLabel());
        } catch(Exception e) {
            label.setText(e.getMessage());
            label.setForeground(Color.RED);
        }
        return label;
    }
}
