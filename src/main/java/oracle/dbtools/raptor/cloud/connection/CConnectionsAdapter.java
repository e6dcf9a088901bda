package oracle.dbtools.raptor.cloud.connection;

/**
 * A listener that ignores every change; subclasses override the ones they need.
 */
public abstract class CConnectionsAdapter implements CConnectionsListener {

    @Override
    public void connectionAdded(CConnectionEvent event) {
    }

    @Override
    public void connectionRemoved(CConnectionEvent event) {
    }

    @Override
    public void connectionModified(CConnectionEvent event) {
    }

    @Override
    public void connectionOpened(CConnectionEvent event) {
    }

    @Override
    public void connectionClosed(CConnectionEvent event) {
    }
}
