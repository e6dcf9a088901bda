package oracle.dbtools.raptor.onsd.connection;

import oracle.kv.KVStore;

/**
 * An open connection to a NoSQL store.
 */
public class NSConnection
{
    private final NSConnectionInfo m_info;
    private KVStore m_store;

    NSConnection(NSConnectionInfo info, KVStore store)
    {
        m_info = info;
        m_store = store;
    }

    public String getName()
    {
        return m_info.getName();
    }

    public NSConnectionInfo getConnectionInfo()
    {
        return m_info;
    }

    /**
     * The store handle; null once the connection is closed.
     */
    public synchronized KVStore getStore()
    {
        return m_store;
    }

    public synchronized void close()
    {
        if (m_store != null)
        {
            m_store.close();
            m_store = null;
        }
    }
}
