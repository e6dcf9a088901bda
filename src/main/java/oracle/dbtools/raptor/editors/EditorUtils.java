/*
 * Frames the docked tab group of a database editor, or of a code editor showing a PlSqlNode, with
 * a 2-pixel line in its connection's colour. When the connection has no colour, the border is
 * reset to an empty one. The group is the nearest DockLayoutPanel found by walking up the Swing
 * parent chain from the view's GUI.
 */
package oracle.dbtools.raptor.editors;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;

import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.view.View;
import oracle.ideimpl.controls.dockLayout.DockLayoutPanel;

public class EditorUtils {

	/**
	 * Use the connection color from the navigator to color the current DB view
	 * 
	 * @param view
	 */
	static public void setDBViewColor(View view) {
		if (view instanceof DbEditor
				|| (view instanceof CodeEditor && ((CodeEditor) view)
						.getContext().getNode() instanceof PlSqlNode)) {

			String connection = null;
			if (view instanceof DbEditor) {
				connection = ((DbEditor) view).getConnectionName();
			} else {
				connection = ((PlSqlNode) ((CodeEditor) view).getContext()
						.getNode()).getConnectionName();
			}
			Color col = Connections.getInstance().getConnectionColor(
					connection);
			DockLayoutPanel g = findTabGroupPanel(view);
			// A view that sits inside no DockLayoutPanel is left as it is.
			if (g == null) {
				return;
			}
			if (col != null) {
				g.setBorder(BorderFactory.createLineBorder(col, 2));
			} else {
				g.setBorder(BorderFactory.createEmptyBorder());
			}
		}

	}

	static public DockLayoutPanel findTabGroupPanel(View currentView) {

		DockLayoutPanel dlp = null;
		// This requires the view's GUI to exist. The search starts at the GUI's parent, so the GUI
		// component itself is never returned.
		Component parent = currentView.getGUI().getParent();

		boolean found = false;
		while (parent != null && !found) {
			if (parent instanceof DockLayoutPanel) {
				found = true;
				dlp = (DockLayoutPanel) parent;
			} else {
				parent = parent.getParent();
			}
		}
		return dlp;

	}

}
