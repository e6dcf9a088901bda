package oracle.dbtools.raptor.metrics.listener;

/**
 * The value of a property of an engine object when a change was recorded.
 */
public class PropertyValue<T> {

	private final String name;
	private final String displayName;
	private final Class<T> valueType;
	private final T value;

	public PropertyValue(String name, String displayName, Class<T> valueType, T value) {
		this.name = name;
		this.displayName = displayName;
		this.valueType = valueType;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Class<T> getValueType() {
		return valueType;
	}

	public T getValue() {
		return value;
	}
}
