package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;
import java.util.List;

/**
 * A change to an item type of a job type, with the class of the item's change objects.
 */
public class ItemTypeChange extends EngineObjectChange {

	private final Class<?> changeClass;

	public ItemTypeChange(ChangeType changeType, URI id, URI jobTypeId, Class<?> changeClass, List<PropertyValue<?>> propertyValues) {
		super(changeType, "ItemType", id, jobTypeId, propertyValues);
		this.changeClass = changeClass;
	}

	public Class<?> getChangeClass() {
		return changeClass;
	}
}
