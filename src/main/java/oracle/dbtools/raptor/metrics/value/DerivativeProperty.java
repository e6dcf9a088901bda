/*
 * A double property that holds the smoothed rate of change of the item at a channel URI. It
 * subscribes a DerivativeChangeAdapter for Number values, which writes each rate into this
 * property and marks it available.
 */
package oracle.dbtools.raptor.metrics.value;

import java.net.URI;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleDoubleProperty;

import oracle.dbtools.raptor.metrics.engine.DXChannel;

class DerivativeProperty extends SimpleDoubleProperty implements DXDouble {

    private final DerivativeChangeAdapter adapter;

    DerivativeProperty(final DXChannel channel, final URI uri, final int smoothBy) {
        adapter = new DerivativeChangeAdapter(this, smoothBy);
        channel.addItemListener(uri, Number.class, adapter);
    }

    @Override
    public BooleanExpression isAvailable() {
        return adapter.isAvailable();
    }
}
