package oracle.dbtools.raptor.utils;

/**
 * Told before a connection closes (and may veto it) and after it has closed.
 */
public interface ConnectionDisconnectListener
{
  void checkDisconnect(ConnectionDetails details) throws DisconnectVetoException;

  void connectionDisconnected(ConnectionDetails details);
}
