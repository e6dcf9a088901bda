/*
 * Routes the popup describe command: handleEvent passes the context to PopupDescribe.showPopup,
 * and update enables the action only when a connection name comes from a DbEditor view or the
 * context node's database URL and that connection is not locked.
 */
package oracle.dbtools.raptor.oviewer.base;

import oracle.dbtools.raptor.editors.DbEditor;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;

public final class PopupDescribeController implements Controller {
	@Override
	public boolean handleEvent(IdeAction ideaction, Context context) {
		if(ideaction.getCommandId() == PopupDescribe.POPUP_DESCR) {
		    PopupDescribe.showPopup(context);
		    return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean update(IdeAction ideaction, Context context) {		
        if (PopupDescribe.POPUP_DESCR == ideaction.getCommandId()) {
			String sConnectionName = null;
            if ((context.getView() instanceof DbEditor)) {
                sConnectionName = ((DbEditor)context.getView()).getConnectionName();
            } else {
                String connName;
                // A missing node or URL throws here; the catch leaves sConnectionName null.
                try {
                    connName = DBURLFormatHelper.getConnectionName(context.getNode().getURL());
                    sConnectionName = connName;
                } catch (Exception e) {
                    // no connection name; return false below
                }
            }
            // With no connection name, update returns false and leaves the enabled state
            // unchanged.
            if (sConnectionName!=null){ 
                ideaction.setEnabled(!Connections.getInstance().checkLock(sConnectionName));
				return true;
			}
				
		}
		return false;
	}


}
