/*
 * Gives each connection listener callback it implements an empty body, so a subclass overrides
 * only the events it cares about. Because the class is abstract, it is used only through such a
 * subclass.
 */
package oracle.dbtools.raptor.connections;

public abstract class  ConnectionAdapter
       implements ConnectionListener 
{

  public ConnectionAdapter() {
  }

  public void connectionRemoved(ConnectionEvent connectionevent) {
  }

  public void connectionModified(ConnectionEvent connectionevent) {
  }

  public void connectionRenamed(ConnectionEvent connectionevent) {
  }

  public void connectionOpened(ConnectionEvent connectionevent) {
  }

  public void connectionClosed(ConnectionEvent connectionevent) {
  }

  public void connectionAdded(ConnectionEvent connectionevent) {
  }

}
