/*
 * Callbacks for connection changes, one per kind of event. NSConnectionsAdapter gives empty
 * versions of all five for listeners that need only some of them.
 */
package oracle.dbtools.raptor.onsd.connection;

import java.util.EventListener;

/**
 * Told of the changes to the NoSQL connections.
 */
public interface NSConnectionsListener extends EventListener
{
    void connectionOpened(NSConnectionEvent event);

    void connectionClosed(NSConnectionEvent event);

    void connectionAdded(NSConnectionEvent event);

    void connectionRemoved(NSConnectionEvent event);

    void connectionModified(NSConnectionEvent event);
}
