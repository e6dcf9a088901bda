package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableObjectValue;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

/**
 * A variable of a panel: a value set by the panel (e.g. from a panel parameter through a
 * VarBinding) rather than received from the engine. It is always connected and available.
 */
public class AnyVar implements AtomicDataObject {

    private final ObjectProperty<Object> property = new SimpleObjectProperty<>(this, "value");
    private final BooleanExpression trueProperty = new SimpleBooleanProperty(true);

    public ObjectProperty<Object> getProperty() {
        return property;
    }

    public Object getValue() {
        return property.get();
    }

    public void setValue(Object value) {
        property.set(value);
    }

    @Override
    public ObservableObjectValue<Object> getObservable() {
        return property;
    }

    @Override
    public BooleanExpression getConnected() {
        return trueProperty;
    }

    @Override
    public BooleanExpression getAvailable() {
        return trueProperty;
    }

    /**
     * The value exists from the start.
     */
    @Override
    public void initialize() {
    }

    /**
     * A variable has no engine listener.
     */
    @Override
    public void registerListener(String parentContainerName, DXListenerList listenerList) {
    }

    @Override
    public void unregisterListener(DXListenerList listenerList) {
    }
}
