/*
 * JavaFX list property of DXRow exposed as DXList; registration, connection, availability and
 * updating state are delegated to a TableItemChangeListAdapter that is given this property.
 */
package oracle.dbtools.raptor.metrics.observable;

import java.net.URI;

import javafx.beans.Observable;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

class ListItemProperty
   extends SimpleListProperty<DXRow>
   implements DXList
{
   private final TableItemChangeListAdapter adapter;


   ListItemProperty()
   {
      // The extractor makes the list fire update changes when any cell of a contained row changes.
      // For each name in the row it returns the Observable from row.get(name, Comparable.class),
      // relying on getNames giving the same size and order on both passes.
      super(FXCollections.observableArrayList((DXRow row) -> {
         Observable[] elems = new Observable[row.getNames().size()];
         int i = 0;
         for(String name : row.getNames())
            elems[i++] = row.get(name, Comparable.class);
         return elems;
      }));
      adapter = new TableItemChangeListAdapter(this);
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
