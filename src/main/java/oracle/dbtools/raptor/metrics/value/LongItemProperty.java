/*
 * Mirrors a Long item published at a channel URI into this long property. A
 * PrimitiveItemChangeAdapter copies each value in and supplies the availability flag.
 */
package oracle.dbtools.raptor.metrics.value;

import java.net.URI;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleLongProperty;

import oracle.dbtools.raptor.metrics.engine.DXChannel;

class LongItemProperty extends SimpleLongProperty implements DXLong {

    private final PrimitiveItemChangeAdapter<Number> adapter;

    LongItemProperty(final DXChannel channel, final URI uri) {
        adapter = new PrimitiveItemChangeAdapter<>(this);
        channel.addItemListener(uri, Long.class, adapter);
    }

    @Override
    public BooleanExpression isAvailable() {
        return adapter.isAvailable();
    }
}
