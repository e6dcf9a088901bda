/*
 * Keeps one registry of NoSql connections per connection type, created on demand by the static
 * getInstance methods, with OnsdConnectionType as the default type. Connection definitions are
 * listed and stored through one static PersistenceManager that every registry shares, while each
 * registry caches, by name, the live NSConnection objects it has opened. Adding, modifying and
 * removing a definition are announced to listeners later on the Swing event thread; opening and
 * closing a connection are announced at once on the calling thread. Modify and remove close and
 * drop any cached entry first, so the next getConnection builds a fresh entry from the stored
 * definition.
 */
package oracle.dbtools.raptor.onsd.connection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.naming.NameAlreadyBoundException;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.utils.persistence.PersistenceManager;

public class NSConnections
{
    private static class ConnectionEntry
    {
        private NSConnectionType m_type;
        private NSConnectionInfo m_info;
        private NSConnection m_conn;
        ConnectionEntry(NSConnectionType type, NSConnectionInfo info)
        {
            m_type = type;
            m_info = info;
        }
        
        String getName()
        {
            return m_info.getName();
        }
        
        NSConnectionInfo getInfo()
        {
            return m_info;
        }
        
        /**
         * Opens at most once per entry: creation happens under the entry's lock only when nothing
         * is open and create is true, so create=false returns the current connection, or null if
         * none has been opened.
         */
        NSConnection getConnection(boolean create) throws NSConnectionException
        {
            synchronized(this) {
                if ( m_conn == null && create ) {
                    m_conn = new ConnectionCreator(m_type).createConnection(m_info);
                }
            }
            return m_conn;
        }
        
        /**
         * Closes and forgets any open connection so that a later getConnection(name, true) opens a
         * new one.
         */
        boolean close()
        {
            if ( m_conn != null ) {
                m_conn.close();
                m_conn = null;
                return true;
            } else {
                return true;
            }

        }
    }
    
    /**
     * One registry per type; it is read and written only inside the synchronized getInstance
     * methods.
     */
    private static Map<NSConnectionType, NSConnections> s_connTypes = new HashMap<NSConnectionType, NSConnections>();
    /**
     * Static, so registries of every type list and store definitions through this one manager
     * under the NoSQL type tag.
     */
    private static PersistenceManager<NSConnectionInfo> sPersistenceManager = 
            new PersistenceManager<NSConnectionInfo>(NSConnectionInfoFactory.TYPE, NSConnectionInfo.class);

    public static synchronized NSConnections getInstance()
    {
        return getInstance(OnsdConnectionType.getInstance());
    }
    
    public static synchronized NSConnections getInstance(NSConnectionType type)
    {
        // Creates the registry for a type on first request; later calls with an equal key return
        // that same instance.
        NSConnections ret = s_connTypes.get(type);
        if ( ret == null ) {
            ret = new NSConnections(type);
            s_connTypes.put(type, ret);
        }
        return ret;
    }
    
    /**
     * Entries for names looked up through getConnection; an entry is dropped when its connection
     * is closed, modified or removed.
     */
    private Map<String, ConnectionEntry> m_conns = new HashMap<String, ConnectionEntry>();
    /**
     * Copy-on-write, so a listener added or removed during delivery does not disturb an iteration
     * already in progress.
     */
    private List<NSConnectionsListener> m_listeners = new CopyOnWriteArrayList<NSConnectionsListener>();
    private NSConnectionType m_type;
    
    private NSConnections(NSConnectionType type)
    {
        m_type = type;
    }
    
    public String[] listConnections()
    {
        return sPersistenceManager.listNames();
    }
    
    public NSConnectionInfo getConnectionInfo(String name)
    {
        return sPersistenceManager.getObject(name);
    }

    public void addConnection(String name, NSConnectionInfo si) throws NSConnectionException
    {
        try {
            // The added event fires only when the manager reports the object as added; a name
            // already in use surfaces as an NSConnectionException wrapping an
            // IllegalArgumentException.
            if ( sPersistenceManager.addObject(name, si) ) {
                fireConnectionsEvent(new NSConnectionEvent(2, name), true);
            }
        } catch ( NameAlreadyBoundException e ) {
            throw new NSConnectionException(new IllegalArgumentException("Duplicate name: " + name));
        }
    }

    public void modifyConnection(String name, NSConnectionInfo si) throws NSConnectionException
    {
        // A cached entry still holds the old info, so it is closed and removed before the update;
        // the closed event fires immediately, ahead of the queued modified event.
        ConnectionEntry conn = m_conns.get(name);
        if ( conn != null ) {
            // Close the connection if it's open
            closeConnection(conn);
            // Remove the connection
            m_conns.remove(name);
        }
        if ( sPersistenceManager.updateObject(name, si) ) {
            fireConnectionsEvent(new NSConnectionEvent(4, name), true);
        }
    }

    public void removeConnection(String name)
    {
        // Make sure the connection is closed
        ConnectionEntry conn = m_conns.get(name);
        if ( conn != null ) {
            // Close the connection if it's open
            closeConnection(conn);
            // Remove the connection
            m_conns.remove(name);
        }
        // The removed event fires only when the manager reports a removal; a closed event may
        // already have gone out for an open entry.
        if ( sPersistenceManager.removeObject(name) ) {
            fireConnectionsEvent(new NSConnectionEvent(3, name), true);
        }
    }

    private boolean closeConnection(ConnectionEntry conn)
    {
        boolean closed = false;
        // Delivered synchronously, so listeners see the close before this call returns and before
        // any queued added, modified or removed event.
        if ( conn.close() ) {
            // Let all listeners know...
            fireConnectionsEvent(new NSConnectionEvent(1, conn.getName()), false);
            closed = true;
        }
        return closed;
    }

    /**
     * Example: for a stored but unopened name, create=false returns null and fires nothing, yet
     * the entry is now cached; create=true opens it and fires opened once, and a repeat call
     * returns the same connection without firing again. An unknown name returns null and caches
     * nothing.
     */
    public NSConnection getConnection(String name, boolean create) throws NSConnectionException
    {
        NSConnection ret = null;
        ConnectionEntry conn = m_conns.get(name);
        if ( conn == null ) {
            NSConnectionInfo info = getConnectionInfo(name);
            if ( info != null ) {
                conn = new ConnectionEntry(m_type, info);
                // Add to the known connections
                m_conns.put(name, conn);
            }
        }
        if ( conn != null ) {
            // Comparing the connection field before and after the call limits the opened event to
            // the call that actually created the connection.
            boolean alreadyOpen = conn.m_conn != null;
            // This creates the connection if requested
            ret = conn.getConnection(create);
            // Check if the connection exists now
            boolean newConnection = conn.m_conn != null;
            if ( !alreadyOpen && newConnection) {
                // Let all listeners know...
                fireConnectionsEvent(new NSConnectionEvent(0, conn.getName()), false);
            }
        }
        return ret;
    }
    
    public boolean closeConnection(String name)
    {
        boolean closed = false;
        ConnectionEntry conn = m_conns.get(name);
        // Returns false when the name has no cached entry, meaning nothing was opened under it
        // through this registry.
        if ( conn != null ) {
            closed = closeConnection(conn);
            // Remove from list of connection
            m_conns.remove(name);
        }
        return closed;
    }
    
    public void addListener(NSConnectionsListener lis)
    {
        m_listeners.add(lis);
    }
    
    public void removeListener(NSConnectionsListener lis)
    {
        m_listeners.remove(lis);
    }    

    private void fireConnectionsEvent(final NSConnectionEvent event, boolean async)
    {
        // Taken now, before any hand-off to the event thread; a CopyOnWriteArrayList iterator sees
        // the list as it was at this moment, so listeners added before a queued run starts are not
        // called for this event.
        final Iterator<NSConnectionsListener> iter = m_listeners.iterator();
        Runnable runnable = new Runnable() 
        {
            @Override
            public void run()
            {
                // Ids map to callbacks: 0 opened, 1 closed, 2 added, 3 removed, 4 modified; any
                // other id notifies no one.
                switch ( event.getID() ) {
                    case 0:
                        while ( iter.hasNext() ) {
                            iter.next().connectionOpened(event);
                        }
                        break;
                    case 1:
                        while ( iter.hasNext() ) {
                            iter.next().connectionClosed(event);
                        }
                        break;
                    case 2:
                        while ( iter.hasNext() ) {
                            iter.next().connectionAdded(event);
                        }
                        break;
                    case 3:
                        while ( iter.hasNext() ) {
                            iter.next().connectionRemoved(event);
                        }
                        break;
                    case 4:
                        while ( iter.hasNext() ) {
                            iter.next().connectionModified(event);
                        }
                        break;
                }
            }
        };
        // async queues delivery on the Swing event thread with invokeLater; otherwise every
        // listener runs on the caller's thread before this method returns.
        if ( async ) {
            SwingUtilities.invokeLater(runnable);
        } else {
            runnable.run();
        }
    }
}
