package oracle.dbtools.raptor.metrics.sqlsource;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.metrics.engine.DXException;
import oracle.dbtools.raptor.metrics.engine.JobInstance;
import oracle.dbtools.raptor.metrics.engine.JobType;
import oracle.dbtools.raptor.metrics.engine.SourceInstance;
import oracle.dbtools.raptor.utils.Connections;
import oracle.jdeveloper.db.ConnectionException;

/**
 * A SQL source on a named database connection of the application. It opens a connection of its
 * own (a clone of the named one), so the jobs' queries do not wait for the user's work; its jobs
 * take turns on it.
 */
public class SQLSourceInstance extends SourceInstance {

    private volatile Connection connection;

    SQLSourceInstance(SQLSourceType type, String connectionName) {
        super(type, connectionName);
    }

    @Override
    protected JobInstance createJob(JobType jobType) {
        return new SQLJobInstance((SQLJobType) jobType, this);
    }

    @Override
    protected void connect() {
        try {
            Connection conn = Connections.getInstance().cloneConnection(getConnectionName());
            if (conn == null) {
                throw new DXException("unable to connect to " + getConnectionName());
            }
            connection = conn;
        } catch (ConnectionException e) {
            throw new DXException("unable to connect to " + getConnectionName(), e);
        }
    }

    @Override
    protected void disconnect() {
        Connection conn = connection;
        connection = null;
        if (conn != null) {
            try {
                conn.close();
            } catch (SQLException e) {
                Logger.getLogger(SQLSourceInstance.class.getName()).log(Level.WARNING, "closing the metrics connection of " + getConnectionName(), e);
            }
        }
    }

    /**
     * The source's connection, or null when it is not connected.
     */
    Connection acquireJDBCConnection() {
        return connection;
    }

    /**
     * The connection stays open until the source disconnects.
     */
    void releaseJDBCConnection(Connection connection) {
        if (connection != this.connection) {
            throw new IllegalArgumentException("not the connection of metrics source " + getId());
        }
    }
}
