/*
 * Boolean expression over any number of boolean child objects, held in the default items list.
 * Subclasses combine the children's values in createObservable. This class initializes every
 * child, ANDs their connected and available flags, and forwards listener registration to each
 * child.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.DefaultProperty;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.value.ObservableBooleanValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

@DefaultProperty("items")
public abstract class BooleanCollectionExpressionDataObject extends BooleanExpressionDataObject {

    private final ObservableList<BooleanDataObject> items = FXCollections.observableArrayList();

    public ObservableList<BooleanDataObject> getItems() {
        return items;
    }

    /**
     * Null until initialize. After that it holds whatever the subclass built from the items.
     */
    private ObservableBooleanValue observable;

    private BooleanExpression connected;

    @Override
    public BooleanExpression getConnected() {
        return connected;
    }

    private BooleanExpression available;

    @Override
    public BooleanExpression getAvailable() {
        return available;
    }

    @Override
    public void initialize() {
        for (BooleanDataObject item : items) {
            item.initialize();
            // The first item seeds the chain and each later one is ANDed on, so items a, b, c give
            // (a and b) and c. With no items, connected and available stay null.
            if (available == null) {
                available = item.getAvailable();
                connected = item.getConnected();
            } else {
                available = Bindings.and(available, item.getAvailable());
                connected = Bindings.and(connected, item.getConnected());
            }
        }
        // Built after the loop, so every child is initialized before the subclass reads their
        // observables.
        observable = createObservable(items);
    }

    @Override
    public void registerListener(String parentContainerName, DXListenerList listenerList) {
        for (BooleanDataObject item : items) {
            item.registerListener(parentContainerName, listenerList);
        }
    }

    @Override
    public void unregisterListener(DXListenerList listenerList) {
        for (BooleanDataObject item : items) {
            item.unregisterListener(listenerList);
        }
    }

    @Override
    public ObservableBooleanValue getObservable() {
        return observable;
    }

    protected abstract ObservableBooleanValue createObservable(ObservableList<BooleanDataObject> items);

}
