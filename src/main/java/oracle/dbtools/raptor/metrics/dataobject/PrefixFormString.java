/*
 * Renders one number child as text with one decimal and a prefix scaled in steps of 1024, so 1536
 * with unit B shows as 1.5 kB. Connection state, availability, initialization and listener calls
 * are all delegated to the single item, so an item must be set before any of them run. initialize
 * builds the string binding that getObservable returns; until then it returns null.
 */
package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.DefaultProperty;
import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableNumberValue;
import javafx.beans.value.ObservableStringValue;

import oracle.dbtools.raptor.metrics.engine.DXListenerList;

@DefaultProperty(value = "item")
public class PrefixFormString extends StringExpressionDataObject {

    /**
     * Each entry stands for one further division by 1024, in order; the last is also used for
     * anything larger.
     */
    private static final String[] prefixes = {"k", "M", "G", "T", "P", "E", "Z", "Y"};

    private final StringProperty unitProperty;
    private final BooleanProperty treatZeroAsNullProperty;
    private final ObjectProperty<NumberDataObject> itemProperty;
    private ObservableStringValue observable;

    public PrefixFormString() {
        unitProperty = new SimpleStringProperty(this, "unit");
        treatZeroAsNullProperty = new SimpleBooleanProperty(this, "treatZeroAsNull", false);
        itemProperty = new SimpleObjectProperty(this, "items");
    }

    public String getUnit() {
        return unitProperty.get();
    }

    public void setUnit(String value) {
        unitProperty.set(value);
    }

    public StringProperty unitProperty() {
        return unitProperty;
    }

    public boolean isTreatZeroAsNull() {
        return treatZeroAsNullProperty.get();
    }

    public void setTreatZeroAsNull(boolean value) {
        treatZeroAsNullProperty.set(value);
    }

    public BooleanProperty treatZeroAsNullProperty() {
        return treatZeroAsNullProperty;
    }

    public NumberDataObject getItem() {
        return itemProperty.get();
    }

    public void setItem(NumberDataObject value) {
        itemProperty.set(value);
    }

    public ObjectProperty<NumberDataObject> itemProperty() {
        return itemProperty;
    }

    @Override
    public ObservableStringValue getObservable() {
        return observable;
    }

    @Override
    public BooleanExpression getConnected() {
        return getItem().getConnected();
    }

    @Override
    public BooleanExpression getAvailable() {
        return getItem().getAvailable();
    }

    @Override
    public void initialize() {
        // The item is initialized before its observable is read. The unit is captured now, so a
        // later setUnit does not affect this binding.
        getItem().initialize();
        observable = createBinding(getItem().getObservable(), getUnit());
    }

    @Override
    public void registerListener(String sessionName, DXListenerList listenerList) {
        getItem().registerListener(sessionName, listenerList);
    }

    @Override
    public void unregisterListener(DXListenerList listenerList) {
        getItem().unregisterListener(listenerList);
    }

    private StringBinding createBinding(ObservableNumberValue value, String unit) {
        return new StringBinding() {
            {
                // Only the number is a dependency. treatZeroAsNull is read at compute time, so a
                // change to it shows only after the number next changes.
                super.bind(value);
            }

            @Override
            protected String computeValue() {
                String ret = null;
                double d = value.doubleValue();
                // Exact zero with the flag set renders as an empty string rather than 0.0.
                if (d == 0 && isTreatZeroAsNull()) {
                    ret = "";
                } else if (Math.abs(d) < 1024) {
                    if (unit != null) {
                        ret = String.format("%.1f %s", d, unit);
                    } else {
                        ret = String.format("%.1f", d);
                    }
                } else {
                    // Scale down by 1024 until the value fits below the next prefix
                    for (String prefix : prefixes) {
                        d = d / 1024.0;
                        if (Math.abs(d) < 1024) {
                            if (unit != null) {
                                ret = String.format("%.1f %s%s", d, prefix, unit);
                            } else {
                                ret = String.format("%.1f %s", d, prefix);
                            }
                            break;
                        }
                    }
                    // Still null only when all eight divisions leave a magnitude of 1024 or more;
                    // the value then keeps the last prefix, so 1024 to the ninth power shows as
                    // 1024.0 with it.
                    if (ret == null) {
                        if (unit != null) {
                            ret = String.format("%.1f %s%s", d, prefixes[prefixes.length - 1], unit);
                        } else {
                            ret = String.format("%.1f %s", d, prefixes[prefixes.length - 1]);
                        }
                    }
                }
                return ret;
            }
        };
    }
}
