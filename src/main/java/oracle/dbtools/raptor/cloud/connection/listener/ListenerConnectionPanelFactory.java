/*
 * Maps a session type to the panel class that edits it: only the listener singleton, compared by
 * reference, yields ListenerConnectionPanel, and any other type yields null.
 */
package oracle.dbtools.raptor.cloud.connection.listener;

import oracle.dbtools.http.SessionType;
import oracle.dbtools.raptor.cloud.connection.ui.BaseConnectionPanel;
import oracle.dbtools.raptor.cloud.connection.ui.ConnectionPanelFactory;

public class ListenerConnectionPanelFactory extends ConnectionPanelFactory
{

   @Override
   protected Class<? extends BaseConnectionPanel> getPanelClass(SessionType type)
   {
	   if(type == ListenerConnectionType.getInstance())
	   {
	      return ListenerConnectionPanel.class;
	   }
	   
	   return null;
   }

}
