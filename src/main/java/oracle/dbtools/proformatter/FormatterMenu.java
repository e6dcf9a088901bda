/*
 * Adds the two formatter commands to IDE context menus when the selected node or view holds SQL
 * text. The command ids are registered in static fields, and FormatterController reads them to
 * pick which command to run. menuWillShow checks availability each time a context menu opens.
 */
package oracle.dbtools.proformatter;

import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.db.model.SqlNode;
import oracle.ide.model.Node;
import oracle.ide.view.View;
import oracle.javatools.editor.BasicEditorPane;

public class FormatterMenu implements ContextMenuListener {

	// Commands Id .. needed to hook the command implementation.
	public static int FORMAT_ID = Ide.findOrCreateCmdID("oracle.dbtools.proformatter.FormatterMenu.FORMAT_ID");
	/**
	 * findOrCreateCmdID returns the existing id when the name is already registered, so these
	 * strings tie the menu items to FormatterController's dispatch.
	 */
	public static int FORMAT_POPUP_ID =
		Ide.findOrCreateCmdID("oracle.dbtools.proformatter.FormatterMenu.FORMAT_POPUP_ID");

	// Hookers.
	public boolean handleDefaultAction(Context context) {
		return true;
	}

	public void menuWillHide(ContextMenu menu) {
	}

	public void menuWillShow(ContextMenu menu) {

		// A null menu or a null context adds no items.
		if (menu == null) {
			return;
		}

		Context context = menu.getContext();
		if (context == null) {
			return;
		}

		if (isMenuAvailable(context)) {

			// Format Command
			menu.add(menu.createMenuItem(IdeAction.find(FORMAT_ID)));
			// Format Popup Command
			menu.add(menu.createMenuItem(IdeAction.find(FORMAT_POPUP_ID)));

		}

	}

	// Private Methods.

	/**
	 * Checks if you Format Menu should be enabled or not
	 */
	private static boolean isMenuAvailable(Context context) {

		boolean result = false;

		Node node = context.getNode();
		View view = context.getView();

		// Block menus should not be enabled
		if ((node instanceof PlSqlNode) && "BLOCK".equals(((PlSqlNode) node).getObjectType())) {
			// This check comes first, so a block node stays excluded even when the view is an
			// editor pane.
			return false;
		}

		// Class names are matched by suffix, so any class whose name ends with one of these, such
		// as MyTriggerNode, qualifies. An editor pane view qualifies even when the node is null.
		if (node != null && (node.getClass().getName().endsWith("PlSqlNode") ||
					node.getClass().getName().endsWith("PlSqlBaseNode") ||
		    node.getClass().getName().endsWith("TriggerNode") ||
		    node.getClass().getName().endsWith("WorksheetNode") || 
		    // other node types take arbitrary text
		    node instanceof SqlNode) || 
		    view instanceof BasicEditorPane) {
			result = true;
		}

		return result;
	}
}
