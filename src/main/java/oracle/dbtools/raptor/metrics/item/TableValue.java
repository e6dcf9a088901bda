package oracle.dbtools.raptor.metrics.item;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * A column of a table item: its name, the column of the job's data it reads (its own name by
 * default), the type of its values (Integer, Real, String, Boolean or DateTime; String by
 * default), and whether it is part of the row key, e.g.
 * {@code <TableValue name="SID" type="Integer" key="true"/>}.
 */
public class TableValue {

	private final StringProperty nameProperty = new SimpleStringProperty(this, "name");
	private final StringProperty mapToProperty = new SimpleStringProperty(this, "mapTo");
	private final StringProperty typeProperty = new SimpleStringProperty(this, "type", "String");
	private final BooleanProperty keyProperty = new SimpleBooleanProperty(this, "key");
	private ValueType<? extends Comparable> valueType;

	public String getName() {
		return nameProperty.get();
	}

	public void setName(String name) {
		nameProperty.set(name);
	}

	public StringProperty nameProperty() {
		return nameProperty;
	}

	/**
	 * The column of the job's data.
	 */
	public String getMapTo() {
		String mapTo = mapToProperty.get();
		return mapTo != null && !mapTo.isEmpty() ? mapTo : getName();
	}

	public void setMapTo(String mapTo) {
		mapToProperty.set(mapTo);
	}

	public StringProperty mapToProperty() {
		return mapToProperty;
	}

	public String getType() {
		return typeProperty.get();
	}

	public void setType(String type) {
		typeProperty.set(type);
		valueType = null;
	}

	public StringProperty typeProperty() {
		return typeProperty;
	}

	public boolean isKey() {
		return keyProperty.get();
	}

	public void setKey(boolean key) {
		keyProperty.set(key);
	}

	public BooleanProperty keyProperty() {
		return keyProperty;
	}

	public ValueType<? extends Comparable> getValueType() {
		if (valueType == null) {
			valueType = ValueTypes.forName(getType());
		}
		return valueType;
	}
}
