/*
 * JavaFX long property, initially 0, exposed as a DXInteger; registration and the connected and
 * available states are delegated to a NumberItemChangeAdapter that is given this property.
 */
package oracle.dbtools.raptor.metrics.observable;

import java.net.URI;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleLongProperty;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

class IntegerItemProperty
   extends SimpleLongProperty
   implements DXInteger
{
   private final NumberItemChangeAdapter adapter;


   IntegerItemProperty()
   {
      super();
      // Constructed after super has run, so the adapter is handed an initialized property; every
      // DXObservable method below forwards to it.
      adapter = new NumberItemChangeAdapter(this);
   }


   @Override public void registerListener(URI id, DXListenerList list)
   {
      adapter.registerListener(id, list);
   }


   @Override public void unregisterListener(DXListenerList list)
   {
      adapter.unregisterListener(list);
   }


   @Override public BooleanExpression getConnected()
   {
      return adapter.getConnected();
   }


   @Override public BooleanExpression getAvailable()
   {
      return adapter.getAvailable();
   }
}
