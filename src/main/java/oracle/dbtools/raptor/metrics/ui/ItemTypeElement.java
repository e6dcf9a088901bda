/*
 * Holds one item type of a job type as a table row showing its path and the name of its change
 * class. Both values are set once at construction, since there is no update method, and with no
 * icon it never gets a tree item.
 */
package oracle.dbtools.raptor.metrics.ui;

import java.net.URI;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.metrics.engine.DXIds;
import oracle.dbtools.raptor.metrics.listener.DXItemType;

class ItemTypeElement extends CacheElement {

    private final StringProperty pathProperty;
    private final StringProperty changeClassProperty;
    
    ItemTypeElement(CacheElementLookup lookup, URI itemTypeUri, DXItemType itemType) {
        super(lookup, itemTypeUri);
        pathProperty = new SimpleStringProperty(DXIds.getPath(itemTypeUri));
        changeClassProperty = new SimpleStringProperty(itemType.getChangeClass().getName());
    }

    StringProperty pathProperty() {
        return pathProperty;
    }    

    StringProperty changeClassProperty() {
		return changeClassProperty;
	}

	public String toString() {
		return pathProperty.get();
	}

}
