/*
 * A fixed string leaf in the data object tree. Its value comes only from setValue, so it needs no
 * initialization or listeners and always reports itself connected and available.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableStringValue;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

public class LiteralString extends StringExpressionDataObject {

    private final StringProperty valueProperty;
    private final BooleanExpression trueProperty;

    public LiteralString() {
        // No initial value is given, so the value starts as null until setValue is called.
        valueProperty = new SimpleStringProperty(this, "value");
        // Fixed at true and shared by both status getters.
        trueProperty = new SimpleBooleanProperty(true);
    }

    public String getValue() {
        return valueProperty.get();
    }

    public void setValue(String value) {
        valueProperty.set(value);
    }

    public StringProperty valueProperty() {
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

    @Override
    public ObservableStringValue getObservable() {
        return valueProperty;
    }
}
