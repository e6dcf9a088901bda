/*
 * Holds one job item for display as a row in its job's table, showing the item path and whether it
 * is pinned. It has no icon, so it gets no tree item and is reached only through table rows and
 * the lookup; update refreshes the pinned flag while the path stays as set at construction.
 */
package oracle.dbtools.raptor.metrics.ui;

import java.net.URI;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.listener.DXItem;
import oracle.dbtools.raptor.metrics.listener.DXItemUpdate;

class ItemElement extends CacheElement {

    private final StringProperty pathProperty;
    private final BooleanProperty pinnedProperty;

    ItemElement(CacheElementLookup lookup, URI itemUri, DXItem item) {
        super(lookup, itemUri);
        pathProperty = new SimpleStringProperty(DXIds.getPath(itemUri));
        pinnedProperty = new SimpleBooleanProperty(item.isPinned());
    }

    void update(DXItemUpdate itemUpdate) {
    	pinnedProperty.set(itemUpdate.isPinned());
	}

    StringProperty pathProperty() {
        return pathProperty;
    }
    
    BooleanProperty pinnedProperty() {
		return pinnedProperty;
	}

	public String toString() {
		return pathProperty.get();
	}

}
