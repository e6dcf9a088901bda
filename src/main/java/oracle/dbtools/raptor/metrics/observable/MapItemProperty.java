/*
 * JavaFX map property from DXKey to DXRow exposed as DXMap; registration, connection, availability
 * and updating state are delegated to a TableItemChangeMapAdapter that is given this property.
 */
package oracle.dbtools.raptor.metrics.observable;

import java.net.URI;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleMapProperty;
import javafx.collections.FXCollections;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

class MapItemProperty
   extends SimpleMapProperty<DXKey, DXRow>
   implements DXMap
{
   private final TableItemChangeMapAdapter adapter;


   MapItemProperty()
   {
      // Backed by an observable hash map, so lookups use DXKey's equals and hashCode and iteration
      // order is undefined.
      super(FXCollections.<DXKey, DXRow>observableHashMap());
      adapter = new TableItemChangeMapAdapter(this);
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


   @Override public BooleanExpression getUpdating()
   {
      return adapter.getUpdating();
   }
}
