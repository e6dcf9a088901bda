/*
 * Mirrors a String item published at a channel URI into this string property. A
 * PrimitiveItemChangeAdapter copies each value in and supplies the availability flag.
 */
package oracle.dbtools.raptor.metrics.value;

import java.net.URI;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleStringProperty;

import oracle.dbtools.raptor.metrics.engine.DXChannel;

class StringItemProperty extends SimpleStringProperty implements DXString {

    private final PrimitiveItemChangeAdapter<String> adapter;

    StringItemProperty(final DXChannel channel, final URI uri) {
        adapter = new PrimitiveItemChangeAdapter<>(this);
        channel.addItemListener(uri, String.class, adapter);
    }

    @Override
    public BooleanExpression isAvailable() {
        return adapter.isAvailable();
    }
}
