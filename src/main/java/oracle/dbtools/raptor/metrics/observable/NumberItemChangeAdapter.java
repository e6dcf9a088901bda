package oracle.dbtools.raptor.metrics.observable;

import javafx.beans.property.Property;

/**
 * Writes the updates of a number item into a property; a missing value reads as 0.
 */
class NumberItemChangeAdapter extends ItemChangeAdapter<Number> {

    private final Property<Number> property;

    NumberItemChangeAdapter(Property<Number> property) {
        this.property = property;
    }

    @Override
    Class<Number> getItemClass() {
        return Number.class;
    }

    @Override
    void onChange(long tStamp, Number data) {
        property.setValue(data != null ? data : Integer.valueOf(0));
        setAvailable();
    }
}
