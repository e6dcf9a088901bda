/*
 * Base class for search result tree nodes, which supply a label and an icon and report child and
 * descendant counts as a tooltip.
 */
package oracle.dbtools.raptor.controls.search;

import java.text.MessageFormat;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.raptor.controls.ControlsArb;

public abstract class ResultsTreeNode extends DefaultMutableTreeNode {
	public abstract String getLabel();

	public abstract Icon getIcon();

	public String toString() {
		return getLabel();
	}

	public String getTooltip() {
		int children = getChildCount();
		// This counts the node itself, so a node with two leaf children gives 2 children and 3
		// descendants.
		int desc = getDescendantsCount();
		return MessageFormat.format(ControlsArb.getString("SearchPanel.ChildrenDescendants"), new Object[] { Integer.valueOf(children), Integer.valueOf(desc) });
	}

	private int getDescendantsCount() {
		int cnt = 1;
		for (int i = 0; i < getChildCount(); i++) {
			// The cast needs every child to be a ResultsTreeNode.
			ResultsTreeNode child = (ResultsTreeNode) getChildAt(i);
			cnt += child.getDescendantsCount();
		}
		return cnt;
	}
}
