/*
 * Gives static access to the text, image, icon, number and formatted-message entries of the cloud
 * resource bundle. A single private instance, built when the class loads, holds the bundle through
 * MessagesBase, and every static accessor delegates to that instance's matching Impl method.
 * Callers pass one of the key constants declared here, or any other key string, because the
 * accessors take plain strings.
 */
package oracle.dbtools.raptor.cloud;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class CloudBrowserResources  extends MessagesBase 
{	

	/**
	 * Each constant's value is exactly its own name, so code refers to bundle keys by a
	 * compile-checked identifier instead of retyping the string; renaming a key in the bundle
	 * means changing both the value and the name here.
	 */
	public static final String ERROR_MISSING_IDENTITY_DOMAIN = "ERROR_MISSING_IDENTITY_DOMAIN";
	public static final String TOOLTIP_OSS_SERVICE_URL = "TOOLTIP_OSS_SERVICE_URL";
	public static final String NEW_LISTENER_TITLE = "NEW_LISTENER_TITLE";
	public static final String AUTHENTICATION_PANEL_SAVE_PWD = "AUTHENTICATION_PANEL_SAVE_PWD";
	public static final String AUTHENTICATION_PANEL_PWD = "AUTHENTICATION_PANEL_PWD";
	public static final String NEW_CONN_SUBMENU_TITLE = "NEW_CONN_SUBMENU_TITLE";
	public static final String NEW_PUBLIC_DB_LABEL = "NEW_PUBLIC_DB_LABEL";
	public static final String LABEL_OSS_IDENTITY_DOMAIN = "LABEL_OSS_IDENTITY_DOMAIN";
	public static final String NEW_PUBLIC_FTP_PASSWORD = "NEW_PUBLIC_FTP_PASSWORD";
	public static final String LABEL_OSS_USERNAME = "LABEL_OSS_USERNAME";
	public static final String LABEL_OSS_INCLUDE = "LABEL_OSS_INCLUDE";
	public static final String AUTHORIZATION_FAILURE_TITLE = "AUTHORIZATION_FAILURE_TITLE";
	public static final String ERROR_MISSING_SERVICE_URL = "ERROR_MISSING_SERVICE_URL";
	public static final String NEW_CONN_TITLE = "NEW_CONN_TITLE";
	public static final String SELECTOR_TOOLTIP = "SELECTOR_TOOLTIP";
	public static final String LABEL_OSS_SERVICE_URL = "LABEL_OSS_SERVICE_URL";
	public static final String DOWNLOAD_OK_ASK_OPEN = "DOWNLOAD_OK_ASK_OPEN";
	public static final String AUTHENTICATION_PANEL_USERNAME_ERROR = "AUTHENTICATION_PANEL_USERNAME_ERROR";
	public static final String CLOUD_CONNECTIONS_NODE = "CLOUD_CONNECTIONS_NODE";
	public static final String TEST_RESULT_CANCELED = "TEST_RESULT_CANCELED";
	public static final String NEW_PRIVATE_CONN_SERVICE_NAME = "NEW_PRIVATE_CONN_SERVICE_NAME";
	public static final String NEW_PRIVATE_CONN_HOSTNAME = "NEW_PRIVATE_CONN_HOSTNAME";
	public static final String NEW_PUBLIC_CONN_ADV_DIALOG = "NEW_PUBLIC_CONN_ADV_DIALOG";
	public static final String EDIT_RESTFUL_TITLE = "EDIT_RESTFUL_TITLE";
	public static final String NEW_PUBLIC_CONN_ADVANCED = "NEW_PUBLIC_CONN_ADVANCED";
	public static final String EDIT_CONN_TITLE = "EDIT_CONN_TITLE";
	public static final String NEW_PUBLIC_FTP_LABEL = "NEW_PUBLIC_FTP_LABEL";
	public static final String ERROR_MISSING_SERVICE_NAME = "ERROR_MISSING_SERVICE_NAME";
	/**
	 * Like the others, this is only a key string; nothing here ties it to getIcon() or getImage(),
	 * so the caller picks the accessor.
	 */
	public static final String CLOUD_ICON = "CLOUD_ICON";
	public static final String NEW_RESTFUL_TITLE = "NEW_RESTFUL_TITLE";
	public static final String TENANT_LABEL = "TENANT_LABEL";
	public static final String NEW_PUBLIC_OSS_LABEL = "NEW_PUBLIC_OSS_LABEL";
	public static final String TEST_RESULT_SUCCESS = "TEST_RESULT_SUCCESS";
	public static final String NEW_PRIVATE_CONN_PORT = "NEW_PRIVATE_CONN_PORT";
	public static final String NEW_CONN_MISSING_NAME = "NEW_CONN_MISSING_NAME";
	public static final String ERROR_MISSING_USERNAME = "ERROR_MISSING_USERNAME";
	public static final String DOWNLOAD_OK = "DOWNLOAD_OK";
	public static final String NEW_CONN_MISSING_USERNAME = "NEW_CONN_MISSING_USERNAME";
	public static final String NEW_CONN_USERNAME = "NEW_CONN_USERNAME";
	public static final String LABEL_OSS_SERVICE_NAME = "LABEL_OSS_SERVICE_NAME";
	public static final String NEW_CONN_DUPLICATE_NAME = "NEW_CONN_DUPLICATE_NAME";
	public static final String NEW_PRIVATE_CONN_PATH = "NEW_PRIVATE_CONN_PATH";
	public static final String AUTHENTICATION_PANEL_TOP = "AUTHENTICATION_PANEL_TOP";
	public static final String ERROR_INVALID_OSS_CONFIG = "ERROR_INVALID_OSS_CONFIG";
	public static final String EDIT_CONN_OPEN_CONN = "EDIT_CONN_OPEN_CONN";
	public static final String NEW_PRIVATE_CONN_LABEL = "NEW_PRIVATE_CONN_LABEL";
	public static final String AUTHENTICATION_PANEL_USERNAME = "AUTHENTICATION_PANEL_USERNAME";
	public static final String WORKSPACE_LABEL = "WORKSPACE_LABEL";
	public static final String AUTHENTICATION_PANEL_PWD_ERROR = "AUTHENTICATION_PANEL_PWD_ERROR";
	public static final String NEW_CONN_NAME = "NEW_CONN_NAME"; 
	public static final String EDIT_LISTENER_TITLE = "EDIT_LISTENER_TITLE";
	public static final String NEW_PUBLIC_CONN_LABEL = "NEW_PUBLIC_CONN_LABEL";
	public static final String LABEL_OSS_PASSWORD = "LABEL_OSS_PASSWORD";
	public static final String AUTHENTICATION_PWD_TOOLTIP = "AUTHENTICATION_PWD_TOOLTIP";
	public static final String NEW_PUBLIC_FTP_USERNAME = "NEW_PUBLIC_FTP_USERNAME";
	public static final String NEW_PUBLIC_CONN_SERVICE = "NEW_PUBLIC_CONN_SERVICE";
	public static final String TEST_BUTTON_LABEL = "TEST_BUTTON_LABEL";
	public static final String NEW_CONN_MISSING_HOST = "NEW_CONN_MISSING_HOST";
	public static final String AUTHENTICATION_TITLE = "AUTHENTICATION_TITLE";
	public static final String TASK_CLOUD_CONNECT = "TASK_CLOUD_CONNECT";
	public static final String NEW_CONN_PASSWORD = "NEW_CONN_PASSWORD";
	public static final String NEW_CONN_MISSING_SERVICE_HOME = "NEW_CONN_MISSING_SERVICE_HOME";
	  
    /**
     * Fully qualified base name of the bundle, given to MessagesBase in the constructor.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.cloud.CloudBrowserResources";

    /**
     * Created eagerly when the class initializes and never replaced, so all callers share one
     * bundle holder.
     */
    private static final CloudBrowserResources INSTANCE = new CloudBrowserResources();
	  
    /**
     * Private so INSTANCE stays the only object; it hands MessagesBase the bundle name together
     * with this class's own class loader.
     */
    private CloudBrowserResources()
    {
   	  super( BUNDLE_NAME, CloudBrowserResources.class.getClassLoader() );
    }
    
    /**
     * Returns the bundle held by the shared instance, for callers that need the raw ResourceBundle
     * rather than single lookups.
     */
    public static ResourceBundle getBundle() 
    {
   	  return INSTANCE.getResourceBundle();
    }
    

	/**
	 * Looks up the text for key through the shared instance's getStringImpl().
	 */
	public static String getString(String key)
  	{
  		return INSTANCE.getStringImpl(key);
  	}
	
	/**
	 * Shorter alias that calls getString(key) and returns the same result.
	 */
	public static String get(String key)
	{
		return getString(key);
	}
    
    /**
     * Image counterpart of getString(), delegating to getImageImpl().
     */
    public static Image getImage(String key)
  	{
  		return INSTANCE.getImageImpl(key);
  	}
    
    /**
     * Passes key and the varargs array unchanged to formatImpl(), so callers can supply zero or
     * more values for the message.
     */
    public static String format(String key, Object... args)
    {
		return INSTANCE.formatImpl(key, args);	     	       	   
    }
	    
	    
    /**
     * Get the Icon for the given key.
     * @param key the key
     * @return The Icon for the given key.
     */   
    public static Icon getIcon(String key)
    {
        return INSTANCE.getIconImpl(key);
    }
    
    /**
     * Reads an Integer entry; the argument is a key like the others, passed straight to
     * getIntegerImpl().
     */
    public static Integer getInteger( String s )
    {
    	return INSTANCE.getIntegerImpl( s );
    }    
}
