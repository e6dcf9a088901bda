package oracle.dbtools.raptor.connections;

/**
 * Hears about saved connections being added, removed, renamed or changed, and about connections
 * being opened and closed. Connections delivers the events on the event dispatch thread.
 */
public interface ConnectionListener
{
  void connectionAdded(ConnectionEvent event);

  void connectionRemoved(ConnectionEvent event);

  void connectionRenamed(ConnectionEvent event);

  void connectionModified(ConnectionEvent event);

  void connectionOpened(ConnectionEvent event);

  void connectionClosed(ConnectionEvent event);
}
