/*
 * JavaFX double property, initially 0, exposed as a DXReal. The derivative order n goes to a
 * DerivativeChangeAdapter that is given this property, and registration and connection state are
 * forwarded to that adapter.
 */
package oracle.dbtools.raptor.metrics.observable;

import java.net.URI;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleDoubleProperty;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

class DerivativeProperty
   extends SimpleDoubleProperty
   implements DXReal
{
   private final DerivativeChangeAdapter adapter;


   DerivativeProperty(int n)
   {
      super();
      // n is only passed on here; DXObservables.newDerivative() with no argument supplies 1.
      adapter = new DerivativeChangeAdapter(this, n);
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
