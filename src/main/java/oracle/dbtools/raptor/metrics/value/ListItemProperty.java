/*
 * Exposes a channel table item as an observable list of rows in arrival order. It starts from an
 * empty observable array list and subscribes a TableItemChangeListAdapter for DXTableChanges at
 * the URI. That adapter edits this list for each batch of changes.
 */
package oracle.dbtools.raptor.metrics.value;

import java.net.URI;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleListProperty;
import javafx.collections.FXCollections;

import oracle.dbtools.raptor.metrics.engine.DXChannel;
import oracle.dbtools.raptor.metrics.listener.DXTableChanges;

class ListItemProperty<K extends Comparable> extends SimpleListProperty<DXRow<K>> implements DXList<K> {

    private final TableItemChangeListAdapter<K> adapter;

    ListItemProperty(final DXChannel channel, final URI uri) {
        // The backing list is set before the adapter is created, because the adapter edits it
        // directly.
        super(FXCollections.observableArrayList());
        adapter = new TableItemChangeListAdapter<>(this);
        channel.addItemListener(uri, DXTableChanges.class, adapter);
    }

    @Override
    public BooleanExpression isAvailable() {
        return adapter.isAvailable();
    }
}
