/*
 * Configures the REST connection dialog page, swapping in a host panel whose service name field is
 * labelled as a workspace and supplying the dialog titles, help topic and the base name from which
 * unused default connection names are numbered.
 */
package oracle.dbtools.raptor.cloud.connection.rest;

import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.dbtools.raptor.cloud.connection.CustomConnectionPanel;
import oracle.dbtools.raptor.cloud.connection.ui.PrivateHostPanel;

public class RestConnectionPanel extends CustomConnectionPanel
{
   /**
    * Keeps all PrivateHostPanel behaviour and changes only the label text shown for the service
    * name.
    */
   private static class HostPanel extends PrivateHostPanel
   {

      @Override
      protected String getServiceNameLabel()
      {
         return CloudBrowserResources.getString("WORKSPACE_LABEL");
      }
   
   }
   
   /**
    * Hook overridden to hand back the workspace-labelled subclass in place of a plain
    * PrivateHostPanel.
    */
   @Override
   protected PrivateHostPanel createHostPanel()
   {
      return new HostPanel();
   }

   private static final String BASE_DEFAULT_NAME = "Connection";

   @Override
   public String getHelpID()
   {
      return HELP_ID;
   }
   
   private static final String HELP_ID = 
      "f1_ordsrestconnection_html";   

   @Override
   public String getCreateTitle()
   {
      return CloudBrowserResources.getString("NEW_RESTFUL_TITLE");
   }

   @Override
   public String getEditTitle()
   {
      return CloudBrowserResources.getString("EDIT_RESTFUL_TITLE");
   }
      
   @Override
   protected String getBaseDefaultName()
   {
      return BASE_DEFAULT_NAME;
   }
}
