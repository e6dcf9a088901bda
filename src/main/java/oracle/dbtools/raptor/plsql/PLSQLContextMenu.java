/*
 * Adjusts the context menu shown for PL/SQL and SQL nodes. When the menu opens it may add the
 * compare submenu, install a filter that hides generic run and debug items, strip some items for
 * anonymous blocks, and then add either editor actions for SQL nodes or debug, compile and run
 * actions for PL/SQL nodes. The filter is removed again when the menu hides, and the node to act
 * on comes from getSingleNode.
 */
package oracle.dbtools.raptor.plsql;

import java.awt.Component;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.keymap.EditorKeyStrokes;
import oracle.ide.ceditor.keymap.KeymapManager;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuFilter;
import oracle.ide.controls.MenuItem;
import oracle.ide.db.model.SqlNode;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.jdeveloper.JDeveloperMenuConstants;
import oracle.jdevimpl.compare.CompareIdeViewer;

/**
 * Opportunity for customizing PLSQL files context menu
 */
public class PLSQLContextMenu implements ContextMenuListener
{
	/**
	 * Rejects menu items whose IdeAction is the run-selection command or one of the generic
	 * context menu debug and run commands, keeping those entries off menus for these nodes.
	 */
	private MenuFilter m_filter = new MenuFilter()
	{
		public boolean accept(Component component)
		{
			if (component instanceof JMenuItem) {
				JMenuItem m = (JMenuItem) component;
				Action a = m.getAction();
				if (a instanceof IdeAction) {
					IdeAction ia = (IdeAction) a;
					int cmdId = ia.getCommandId();
					if (cmdId == Ide.findCmdID("RunSelectionCommand")) {
						return false;
					}
					if (cmdId == Ide.findOrCreateCmdID("ContextMenuDebug")
							|| cmdId == Ide.findOrCreateCmdID("ContextMenuRunCommand")
							|| cmdId == Ide.findOrCreateCmdID("ContextMenuDebugCommand")) {
						return false;
					}
				}
			}
			return true;
		}
	};

	public void menuWillShow(ContextMenu menu)
	{
		Context context = menu.getContext();
		Node node = null;
		PlSqlNode sqlNode = null;
		
		Element[] selection = context.getSelection();
		
		// The compare submenu is offered for one or two selected elements, or for an empty
		// selection whose context node is a PlSqlNode; with an empty selection the loop finds
		// nothing to reject, so the submenu is added.
		if(selection.length==1 || selection.length==2 || (selection.length==0 && context.getNode()!=null && context.getNode() instanceof PlSqlNode)) {
			boolean allPlSql = true;
			for(Element e : selection) {
				if(!(e instanceof PlSqlNode)) {
					allPlSql = false;
					break;
				}
			}
			
			if(allPlSql) {
		        CompareIdeViewer vu = CompareIdeViewer.getCompareIdeViewer();
		        JMenu cMenu = vu.getContextCompareMenu();
		        menu.add(cMenu);
			}
		}

		node = getSingleNode(context);

		if (node != null) {
			maybeAddMenuFilter(menu, node);

			String label = node.getShortLabel();
			// Anonymous blocks lose items whose action text contains "Use as", "Quick Doc" or
			// "Test Query", and the method returns before any run, debug or compile items are
			// added.
			if (label != null && label.toLowerCase().startsWith("anon_block")) {
				JPopupMenu popup = menu.getGUI(true);
				List<Component> toRemove = new LinkedList<Component>();
				for (Component c : popup.getComponents()) {
					if (c instanceof MenuItem) {
						MenuItem item = (MenuItem) c;
						if (item.getAction().toString().contains("Use as") ||
								item.getAction().toString().contains("Quick Doc") ||
								item.getAction().toString().contains("Test Query")) {
							toRemove.add(c);
						}
					}
				}
				for (Component c : toRemove) {
					popup.remove(c);
				}
				return;
			}
		}
		// A null node, which getSingleNode returns for some multiple selections, also returns here
		// because it is neither type.
		if (!(node instanceof PlSqlNode) && !(node instanceof SqlNode)) {
			return;
		}

		if (node.getURL().toString().toLowerCase().startsWith("sqldev.migration")) {
			return; // don't need menu items for migration objects
		}
		// SQL nodes get the debug action plus four editor actions, then return before the PL/SQL
		// compile and run items.
		if (node instanceof SqlNode) {
			IdeAction a = IdeAction.find(PLSQLController.DEBUG_COMMAND);
			if (a != null) {
				ContextMenu m = menu;
				MenuItem mi = m.createMenuItem(a, JDeveloperMenuConstants.WEIGHT_RUN_RUN_FILE);

				m.add(mi, JDeveloperMenuConstants.SECTION_RUN_CTXT_MENU);
				a.updateAction(context);
			}
			// Each editor action is looked up by keymap name and explicitly enabled before being
			// added to the window section.
			EditorKeyStrokes ekg = KeymapManager.getInstance().getEditorKeyStrokes();
			a = ekg.lookupAction("toggle-java-comments");
			a.setEnabled(true);
			MenuItem mi = menu.createMenuItem(a, JDeveloperMenuConstants.WEIGHT_SOURCE_MENU);
			menu.add(mi, JDeveloperMenuConstants.SECTION_WINDOW_CTXT_MENU);
			a = ekg.lookupAction("completion-insight");
			a.setEnabled(true);
			mi = menu.createMenuItem(a, JDeveloperMenuConstants.WEIGHT_SOURCE_MENU);
			menu.add(mi, JDeveloperMenuConstants.SECTION_WINDOW_CTXT_MENU);


			a = ekg.lookupAction("block-indent");
			a.setEnabled(true);
			mi = menu.createMenuItem(a, JDeveloperMenuConstants.WEIGHT_SOURCE_MENU);
			menu.add(mi, JDeveloperMenuConstants.SECTION_WINDOW_CTXT_MENU);

			a = ekg.lookupAction("block-outdent");
			a.setEnabled(true);
			mi = menu.createMenuItem(a, JDeveloperMenuConstants.WEIGHT_SOURCE_MENU);
			menu.add(mi, JDeveloperMenuConstants.SECTION_WINDOW_CTXT_MENU);
			return;
		}

		sqlNode = (PlSqlNode) node;
		addAndUpdateMenuItem(menu, sqlNode, PLSQLController.DEBUG_COMMAND);
		addAndUpdateMenuItem(menu, sqlNode, PLSQLController.COMPILE_COMMAND);
		addAndUpdateMenuItem(menu, sqlNode, PLSQLController.COMPILE_DEBUG_COMMAND);
		addAndUpdateMenuItem(menu, sqlNode, PLSQLController.RUN_COMMAND);
	}

	public void menuWillHide(ContextMenu menu)
	{
		// Removes the filter added by maybeAddMenuFilter so it does not affect later menus.
		menu.removeMenuFilter(m_filter);
	}

	public boolean handleDefaultAction(Context context)
	{
		// The default action is never handled here.
		return false;
	}

	private void addAndUpdateMenuItem(ContextMenu menu, PlSqlNode node, int cmdId)
	{
		IdeAction a = IdeAction.find(cmdId);
		if (a != null) {
			if (cmdId == PLSQLController.RUN_COMMAND || cmdId == PLSQLController.DEBUG_COMMAND) {
				String s = (String) a.getValue(Action.NAME);
				// IdeAction.find returns the same action object each time the menu opens, so the
				// ellipsis is appended only when missing; a name "Run" becomes "Run..." once and
				// stays that way.
				if (!s.endsWith("...")) {
					a.putValue(Action.NAME, s + "...");
				}
			}
			MenuItem mi = menu.createMenuItem(a, JDeveloperMenuConstants.WEIGHT_RUN_RUN_FILE);

			menu.add(mi, JDeveloperMenuConstants.SECTION_RUN_CTXT_MENU);
			// The controller updates the action for this node after the item is placed in the run
			// section.
			PLSQLController.updateAction(a, node);
		}
	}

	/**
	 * @param menu - menu to filter
	 * @param node - check this node's type to determine if we need to filter or not
	 */
	private void maybeAddMenuFilter(ContextMenu menu, Node node)
	{
		// Only PL/SQL and SQL nodes get the filter; menuWillHide removes it whether or not it was
		// added.
		if (node instanceof PlSqlNode || node instanceof SqlNode) {
			menu.addMenuFilter(m_filter);
		}
	}

	/**
	 * If there is only a single node, this routine will return it
	 */
	public static Node getSingleNode(Context c)
	{
		// With zero or one selected element the context node is returned. With more, it is
		// returned only when it is not the first selected element, otherwise null; for example,
		// two selected nodes whose first is the context node yield null.
		Element[] elems = c.getSelection();
		Node node = c.getNode();
		if (elems.length == 0) {
			return node;
		} else if (elems.length == 1) {
			return node;
		} else {
			if (node != elems[0]) {
				return node;
			}
		}
		// there are multiple nodes
		return null;
	}

}
