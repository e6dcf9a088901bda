/*
 * Base of boolean data objects that compare one text data object with a fixed constant string;
 * subclasses supply only the comparison binding. Everything else delegates to the wrapped item,
 * which must be set before use. getObservable returns null until initialize has run.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.DefaultProperty;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableBooleanValue;
import javafx.beans.value.ObservableStringValue;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

/**
 * Compares a text item with a constant, e.g.
 * {@code <StringEqTo constant="OPEN"><BoundString item="/instance/STATUS"/></StringEqTo>}.
 */
@DefaultProperty("item")
public abstract class StringOperatorDataObject extends BooleanExpressionDataObject {

    /**
     * The default property, so a nested element in markup sets the compared text item.
     */
    private final ObjectProperty<StringDataObject> itemProperty = new SimpleObjectProperty<>(this, "item");
    private final StringProperty constantProperty = new SimpleStringProperty(this, "constant");
    /**
     * Set by initialize; reading it earlier gives null.
     */
    private ObservableBooleanValue observable;

    public StringDataObject getItem() {
        return itemProperty.get();
    }

    public void setItem(StringDataObject item) {
        itemProperty.set(item);
    }

    public ObjectProperty<StringDataObject> itemProperty() {
        return itemProperty;
    }

    public String getConstant() {
        return constantProperty.get();
    }

    public void setConstant(String constant) {
        constantProperty.set(constant);
    }

    public StringProperty constantProperty() {
        return constantProperty;
    }

    /**
     * The comparison of the value with the constant.
     */
    protected abstract BooleanBinding createBinding(ObservableStringValue value, String constant);

    @Override
    public ObservableBooleanValue getObservable() {
        return observable;
    }

    @Override
    public BooleanExpression getConnected() {
        // These are the item's own expressions, not copies, so they follow the item's state.
        return getItem().getConnected();
    }

    @Override
    public BooleanExpression getAvailable() {
        return getItem().getAvailable();
    }

    @Override
    public void initialize() {
        // The item must be initialized first, because the binding reads the item's observable,
        // which exists only after that.
        getItem().initialize();
        // The constant is read once here, so changing it later leaves the comparison unchanged; a
        // null constant is passed to the subclass as null.
        observable = createBinding(getItem().getObservable(), getConstant());
    }

    @Override
    public void registerListener(String parentContainerName, DXListenerList listenerList) {
        // The comparison itself has no engine listener, so registering and unregistering go to the
        // item.
        getItem().registerListener(parentContainerName, listenerList);
    }

    @Override
    public void unregisterListener(DXListenerList listenerList) {
        getItem().unregisterListener(listenerList);
    }
}
