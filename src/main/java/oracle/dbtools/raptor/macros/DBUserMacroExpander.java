/*
 * Expands a macro to the user property of the context's connection info, or to empty text when
 * there is no connection info.
 */
package oracle.dbtools.raptor.macros;

import java.util.Properties;

import oracle.ide.Context;

public class DBUserMacroExpander extends AbstractRaptorExpander
{
    @Override
	public String expand(Context context)
    {
        Properties connInfo = getConnectionInfo(context);
        if (connInfo == null) {
            return "";
        }
        return connInfo.getProperty("user");
    }

}
