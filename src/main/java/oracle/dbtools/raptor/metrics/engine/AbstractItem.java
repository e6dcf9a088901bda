package oracle.dbtools.raptor.metrics.engine;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * The base class of the item definitions of a job. An item has a name and the path of the data it
 * reads (mapTo: a column name, or dotted names for nested data; items that need a column read the
 * column of their own name by default). This class is not intended for direct use in your engine
 * definitions.
 */
public abstract class AbstractItem {

    private final StringProperty nameProperty = new SimpleStringProperty(this, "name");
    private final StringProperty mapToProperty = new SimpleStringProperty(this, "mapTo");

    public String getName() {
        return nameProperty.get();
    }

    public void setName(String name) {
        nameProperty.set(name);
    }

    public StringProperty nameProperty() {
        return nameProperty;
    }

    public String getMapTo() {
        return mapToProperty.get();
    }

    public void setMapTo(String mapTo) {
        mapToProperty.set(mapTo);
    }

    public StringProperty mapToProperty() {
        return mapToProperty;
    }

    /**
     * A new item type of this definition for the job type.
     */
    protected abstract ItemType createItemType(ClassLoader loader, JobType jobType);

    ItemType createTypeObject(ClassLoader loader, JobType jobType) {
        if (getName() == null || getName().isEmpty()) {
            throw new DXException("item without a name in job '" + jobType.getName() + "'");
        }
        ItemType itemType = createItemType(loader, jobType);
        itemType.setName(getName());
        itemType.setPath(jobType.getPath() + "/" + getName());
        String mapTo = getMapTo();
        itemType.setMapTo(mapTo != null && !mapTo.trim().isEmpty() ? mapTo : (itemType.isColumnRequired() ? getName() : null));
        return itemType;
    }
}
