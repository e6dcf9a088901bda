/*
 * Base of boolean data objects that compare one number data object with a fixed threshold;
 * subclasses supply only the comparison binding. Connection state, availability, initialization
 * and listener registration all go straight to the wrapped item, which must be set before any of
 * these calls. initialize must run before getObservable is read, because the binding is created
 * there.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.DefaultProperty;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableNumberValue;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

/**
 * Compares a number item with a threshold, e.g.
 * {@code <GreaterThan threshold="80"><BoundReal item="/cpu/BUSY"/></GreaterThan>}.
 */
@DefaultProperty("item")
public abstract class RelationalOperatorDataObject extends BooleanExpressionDataObject {

    /**
     * The default property, so a nested element in markup sets the compared item.
     */
    private final ObjectProperty<NumberDataObject> itemProperty = new SimpleObjectProperty<>(this, "item");
    private final DoubleProperty thresholdProperty = new SimpleDoubleProperty(this, "threshold");
    /**
     * Null until initialize runs; each call to initialize replaces it with a new binding.
     */
    private ObservableBooleanValue observable;

    public NumberDataObject getItem() {
        return itemProperty.get();
    }

    public void setItem(NumberDataObject item) {
        itemProperty.set(item);
    }

    public ObjectProperty<NumberDataObject> itemProperty() {
        return itemProperty;
    }

    public double getThreshold() {
        return thresholdProperty.get();
    }

    public void setThreshold(double threshold) {
        thresholdProperty.set(threshold);
    }

    public DoubleProperty thresholdProperty() {
        return thresholdProperty;
    }

    /**
     * The comparison of the value with the threshold.
     */
    protected abstract BooleanBinding createBinding(ObservableNumberValue value, double threshold);

    @Override
    public ObservableBooleanValue getObservable() {
        return observable;
    }

    @Override
    public BooleanExpression getConnected() {
        // Returns the item's own expression, so the comparison is connected and available exactly
        // when its item is.
        return getItem().getConnected();
    }

    @Override
    public BooleanExpression getAvailable() {
        return getItem().getAvailable();
    }

    /**
     * The threshold is read now, so later changes of it do not change the comparison.
     */
    @Override
    public void initialize() {
        // The item is initialized first because its observable, which the binding is built from,
        // exists only after its own initialize.
        getItem().initialize();
        observable = createBinding(getItem().getObservable(), getThreshold());
    }

    @Override
    public void registerListener(String parentContainerName, DXListenerList listenerList) {
        // The comparison holds no engine listener of its own; registering and unregistering are
        // passed to the item.
        getItem().registerListener(parentContainerName, listenerList);
    }

    @Override
    public void unregisterListener(DXListenerList listenerList) {
        getItem().unregisterListener(listenerList);
    }
}
