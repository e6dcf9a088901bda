/*
 * Drives a Gauge's displayed value from a numeric data object. The item is reported to the base
 * class as the only data object. When the context supplies a Gauge container, onStart binds the
 * gauge's valueProperty to the item's observable, so later changes reach the gauge on their own.
 */
package oracle.dbtools.raptor.metrics.panel;

import java.util.Collections;
import java.util.List;

import javafx.beans.DefaultProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;

import oracle.dbtools.raptor.metrics.control.Gauge;
import oracle.dbtools.raptor.metrics.dataobject.DataObject;
import oracle.dbtools.raptor.metrics.dataobject.NumberDataObject;

/**
 * Naming "item" as the default property lets an FXML child element be assigned to the item without
 * a property tag.
 */
@DefaultProperty("item")
public class ValueMonitor extends Monitor {

    public ValueMonitor() {
    }

    private final ObjectProperty<NumberDataObject> itemProperty = new SimpleObjectProperty<>(this, "item");

    public NumberDataObject getItem() {
        return itemProperty.get();
    }

    public void setItem(NumberDataObject item) {
        itemProperty.set(item);
    }

    public ObjectProperty<NumberDataObject> itemProperty() {
        return itemProperty;
    }

    @Override
    protected Class<?>[] getBindToClasses() {
        // Restricts binding to Gauge containers, which is the type onStart asks the context for.
        return new Class<?>[] { Gauge.class };
    }

    @Override
    protected List<DataObject> getDataObjects(Context context) {
        return Collections.<DataObject>singletonList(getItem());
    }

    @Override
    protected void onStart(Context context) {
        final Gauge container = context.<Gauge>getContainer(Gauge.class);
        // A context without a Gauge container is skipped silently instead of failing.
        if (container != null) {
            // The raw cast bridges the generic observable to the gauge's property type; once
            // bound, valueProperty can no longer be set directly.
            container.valueProperty().bind((ObservableValue) getItem().getObservable());
        }
    }
}
