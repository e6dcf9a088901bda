/*
 * JavaFX object property holding a LocalDateTime, initially null, exposed as a DXDateTime;
 * registration and the connected and available states go through a DateTimeItemChangeAdapter that
 * is given this property.
 */
package oracle.dbtools.raptor.metrics.observable;

import java.net.URI;
import java.time.LocalDateTime;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleObjectProperty;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

class DateTimeItemProperty
   extends SimpleObjectProperty<LocalDateTime>
   implements DXDateTime
{
   private final DateTimeItemChangeAdapter adapter;


   DateTimeItemProperty()
   {
      super();
      // Built once per property and passed this, so all four DXObservable methods below forward to
      // the same adapter instance.
      adapter = new DateTimeItemChangeAdapter(this);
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
