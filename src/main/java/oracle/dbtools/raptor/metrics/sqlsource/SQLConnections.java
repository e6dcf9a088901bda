package oracle.dbtools.raptor.metrics.sqlsource;

import java.sql.Connection;

import oracle.dbtools.db.LockManager;

/**
 * Serializes the use of the connections the SQL jobs share with the rest of the application: a
 * job holds the connection's lock while its query runs.
 */
final class SQLConnections {

    private SQLConnections() {
    }

    /**
     * Waits for the lock of the connection.
     *
     * @return true when the lock is held
     */
    static boolean lock(Connection connection) {
        return LockManager.lock(connection);
    }

    static void unlock(Connection connection) {
        LockManager.unlock(connection);
    }
}
