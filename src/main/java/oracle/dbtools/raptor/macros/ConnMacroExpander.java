/*
 * Expands a macro to the custom JDBC URL of the context's connection, with the thin-driver prefix
 * removed.
 */
package oracle.dbtools.raptor.macros;

import java.util.Properties;

import oracle.ide.Context;

public class ConnMacroExpander extends AbstractRaptorExpander
{
    @Override
	public String expand(Context context)
    {
        Properties connInfo = getConnectionInfo(context);
        String customurl = "";
        if (connInfo != null) 
        {
        	customurl = connInfo.getProperty("customUrl");
            String shortUrl = "jdbc:oracle:thin:@";
		    if (customurl != null && customurl.contains(shortUrl))
		    {
		    	// Removes as many leading characters as the prefix has, so
		    	// "jdbc:oracle:thin:@host:1521/svc" becomes "host:1521/svc".
		    	customurl = customurl.substring(shortUrl.length(),customurl.length()).trim();
		    }            
        }
        return customurl;
    }
}
