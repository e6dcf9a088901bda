/*
 * Arithmetic node over any number of numeric child objects in the default items list. initialize
 * readies every child and ANDs their connected and available flags, and then the base class builds
 * the combined value through the subclass's createObservable.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.DefaultProperty;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

@DefaultProperty("items")
public abstract class CollectionArithmeticDataObject extends ArithmeticDataObject {

    private final ObservableList<NumberDataObject> items = FXCollections.observableArrayList();

    public ObservableList<NumberDataObject> getItems() {
        return items;
    }

    private BooleanExpression available;

    private BooleanExpression connected;

    @Override
    public BooleanExpression getConnected() {
        return connected;
    }

    @Override
    public BooleanExpression getAvailable() {
        return available;
    }

    @Override
    public void initialize() {
        for (NumberDataObject item : items) {
            item.initialize();
            // Items a, b, c give available = (a and b) and c, and connected is built the same way.
            // With no items, both flags stay null.
            if (available == null) {
                available = item.getAvailable();
                connected = item.getConnected();
            } else {
                available = Bindings.and(available, item.getAvailable());
                connected = Bindings.and(connected, item.getConnected());
            }
        }
        // Runs after the loop, since createObservable reads the children's observables, and those
        // exist only once the children are initialized.
        super.initialize();
    }

    @Override
    public void registerListener(String parentContainerName, DXListenerList listenerList) {
        // Each child gets the same parent container name and derives its own id from it.
        for (NumberDataObject item : items) {
            item.registerListener(parentContainerName, listenerList);
        }
    }

    @Override
    public void unregisterListener(DXListenerList listenerList) {
        for (NumberDataObject item : items) {
            item.unregisterListener(listenerList);
        }
    }

}
