/*
 * Implements IConnections by passing every call straight to the Connections singleton, so code
 * written against the interface can obtain, clone, lock and unlock named connections.
 */
package oracle.dbtools.raptor.utils;

import java.sql.Connection;

public class ConnectionsAdapter implements IConnections {
	private static final Class<?> clazz = ConnectionsAdapter.class;

	public Connection getConnection(String connectionName) throws Exception {
		return Connections.getInstance().getConnection(connectionName);
	}
	public Connection cloneConnection(String name) throws Exception {
		return Connections.getInstance().cloneConnection(name);
	}
	public boolean lock(Connection conn) {
		return Connections.getInstance().lock(conn);
	}
	public void unlock(Connection conn) {
		Connections.getInstance().unlock(conn);
	}
}
