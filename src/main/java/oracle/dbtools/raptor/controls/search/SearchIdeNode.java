/*
 * An IDE node that opens a search result editor, holding the connection name, search text, result
 * count, elapsed time and result tree. A static counter gives each instance its own sqldev.nav
 * URL, and the node cannot be renamed.
 */
package oracle.dbtools.raptor.controls.search;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.raptor.controls.DBConnectionComboBox;
import oracle.dbtools.raptor.controls.OracleConnectionComboBox;
import oracle.ide.model.ElementAttributes;
import oracle.ide.model.Node;
import oracle.ide.net.URLFactory;
import oracle.javatools.icons.OracleIcons;

public class SearchIdeNode extends Node {

	DBConnectionComboBox dbSelector = new OracleConnectionComboBox();
	String conn;
	String field;
	int cardinality;
	long time;
	DefaultMutableTreeNode root;
	/**
	 * Increases with each new node, so every URL differs.
	 */
	private static int nodeId = 0;

	public SearchIdeNode(String conn, String field, int cardinality, long time,DefaultMutableTreeNode root) {
		super(URLFactory.newURL("sqldev.nav", "dbSeachEditorNode/" + nodeId++));
		this.conn = conn;
		this.field = field;
		this.cardinality = cardinality;
		this.time = time;
		this.root = root;
		// Shows the search connection in a combo box that is then disabled.
		dbSelector.setCurrentConnection(conn);
		dbSelector.getJComboBox().setEnabled(false); // not changeable

		this.getAttributes().unset(ElementAttributes.RENAMEABLE);

	}

	public String getLongLabel() {
		// Formats the current time when called, on a 12-hour clock, rather than a time stored with
		// the search.
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
		return sdf.format(date);
	}

	public String getShortLabel() {
		// The search text serves as the short label.
		return field;
	}

	public Icon getIcon() {
		return OracleIcons.getIcon("find.png");
	}

}
