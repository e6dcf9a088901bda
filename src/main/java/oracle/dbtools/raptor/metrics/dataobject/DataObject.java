package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.value.ObservableValue;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

/**
 * A value of a metrics panel: bound to a metrics item, a constant, or an expression over other
 * data objects. It is initialized once, then its listeners are registered with the engine; its
 * observable follows the value.
 */
public interface DataObject {

    /**
     * The value; it exists once initialize has run.
     */
    ObservableValue<?> getObservable();

    /**
     * True while the engine connection of the value is usable.
     */
    BooleanExpression getConnected();

    /**
     * True once the value has been received.
     */
    BooleanExpression getAvailable();

    /**
     * Creates the value and those of the data objects it is made of.
     */
    void initialize();

    /**
     * Adds the listeners of the value to the list, for the items of the named connection.
     */
    void registerListener(String parentContainerName, DXListenerList listenerList);

    /**
     * Adds the listeners of the value to the list of listeners to remove.
     */
    void unregisterListener(DXListenerList listenerList);
}
