package oracle.dbtools.raptor.metrics.observable;

import java.net.URI;

import javafx.beans.Observable;
import javafx.beans.binding.BooleanExpression;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

/**
 * Extension of {@link javafx.beans.Observable} to provide extra functionality to
 * be treated as a FX property binding.
 */
public interface DXObservable
   extends Observable
{
   /**
    * Registers a listener of this property with a listener list
    * 
    * @param id    id of property
    * @param list  listener list
    */
   void registerListener(URI id, DXListenerList list);

   /**
    * Returns a boolean expression representing whether the DX connection for this property 
    * is in a connected state and fully usable.
    * <p>
    * Note that property may not be available ({@see #getAvailable()} while the 
    * connection is established and the property is initializing.
    * 
    * @return property connection state
    */
   BooleanExpression getConnected();


   /**
    * Unregisters all listeners from a listener list.
    * 
    * @param list listener list
    */
   void unregisterListener(DXListenerList list);


   /**
    * Returns a boolean expression representing whether the data for this property
    * is available. This is true after any data update and becomes false when
    * the connection state goes false.
    * 
    * @return property data availability state
    */
   BooleanExpression getAvailable();
}
