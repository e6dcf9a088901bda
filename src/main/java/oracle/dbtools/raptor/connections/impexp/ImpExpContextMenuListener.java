/*
 * Adds the import and export connection actions to a context menu when exactly one element is
 * selected and it is a Databases, GroupedConnections or TypedConnections node; any other selection
 * leaves the menu unchanged. The hide and default-action callbacks do nothing and never consume
 * the action.
 */
package oracle.dbtools.raptor.connections.impexp;

import oracle.dbtools.raptor.navigator.Databases;
import oracle.dbtools.raptor.navigator.db.GroupedConnections;
import oracle.dbtools.raptor.navigator.db.TypedConnections;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;

/**
 * A context menu listener which modifies the menu depending upon the selected element.
 */
public final class ImpExpContextMenuListener implements ContextMenuListener {
	public void menuWillShow(final ContextMenu menu) {
		final Context ctx = menu.getContext();
		final Element[] sel = ctx.getSelection();
		// An empty or multiple selection adds neither action.
		if (sel.length != 1) {
			return;
		}
		final Element elmt = sel[0];
		if (elmt instanceof Databases || elmt instanceof GroupedConnections
				|| elmt instanceof TypedConnections) {
			addAction(ImpExpEngine.IMPORT_CMD_ID, menu);
			addAction(ImpExpEngine.EXPORT_CMD_ID, menu);
		}
	}

	private void addAction(final int cmdID, final ContextMenu menu) {
		final IdeAction action = IdeAction.find(cmdID);
		// Commands that IdeAction.find cannot find are skipped; for each added action,
		// updateAction refreshes its state against the menu's context.
		if (action != null) {
			float MENU_WEIGHT = 1.0f;
			menu.add(menu.createMenuItem(action), MENU_WEIGHT);
			action.updateAction(menu.getContext());
		}
	}

	public void menuWillHide(final ContextMenu menu) {
		// don't care
		return;
	}

	public boolean handleDefaultAction(final Context context) {
		// never consume
		return false;
	}
}
