package oracle.dbtools.raptor.connections.impexp;

import java.util.Collection;
import java.util.Properties;

import javax.swing.Icon;

import oracle.jdeveloper.db.ConnectionException;

/**
 * A set of connections that can be listed by name and read as properties.
 */
public interface Source  {

	/**
     * Returns the preferred connection name in the profile, possibly {@code null}
     */
    public String getName();

    /**
     * Returns the label identifying this profile
     */
    public String getLabel();

    /**
     * Return an icon associated with this profile
     */
    public Icon getIcon();

    /**
     * Names of all connections in this source; reading may throw.
     */
    public Collection<String> listAllConnections() throws ConnectionException;

    /**
     * Properties of the named connection.
     */
    public Properties getConnectionProperties(String name) throws ConnectionException;
    
}
