/*
 * Structured data object holding DXRow values keyed by DXKey in a DXMap that initialize creates.
 * Connected, available and updating flags, the map itself and listener registration all delegate
 * to that observable.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.value.ObservableMapValue;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.observable.DXKey;
import oracle.dbtools.raptor.metrics.observable.DXMap;
import oracle.dbtools.raptor.metrics.observable.DXObservables;
import oracle.dbtools.raptor.metrics.observable.DXRow;

public class BoundMap extends StructuredBoundDataObject implements MapDataObject {

    /**
     * Null until initialize, so the getters, including getUpdating, throw NullPointerException if
     * called earlier.
     */
    private DXMap value;

    @Override
    public BooleanExpression getConnected() {
        return value.getConnected();
    }

    @Override
    public BooleanExpression getAvailable() {
        return value.getAvailable();
    }

    @Override
    public BooleanExpression getUpdating() {
        return value.getUpdating();
    }

    @Override
    public ObservableMapValue<DXKey, DXRow> getObservable() {
        return value;
    }

    @Override
    public void initialize() {
        // Creates the map only once. A repeated call is logged as severe and keeps the existing
        // map, so anything bound to it stays attached.
        if (value == null) {
            value = DXObservables.newMap();
        } else {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "initialize already called");
        }
    }

    @Override
    public void registerListener(String parentContainerName, DXListenerList listenerList) {
        // The item id is derived from the parent container name by createItemId before the map is
        // registered.
        value.registerListener(createItemId(parentContainerName), listenerList);
    }

    @Override
    public void unregisterListener(DXListenerList listenerList) {
        value.unregisterListener(listenerList);
    }

}
