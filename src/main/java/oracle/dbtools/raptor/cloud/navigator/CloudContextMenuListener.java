/*
 * Fills the navigator context menu for cloud nodes, based on the first selected element. The
 * container gets the new-connection command. A connection gets open, close and edit properties
 * only when it is selected alone, and it always gets delete. A deployment object gets status,
 * clear-log, download-log and delete. Each command is looked up by ID, and it is skipped when no
 * action is registered for it.
 */
package oracle.dbtools.raptor.cloud.navigator;

import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuManager;
import oracle.ide.model.Element;
import oracle.jdeveloper.JDeveloperMenuConstants;

public final class CloudContextMenuListener implements ContextMenuListener {

	@Override
	public void menuWillShow(ContextMenu menu) {
		Context context = menu.getContext();
		Element[] selection = context.getSelection();
		if (selection.length == 0) {
			return;
		}
		boolean multiple = selection.length > 1;
		Element element = selection[0];

		// Only selection[0] decides which items appear. The other selected elements are not
		// examined.
		if (element instanceof CloudConnections) {
			addMenuItem(menu, CloudController.NEW_CLOUD_CONN_CMD_ID, 1);
		} else if (element instanceof CloudConnection) {
			if (!multiple) {
				addMenuItem(menu, CloudController.OPEN_CMD_ID, 1, 1);
				addMenuItem(menu, CloudController.CLOSE_CMD_ID, 1.1F, 1);
				// edit properties
				addMenuItem(menu, 56, 1.1F, JDeveloperMenuConstants.SECTION_EDIT_PROPERTIES_CTXT_MENU);
			}
			// delete
			addMenuItem(menu, 20, 1);
		} else if (element instanceof CloudObject) {
			// deploy actions
			CloudObject deploy = (CloudObject) element;
			// getObjectType must not return null here. Only the exact type DEPLOYMENTS gets
			// deployment actions.
			if (deploy.getObjectType().equals("DEPLOYMENTS")) {
				addMenuItem(menu, CloudController.STATUS_CMD_ID, 1, 1);
				addMenuItem(menu, CloudController.LOG_CMD_ID, 1, 1);
				addMenuItem(menu, CloudController.DOWNLOAD_LOG_CMD_ID, 1, 1);
				addMenuItem(menu, CloudController.DELETE_CMD_ID, 1, 1);
			}

		}

	}

	/**
	 * Passes Float.MAX_VALUE as the weight and keeps the given section.
	 */
	private void addMenuItem(MenuManager menu, int commandID, float section) {
		addMenuItem(menu, commandID, Float.MAX_VALUE, section);
	}

	private void addMenuItem(MenuManager menu, int commandID, float weight, float section) {
		IdeAction action = IdeAction.find(commandID);
		if (action != null) {
			menu.add(menu.createMenuItem(action, weight), section);
		}
	}

	@SuppressWarnings("unused")
	@Override
	public void menuWillHide(ContextMenu menu) {
	}

	@Override
	public boolean handleDefaultAction(Context context) {
		return false;
	}
}
