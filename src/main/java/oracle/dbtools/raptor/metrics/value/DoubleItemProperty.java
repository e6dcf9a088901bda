/*
 * Mirrors a Double item published at a channel URI into this property. The constructor subscribes
 * a PrimitiveItemChangeAdapter that copies each value in and sets the availability flag that
 * isAvailable exposes.
 */
package oracle.dbtools.raptor.metrics.value;

import java.net.URI;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleDoubleProperty;

import oracle.dbtools.raptor.metrics.engine.DXChannel;

class DoubleItemProperty extends SimpleDoubleProperty implements DXDouble {

    private final PrimitiveItemChangeAdapter<Number> adapter;

    DoubleItemProperty(final DXChannel channel, final URI uri) {
        adapter = new PrimitiveItemChangeAdapter<>(this);
        channel.addItemListener(uri, Double.class, adapter);
    }

    @Override
    public BooleanExpression isAvailable() {
        return adapter.isAvailable();
    }
}
