package oracle.dbtools.raptor.cloud.connection;

import java.util.EventListener;

/**
 * Told of the changes to the cloud connections of one kind.
 */
public interface CConnectionsListener extends EventListener {

    void connectionAdded(CConnectionEvent event);

    void connectionRemoved(CConnectionEvent event);

    void connectionModified(CConnectionEvent event);

    void connectionOpened(CConnectionEvent event);

    void connectionClosed(CConnectionEvent event);
}
