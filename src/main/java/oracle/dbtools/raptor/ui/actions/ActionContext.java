package oracle.dbtools.raptor.ui.actions;

import java.awt.Component;
import java.sql.Connection;
import java.util.Properties;

/**
 * What doAction and script processing receive: the parent component for messages, plus the
 * connection they run against.
 */
public interface ActionContext
{
    public Component getParent();

    public Connection getConnection();

    public String getConnectionName();

    public Properties getConnectionProperties();

    public String getActionTitle();

    /**
     * @param key a key used to identify the request
     * @return the parameter value or null
     */
    public String getParameter(String key);
}
