/*
 * Supplies the titles, help topic and default base name for the listener connection dialog page,
 * and flags the service name field as hidden each time the page is entered.
 */
package oracle.dbtools.raptor.cloud.connection.listener;

import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.dbtools.raptor.cloud.connection.CustomConnectionPanel;
import oracle.ide.panels.TraversableContext;

public class ListenerConnectionPanel extends CustomConnectionPanel
{

   private static final String BASE_DEFAULT_NAME = "Connection";
   
   @Override
   public String getCreateTitle()
   {
      return CloudBrowserResources.getString("NEW_LISTENER_TITLE");
   }

   @Override
   public String getEditTitle()
   {
      return CloudBrowserResources.getString("EDIT_LISTENER_TITLE");
   }
   

   /**
    * Base from which generateDefaultName numbers new connections, for example Connection, then
    * Connection1 when Connection is taken.
    */
   @Override
   protected String getBaseDefaultName()
   {
      return BASE_DEFAULT_NAME;
   }

   @Override
   public String getHelpID()
   {
      return HELP_ID;
   }
   
   private static final String HELP_ID = 
      "f1_ordsadminconnection_html";   

   @Override
   public void onEntry(TraversableContext tc)
   {
      // The flag is put into the context ahead of the inherited entry logic, so it is already
      // present when that logic runs.
      tc.put(CustomConnectionPanel.HIDE_SERVICE_NAME_KEY, true);
      super.onEntry(tc);      
   }

}
