/*
 * Plugs into IDE start-up. It empties the menu actions attached to the new-database-connection
 * command, when that action exists, and registers this package's URL format helper under
 * "sqldev.onsd".
 */
package oracle.dbtools.raptor.onsd;

import oracle.dbtools.raptor.navigator.db.AbstractDBViewController;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.onsd.navigator.net.FormatHelper;
import oracle.ide.Addin;
import oracle.ide.controller.IdeAction;

public class OnsdAddin implements Addin {

	@Override
	public void initialize() {
		// find can return null if the action isn't registered yet, hence the check below.
		IdeAction ac = IdeAction.find(AbstractDBViewController.NEW_DBCONN_CMD_ID); 
		if (ac != null) {
			// An empty array leaves the action with no entries under ActionMenuActions.
			ac.putValue("ActionMenuActions", new IdeAction[] {});
			
		}
		// formatters to string and back
		DBURLFormatHelper.registerFormatHelper("sqldev.onsd", new FormatHelper());
	}

}
