package oracle.dbtools.raptor.metrics.listener;

/**
 * The base listener interface implemented by the Data eXchange client.
 */
public interface DXListener
{
   /**
    * Called after a successful bind of the listener to a pattern for zero or more item 
    * instances.
    * 
    * @param e bind event
    */
   void onBind(DXBindEvent e);


   /**
    * Called when an error occurs attempting to bind a listener to an item.
    *
    * @param e error event
    */
   void onBindError(DXError e);


   /**
    * Called when the listener is unbound from a pattern for zero or more item instances.
    * <p>
    * Typically this is due to an explicit unbind operation releasing all subscriptions
    * for specified listener, but can occur when a heartbeat is lost and the DB has
    * removed all listeners as a precaution.
    *
    * @param e bind event
    */
   void onUnbind(DXBindEvent e);
}
