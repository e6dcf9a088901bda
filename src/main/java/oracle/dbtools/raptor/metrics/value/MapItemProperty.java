/*
 * Exposes a channel table item as an observable hash map from row key to row. It subscribes a
 * TableItemChangeMapAdapter for DXTableChanges at the URI, and that adapter removes, updates and
 * adds entries in this map.
 */
package oracle.dbtools.raptor.metrics.value;

import java.net.URI;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.property.SimpleMapProperty;
import javafx.collections.FXCollections;

import oracle.dbtools.raptor.metrics.engine.DXChannel;
import oracle.dbtools.raptor.metrics.listener.DXTableChanges;

class MapItemProperty<K extends Comparable> extends SimpleMapProperty<K, DXRow<K>> implements DXMap<K> {
    
    private final TableItemChangeMapAdapter<K> adapter;
    
    MapItemProperty(final DXChannel channel, final URI uri) {
        // The map is set before the adapter is created, because the adapter edits it directly.
        super(FXCollections.observableHashMap());
        adapter = new TableItemChangeMapAdapter<>(this);
        channel.addItemListener(uri, DXTableChanges.class, adapter);        
    }

    @Override
    public BooleanExpression isAvailable() {
        return adapter.isAvailable();
    }

}
