/*
 * Help topic identifiers for the cloud connection screens, kept as final string constants in a
 * class that declares no methods.
 */
package oracle.dbtools.raptor.cloud;

/**
 * This is a central gathering of Cloud-related constants.
 */
public final class CloudConstants 
{
	/**
	 * Each value is passed as given to the help lookup; change it only together with the matching
	 * help topic.
	 */
	public final static String ID_HELP_NEW_CONNECTION = "f1_cloudconnection_html";  
	public final static String ID_HELP_ADVANCED = "f1_advcloudconnection_html";
	public final static String ID_HELP_AUTHENTICATION = "f1_authcloudconnection_html";
	public final static String ID_HELP_ORDS_ADMIN = "f1_ordsadminconnection_html";
	public final static String ID_HELP_ORDS_REST = "f1_ordsrestconnection_html";
}
