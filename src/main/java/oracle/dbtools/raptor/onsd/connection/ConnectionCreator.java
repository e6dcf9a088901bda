/*
 * Checks that a connection has hosts and a store name, then opens the store and wraps it in an
 * NSConnection. Hosts are split on commas with the whitespace around them dropped, so "a:5000 ,
 * b:5000" gives two helper hosts. Runtime failures from the store factory are rethrown as
 * NSConnectionException, so callers handle one checked type.
 */
package oracle.dbtools.raptor.onsd.connection;

import oracle.kv.KVStore;
import oracle.kv.KVStoreConfig;
import oracle.kv.KVStoreFactory;

/**
 * Opens the store a connection describes: its store name and its helper hosts (host:port, comma
 * separated).
 */
public class ConnectionCreator
{
    private final NSConnectionType m_type;

    public ConnectionCreator(NSConnectionType type)
    {
        m_type = type;
    }

    public NSConnection createConnection(NSConnectionInfo info) throws NSConnectionException
    {
        String hosts = info.getHosts();
        if (hosts == null || hosts.trim().isEmpty())
        {
            throw new NSConnectionException("No hosts given for " + m_type + " connection " + info.getName());
        }
        if (info.getStoreName() == null || info.getStoreName().trim().isEmpty())
        {
            throw new NSConnectionException("No store name given for " + m_type + " connection " + info.getName());
        }
        // The list is trimmed first, so leading or trailing spaces do not produce empty or padded
        // host entries.
        String[] helperHosts = hosts.trim().split("\\s*,\\s*");
        try
        {
            KVStore store = KVStoreFactory.getStore(new KVStoreConfig(info.getStoreName().trim(), helperHosts));
            return new NSConnection(info, store);
        }
        catch (RuntimeException e)
        {
            throw new NSConnectionException(e);
        }
    }
}
