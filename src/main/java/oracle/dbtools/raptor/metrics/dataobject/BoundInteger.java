/*
 * Leaf integer data object backed by a DXInteger, which is exposed as an ObservableLongValue.
 * initialize creates it, and connected, available, the value and listener registration all
 * delegate to it.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.value.ObservableLongValue;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;
import oracle.dbtools.raptor.metrics.observable.DXInteger;
import oracle.dbtools.raptor.metrics.observable.DXObservables;

public class BoundInteger extends AtomicBoundDataObject implements IntegerDataObject {

    /**
     * Null until initialize, so the getters and listener methods throw NullPointerException if
     * called earlier.
     */
    private DXInteger value;

    @Override
    public BooleanExpression getConnected() {
        return value.getConnected();
    }

    @Override
    public BooleanExpression getAvailable() {
        return value.getAvailable();
    }

    @Override
    public ObservableLongValue getObservable() {
        return value;
    }

    @Override
    public void initialize() {
        // Creates the observable only once. A repeated call is logged as severe and keeps the
        // existing value intact.
        if (value == null) {
            value = DXObservables.newLong();
        } else {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "initialize already called");
        }
    }

    @Override
    public void registerListener(String parentContainerName, DXListenerList listenerList) {
        // The item id is derived from the parent container name by createItemId before the value
        // is registered.
        value.registerListener(createItemId(parentContainerName), listenerList);
    }

    @Override
    public void unregisterListener(DXListenerList listenerList) {
        value.unregisterListener(listenerList);
    }

}
