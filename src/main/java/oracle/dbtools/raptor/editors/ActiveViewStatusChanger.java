package oracle.dbtools.raptor.editors;

import java.awt.Color;
import java.awt.Component;
import java.net.URL;
import java.util.Properties;

import javax.swing.BorderFactory;

import oracle.dbtools.raptor.navigator.IViewerNode;
import oracle.dbtools.raptor.navigator.db.DBNavigatorWindow;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.model.Element;
import oracle.ide.model.Locatable;
import oracle.ide.model.Node;
import oracle.ide.view.ActiveViewEvent;
import oracle.ide.view.ActiveViewListener;
import oracle.ide.view.View;
import oracle.ideimpl.controls.dockLayout.DockLayoutPanel;

/**
 * Listens for active-view changes and, for the new view, updates the status bar text, the tab
 * group border color and the active connection.
 */
public class ActiveViewStatusChanger implements ActiveViewListener {
	/**
	 * Walks up the AWT parent chain from the view's component to the nearest DockLayoutPanel.
	 * Returns null if the view has no GUI yet or no such ancestor exists.
	 */
	static public DockLayoutPanel findTabGroupPanel(View currentView) {

		DockLayoutPanel dlp = null;
		Component parent = null;
		parent = currentView.getGUI() == null ? null : currentView.getGUI().getParent();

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

	/**
	 * 
	 * Change the view color based of the connection color
	 * @param currentView
	 */
	static public void updateViewColor(View currentView) {

		// Change color
		// find the view properties associated with this view.
		Node n = currentView.getContext().getNode();

		String connection = null;
		// The connection name comes from a DbEditor, or from the PlSqlNode shown in a code editor.
		// For any other view it stays null and the border is left as it is.
		if (currentView instanceof DbEditor) {
			connection = ((DbEditor) currentView).getConnectionName();

		} else if (currentView instanceof CodeEditor && n instanceof PlSqlNode) {
			connection = ((PlSqlNode) n).getConnectionName();
		}

		// If there is a connection then color it
		if (connection != null) {
			Properties cinfo = Connections.getInstance().getConnectionInfo(connection);
			String color = null;
			if (cinfo != null) {
				color = cinfo.getProperty("Connection-Color-For-Editors");
			}

			DockLayoutPanel g = findTabGroupPanel(currentView);
			if (g != null) {
				try {
					Color col = null;
					if (color != null) {
						// The property holds a decimal RGB integer, for example "16711680" is
						// 0xFF0000, which is red. A non-numeric value throws here and is caught
						// below.
						col = new Color(Integer.parseInt(color));
						g.setBorder(BorderFactory.createLineBorder(col, 2));

					} else {
						// With no configured color, the border is removed.
						g.setBorder(null);
					}
				} catch (java.lang.NumberFormatException nfe) {
					// an invalid color value leaves the border unchanged
				}
			}
		}
	}

	@Override
	public void activeViewChanged(ActiveViewEvent event) {

		// Catches Throwable so a failure in any step is only logged and never reaches the code
		// that dispatches view events.
		try {
			// update status bar
			View cv = event.getNewView();
			if (cv instanceof IStatusMessageProvider) {
				Ide.getStatusBar().setText(((IStatusMessageProvider) event.getNewView()).getStatusMessage());
			}

			// update color
			updateViewColor(cv);

			// update connection
			// Active Connection
			if (cv instanceof IDBEditor || cv instanceof DBNavigatorWindow) {

				// Stays null for a DBNavigatorWindow unless the element's DB URL supplies a name.
				// Null is then passed on as the active connection.
				String connection = null;
				if (cv instanceof IDBEditor) {
					IDBEditor de = (IDBEditor) cv;
					connection = de.getConnectionName();
				}

				// Null connection and in a database navigator editor
				// (ok to nav to any editor w/o
				// changing connection/schema)
				Element e = cv.getContext().getElement();
				// When the editor gives no connection, the name is taken from the element's DB
				// URL. A viewer node uses its base node's URL.
				if (connection == null && e instanceof Locatable) {

					// Take the connection name from the element's DB URL
					URL url = null;
					if (e instanceof IViewerNode) {
						IViewerNode node = (IViewerNode) e;
						url = node.getBaseNode().getURL();
					} else {
						Locatable loc = (Locatable) e;
						url = loc.getURL();
					}

					if (url != null && DBURLFormatHelper.isDBURL(url)) {
						String cname = DBURLFormatHelper.getConnectionName(url);
						if (cname != null) {
							connection = cname;
						}
					}
				}
				// This will set the active connection in the Connections
				// Setting
				// ActiveConnection will notify change to all listeners
				Connections.setActiveConnectionName(connection);

			}
		} catch (Throwable e) {
			Logger.warn(this.getClass(), e);
		}
	}
}
