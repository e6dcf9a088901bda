/*
 * Copies each received value straight into the wrapped property and marks it available. The
 * timestamp is ignored.
 */
package oracle.dbtools.raptor.metrics.value;

import javafx.beans.property.Property;

class PrimitiveItemChangeAdapter<T> extends ItemChangeAdapter<T> {

    private final Property<T> property;

    PrimitiveItemChangeAdapter(final Property<T> property) {
        this.property = property;
    }

    @Override
    void onChange(final long tStamp, final T value) {
        property.setValue(value);
        setAvailable();
    }

}
