/*
 * Base for numeric expression objects. initialize builds the subclass's raw value through
 * createObservable and wraps it in a double binding that can replace non-finite results with a set
 * fallback. Subclasses must have their operands ready before they call this initialize, because
 * createObservable reads them.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.Observable;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableNumberValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public abstract class ArithmeticDataObject extends NumberExpressionDataObject {

    private ObservableNumberValue observable;

    /**
     * Fallback for non-finite results. While it is null, NaN and infinities pass through
     * unchanged.
     */
    private final ObjectProperty<Double> whenNaNProperty = new SimpleObjectProperty<>(this, "whenNaN");
    public Double getWhenNaN() {
        return whenNaNProperty.get();
    }
    public void setWhenNaN(Double whenNaN) {
        whenNaNProperty.set(whenNaN);
    }
    public ObjectProperty<Double> whenNaNProperty() {
        return whenNaNProperty;
    }

    @Override
    public ObservableNumberValue getObservable() {
        return observable;
    }

    @Override
    public void initialize() {
        ObservableNumberValue baseObservable  = createObservable();

        // The binding is invalidated whenever the base value changes and recomputes on the next
        // read. getObservable returns null until this runs.
        observable = new DoubleBinding() {
            {
                bind(new Observable[]{baseObservable});
            }
            @Override
            public void dispose() {
                unbind(new Observable[]{baseObservable});
            }
            @Override
            protected double computeValue() {
                double doubleValue = baseObservable.getValue().doubleValue();
                Double whenNaN = getWhenNaN();
                if (whenNaN == null)
                    return doubleValue;
                // Infinities are replaced as well as NaN: with whenNaN set to 0.0, a base of
                // 1.0/0.0 yields 0.0 instead of Infinity.
                return !Double.isFinite(doubleValue) ? whenNaN.doubleValue() : doubleValue;
            }
            @Override
            public ObservableList<?> getDependencies() {
                return FXCollections.singletonObservableList(baseObservable);
            }
        };
    }

    protected abstract ObservableNumberValue createObservable();
}
