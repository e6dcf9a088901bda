/*
 * Defines the RESTful connection session type as a lazily created single instance and builds its
 * authentication address from a session's service root.
 */
package oracle.dbtools.raptor.cloud.connection.rest;

import java.net.URI;

import oracle.dbtools.http.SessionInfo;
import oracle.dbtools.raptor.cloud.connection.AbstractClientConnection;
import oracle.dbtools.util.URIUtils;

public class RestConnectionType extends AbstractClientConnection
{

   private static RestConnectionType INSTANCE;
   
   static final String TYPE = "RESTfulConnection";

   /**
    * Synchronized so two first calls at once cannot each create an instance, which would break the
    * reference comparison in the panel factory.
    */
   public static synchronized RestConnectionType getInstance()
   {
      if (null == INSTANCE)
      {
         INSTANCE = new RestConnectionType();
      }
      
      return INSTANCE;
   }

   private RestConnectionType()
   {
   }

   @Override
   public String getType()
   {
      return TYPE;
   }

   public URI getAuthenticationURI(SessionInfo info)
   {
      // Joins the session's service root with the default authentication path inherited from
      // AbstractClientConnection.
      return URIUtils.newURI(info.getServiceRoot(), getDefaultAuthenticationPath());
   }
}
