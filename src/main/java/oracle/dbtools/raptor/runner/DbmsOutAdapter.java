package oracle.dbtools.raptor.runner;

import java.sql.Connection;

/**
 * Adapter that logs DBMS_OUTPUT text.
 */
public interface DbmsOutAdapter
{
    /**
     * Logs one DBMS_OUTPUT message produced on the given connection.
     */
    public abstract void log(String message, Connection connection);

    /**
     * Turns on DBMS_OUTPUT for the named connection.
     */
    public abstract void enableDbmsOutput(final String connName);
}
