/*
 * Holds a named connection's version, type, catalog and schema, all fixed at construction. The
 * connection itself is looked up again by name on each getConnection call, and the cached one is
 * replaced when the lookup returns one.
 */
package oracle.dbtools.raptor.navigator;

import java.sql.Connection;
import java.util.Collections;
import java.util.Map;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.javatools.db.DBException;

public final class ConnectionInfo {
    private final String m_cName;
    /**
     * Not final, because getConnection overwrites it whenever a lookup by name returns a non-null
     * connection.
     */
    private Connection m_conn;
    private final Version m_version;
    private final String m_type;
    private final String m_catalog;
    private final String m_schema;
    
    public ConnectionInfo(String cName, Connection conn, Version version, String type, String catalog, String schema) {
		this.m_cName = cName;
		this.m_conn = conn;
		this.m_version = version;
		this.m_type = type;
		this.m_catalog = catalog;
		this.m_schema = schema;
    }

    public String getConnectionName() {
        return m_cName;
    }
    /**
     * 
     * @return the connection as currently known to Connections, else the cached one
     */
    public Connection getConnection() {
    	try {
			Connection fetchConn = Connections.getInstance().getConnection(m_cName, false);
			if (fetchConn!=null) {
				this.m_conn = fetchConn;
			}
		} catch (DBException e) {
			// After a lookup failure the error is reported and the previously cached connection,
			// possibly null, is returned.
			ExceptionHandler.handleException(e);
		}
        return m_conn;
    }

    public Version getVersion() {
        return m_version;
    }

    public String getConnectionType() {
        return m_type;
    }

    public String getCatalog() {
        return m_catalog;
    }

    public String getSchema() {
        return m_schema;
    }
    
    /**
     * Returns null, not an empty array, so callers must check for null.
     */
    public String [] getSupportedTypesForConnection() {
        return null;
    }
    
    public Map<String,Object> getInitialContext() {
        // The map is immutable and empty, so callers cannot add entries to it.
        return Collections.<String,Object> emptyMap();      
    }
}
