package oracle.dbtools.raptor.metrics.listener;

import java.net.URI;
import java.util.List;

/**
 * A change to one engine object: its kind (e.g. "SourceType", "Job"), its id, the id of the object
 * that holds it, and the values of its properties.
 */
public class EngineObjectChange {

	private final ChangeType changeType;
	private final String category;
	private final URI id;
	private final URI parentId;
	private final List<PropertyValue<?>> propertyValues;

	public EngineObjectChange(ChangeType changeType, String category, URI id, URI parentId, List<PropertyValue<?>> propertyValues) {
		this.changeType = changeType;
		this.category = category;
		this.id = id;
		this.parentId = parentId;
		this.propertyValues = propertyValues;
	}

	public ChangeType getChangeType() {
		return changeType;
	}

	public String getCategory() {
		return category;
	}

	public URI getId() {
		return id;
	}

	/**
	 * The id of the holding object, or null for a top-level one.
	 */
	public URI getParentId() {
		return parentId;
	}

	public List<PropertyValue<?>> getPropertyValues() {
		return propertyValues;
	}
}
