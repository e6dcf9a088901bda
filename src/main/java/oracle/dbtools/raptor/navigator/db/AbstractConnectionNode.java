package oracle.dbtools.raptor.navigator.db;

import java.sql.Connection;

/**
 * Abstract superclass for DB connection nodes that
 * support objects that depend on working database
 * connections.
 * <p>
 * Both initial connection properties and connected properties
 * are supported.
 */
public abstract class AbstractConnectionNode extends BaseConnectionNode<Connection> {

	/**
	 * Constructs a node.
	 */
	protected AbstractConnectionNode() {
	}


	/*
	 * Connected means a connection has been set on this node.
	 */
	protected boolean isConnected() {
		// True exactly when a connection has been set. Subclasses can override with a stricter
		// test.
		return isConnectionSet();
	}

}
