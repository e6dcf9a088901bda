package oracle.dbtools.raptor.onsd.connection;

/**
 * A NoSQL connection was opened (0), closed (1), added (2), removed (3) or changed (4).
 */
public class NSConnectionEvent
{
    private final int m_id;
    private final String m_connectionName;

    public NSConnectionEvent(int id, String connectionName)
    {
        m_id = id;
        m_connectionName = connectionName;
    }

    public int getID()
    {
        return m_id;
    }

    public String getConnectionName()
    {
        return m_connectionName;
    }
}
