/*
 * A fixed boolean leaf in the data object tree. Its value comes only from setValue, so it needs no
 * initialization or listeners and always reports itself connected and available.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableBooleanValue;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

public class LiteralBoolean extends BooleanExpressionDataObject {

    private final BooleanProperty valueProperty;
    private final BooleanExpression trueProperty;

    public LiteralBoolean() {
        // No initial value is given, so the value starts as false.
        valueProperty = new SimpleBooleanProperty(this, "value");
        // A separate property fixed at true, shared by both status getters.
        trueProperty = new SimpleBooleanProperty(true);
    }

    public boolean getValue() {
        return valueProperty.get();
    }

    public void setValue(boolean value) {
        valueProperty.set(value);
    }

    public BooleanProperty valueProperty() {
        return valueProperty;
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
    }

    @Override
    public void registerListener(String sessionName, DXListenerList listenerList) {
    }

    @Override
    public void unregisterListener(DXListenerList listenerList) {
    }

    /**
     * The property itself is returned, so a later setValue reaches any binding built on it.
     */
    @Override
    public ObservableBooleanValue getObservable() {
        return valueProperty;
    }
}
