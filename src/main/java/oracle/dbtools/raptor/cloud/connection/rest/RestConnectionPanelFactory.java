/*
 * Maps a session type to its editing panel class: only the REST connection singleton, compared by
 * reference, yields RestConnectionPanel, and every other type yields null.
 */
package oracle.dbtools.raptor.cloud.connection.rest;

import oracle.dbtools.http.SessionType;
import oracle.dbtools.raptor.cloud.connection.ui.BaseConnectionPanel;
import oracle.dbtools.raptor.cloud.connection.ui.ConnectionPanelFactory;

public class RestConnectionPanelFactory extends ConnectionPanelFactory
{

   @Override
   protected Class<? extends BaseConnectionPanel> getPanelClass(SessionType type)
   {
      if(type == RestConnectionType.getInstance())
      {
         return RestConnectionPanel.class;
      }
      
      return null;
   }

}
