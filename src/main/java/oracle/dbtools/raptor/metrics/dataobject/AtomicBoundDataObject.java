package oracle.dbtools.raptor.metrics.dataobject;

import java.net.URI;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.metrics.engine.DXIds;

/**
 * The base of the data objects bound to a metrics item: the path of the item (e.g.
 * "/sessions/ACTIVE", that is job and item) and the connection type of its source ("oracle" by
 * default). The item is followed on the connection of the panel.
 */
public abstract class AtomicBoundDataObject implements AtomicDataObject {

    private final StringProperty itemProperty = new SimpleStringProperty(this, "item");
    private final StringProperty sourceTypeProperty = new SimpleStringProperty(this, "sourceType", "oracle");

    public String getItem() {
        return itemProperty.get();
    }

    public void setItem(String item) {
        itemProperty.set(item);
    }

    public StringProperty itemProperty() {
        return itemProperty;
    }

    public String getSourceType() {
        return sourceTypeProperty.get();
    }

    public void setSourceType(String sourceType) {
        sourceTypeProperty.set(sourceType);
    }

    public StringProperty sourceTypeProperty() {
        return sourceTypeProperty;
    }

    /**
     * The id of the item on the named connection.
     */
    protected URI createItemId(String parentContainerName) {
        return DXIds.newId(getSourceType(), parentContainerName, getItem(), null, null);
    }
}
