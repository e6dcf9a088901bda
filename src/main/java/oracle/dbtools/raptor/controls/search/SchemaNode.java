/*
 * A schema-level result node whose equality rests on its label alone, which lets buildOutputTree
 * find an existing owner node with indexOf.
 */
package oracle.dbtools.raptor.controls.search;

import javax.swing.Icon;

import oracle.javatools.icons.OracleIcons;

public class SchemaNode extends ResultsTreeNode {
	String label;

	public SchemaNode(String label) {
		this.label = label;
	}

	public String getLabel() {
		return this.label;
	}

	public Icon getIcon() {
		return OracleIcons.getIcon("user.png");
	}

	public boolean equals(Object o) {
		if (!(o instanceof SchemaNode)) {
			return false;
		}
		// Two nodes with the same owner name are equal.
		return this.label.equals(((SchemaNode) o).label);
	}
}
