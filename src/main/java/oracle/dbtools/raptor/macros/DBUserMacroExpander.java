package oracle.dbtools.raptor.macros;

import java.util.Properties;

import oracle.ide.Context;

public class DBUserMacroExpander extends AbstractRaptorExpander
{
    /**
     * Returns "" without connection info, and null when no "user" property is set.
     */
    @Override
	public String expand(Context paramContext)
    {
        Properties connInfo = getConnectionInfo(paramContext);
        if (connInfo == null) {
            return "";
        }
        return connInfo.getProperty("user");
    }

}
