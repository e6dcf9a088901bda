/*
 * Boolean expression whose value is whether a wrapped data object currently has its value
 * available. The wrapper itself always reports connected and available as true, and initialize and
 * listener registration pass straight through to the item.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.DefaultProperty;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableBooleanValue;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

@DefaultProperty("item")
public class Available extends BooleanExpressionDataObject {

    /**
     * One constant true shared by getConnected and getAvailable, so wrapping an item never marks
     * this object itself as disconnected or unavailable.
     */
    private final BooleanExpression trueProperty = new SimpleBooleanProperty(this, "true", true);

    private final ObjectProperty<DataObject> itemProperty = new SimpleObjectProperty<>(this, "item");
    public DataObject getItem() {
        return itemProperty.get();
    }
    public void setItem(DataObject item) {
        itemProperty.set(item);
    }
    public ObjectProperty<DataObject> itemProperty() {
        return itemProperty;
    }

    @Override
    public BooleanExpression getConnected() {
        return trueProperty;
    }

    @Override
    public BooleanExpression getAvailable() {
        return trueProperty;
    }

    @Override
    public void initialize() {
        // An item must be set before initialize, or a NullPointerException is thrown here.
        getItem().initialize();
    }

    @Override
    public void registerListener(String parentContainerName, DXListenerList listenerList) {
        getItem().registerListener(parentContainerName, listenerList);
    }

    @Override
    public void unregisterListener(DXListenerList listenerList) {
        getItem().unregisterListener(listenerList);
    }

    @Override
    public ObservableBooleanValue getObservable() {
        // Call only after initialize: the Bound item types create the value that getAvailable
        // reads inside their initialize.
        return getItem().getAvailable();
    }
}
