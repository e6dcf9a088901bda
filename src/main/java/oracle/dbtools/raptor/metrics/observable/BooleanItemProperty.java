/*
 * JavaFX boolean property, initially false, exposed as a DXBoolean; listener registration and the
 * connected and available states are delegated to a BooleanItemChangeAdapter that is given this
 * property.
 */
package oracle.dbtools.raptor.metrics.observable;

import java.net.URI;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleBooleanProperty;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

class BooleanItemProperty
   extends SimpleBooleanProperty
   implements DXBoolean
{
   private final BooleanItemChangeAdapter adapter;


   BooleanItemProperty()
   {
      super(false);
      // Created after super has run, so the adapter receives an initialized property; every
      // DXObservable method below forwards to it.
      adapter = new BooleanItemChangeAdapter(this);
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
