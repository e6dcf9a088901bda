/*
 * Start-up hook whose initialize() sets the new-connection action's ActionMenuActions value to an
 * empty IdeAction array. It then registers a URL format helper under the "sqldev.cloud" key and
 * three connection panel factories with ConnectionEditor.
 */
package oracle.dbtools.raptor.cloud;

import oracle.dbtools.raptor.cloud.connection.CloudConnectionPanelFactory;
import oracle.dbtools.raptor.cloud.connection.listener.ListenerConnectionPanelFactory;
import oracle.dbtools.raptor.cloud.connection.rest.RestConnectionPanelFactory;
import oracle.dbtools.raptor.cloud.connection.ui.ConnectionEditor;
import oracle.dbtools.raptor.cloud.navigator.net.FormatHelper;
import oracle.dbtools.raptor.navigator.db.AbstractDBViewController;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.ide.Addin;
import oracle.ide.controller.IdeAction;

public class CloudAddin implements Addin 
{
	public CloudAddin() 
	{
	}
	
	@Override
	public void initialize() 
	{
		// The action may be absent, so it is changed only when found; the registrations below run
		// either way.
		final IdeAction action = IdeAction.find(AbstractDBViewController.NEW_DBCONN_CMD_ID);
		if (action != null)
		{
			action.putValue("ActionMenuActions", new IdeAction[0]);
		}
		
		// Register the Cloud protocol helper
	    DBURLFormatHelper.registerFormatHelper("sqldev.cloud", new FormatHelper());
	    
	    // Register the Cloud connection panel factory
	    ConnectionEditor.registerConnectionPanelFactory(new CloudConnectionPanelFactory());

	    // Register the Listener connection panel factory
	    ConnectionEditor.registerConnectionPanelFactory(new ListenerConnectionPanelFactory());

	    // Register the RESTful connection panel factory
	    ConnectionEditor.registerConnectionPanelFactory(new RestConnectionPanelFactory());

	}
}
