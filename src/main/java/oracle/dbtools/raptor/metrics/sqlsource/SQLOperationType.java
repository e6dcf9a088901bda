/*
 * invoke takes the source's connection and waits for its lock. It picks the query whose version
 * range fits the connected database and executes it with the request's parameters as binds.
 * Failures surface as DXException. The nested finally blocks unlock first and then release the
 * connection.
 */
package oracle.dbtools.raptor.metrics.sqlsource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.raptor.metrics.engine.DXException;
import oracle.dbtools.raptor.metrics.engine.OperationType;
import oracle.dbtools.raptor.metrics.engine.SourceInstance;
import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.dbtools.raptor.query.Query;

/**
 * The type of an operation that runs a statement on the source's connection, with the request's
 * parameters as binds.
 */
public class SQLOperationType extends OperationType {

    /**
     * Set through setObjectQueries before any invoke; invoke reads it without a null check.
     */
    private ObjectQueries queries;

    SQLOperationType(SQLSourceType container) {
        super(container);
    }

    void setObjectQueries(ObjectQueries queries) {
        this.queries = queries;
    }

    @Override
    protected void invoke(SourceInstance source, Map<String, String> parameters) {
        SQLSourceInstance sqlSource = (SQLSourceInstance) source;
        Connection connection = sqlSource.acquireJDBCConnection();
        // The source returns null while it is not connected.
        if (connection == null) {
            throw new DXException("SQLOperation connection not available");
        }
        try {
            // When the lock is not obtained, the inner try is never entered, so unlock is skipped,
            // but the outer finally still releases the connection.
            if (!SQLConnections.lock(connection)) {
                throw new DXException("SQLOperation connection busy");
            }
            try {
                // The connection's identifier drives version selection; a null result means no
                // query's range covers this database.
                Query query = queries.getQuery(DefaultConnectionIdentifier.createIdentifier(connection));
                if (query == null) {
                    throw new DXException("no query of operation '" + getPath() + "' for this database version");
                }
                DBUtil dbUtil = DBUtil.getInstance(connection);
                // With raising turned off, execute records a failure instead of throwing;
                // getLastException then yields it, and it is wrapped as the cause of the
                // DXException.
                dbUtil.setRaiseError(false);
                dbUtil.execute(query.getSql(), parameters);
                SQLException error = dbUtil.getLastException();
                if (error != null) {
                    throw new DXException("SQLOperation error", error);
                }
            } finally {
                // Unlocking happens inside the release block, so the lock is always freed before
                // the connection is handed back.
                SQLConnections.unlock(connection);
            }
        } finally {
            sqlSource.releaseJDBCConnection(connection);
        }
    }
}
