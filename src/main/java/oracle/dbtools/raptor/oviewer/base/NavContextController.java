/*
 * Handles the open-object command by opening the node in the current context. For object folders
 * backed by a database folder, a license check runs first and can stop the node from opening.
 */
package oracle.dbtools.raptor.oviewer.base;

import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.db.model.DatabaseItem;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Node;

public class NavContextController implements Controller {


    @Override
    public boolean handleEvent(IdeAction action, Context context) {
        boolean handled = false;
        if (action.getCommandId() == NavContextListener.OPEN_OBJECT_CMD_ID) {
            
        	boolean canOpen = true;
        	Node node = context.getNode();
			if ( node instanceof ObjectFolder) {
				DatabaseItem dbFolder = ((ObjectFolder) node)
						.getFolderInstance().getDescriptor();
				if (dbFolder instanceof DatabaseFolder) {
					// The folder's connection name is passed, so the license is checked for that
					// connection.
					canOpen = NavSelectionListener.checkLicenses(
							(DatabaseFolder) dbFolder, ((ObjectFolder) node).getConnectionName());
				}
			}
        	if ( canOpen){
        		NavSelectionListener.getInstance().open(node, true);
        	}
            // The command counts as handled even when the license check blocks opening.
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean update(IdeAction action, Context context) {
        return false;
    }
}
