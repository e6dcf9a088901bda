package oracle.dbtools.raptor.onsd.connection;

/**
 * A listener that ignores every change; subclasses override the ones they need.
 */
public abstract class NSConnectionsAdapter implements NSConnectionsListener
{
    @Override
    public void connectionOpened(NSConnectionEvent event)
    {
    }

    @Override
    public void connectionClosed(NSConnectionEvent event)
    {
    }

    @Override
    public void connectionAdded(NSConnectionEvent event)
    {
    }

    @Override
    public void connectionRemoved(NSConnectionEvent event)
    {
    }

    @Override
    public void connectionModified(NSConnectionEvent event)
    {
    }
}
