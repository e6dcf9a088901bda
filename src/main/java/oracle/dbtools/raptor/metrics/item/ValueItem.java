package oracle.dbtools.raptor.metrics.item;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import oracle.dbtools.raptor.metrics.engine.AbstractItem;
import oracle.dbtools.raptor.metrics.engine.ItemType;
import oracle.dbtools.raptor.metrics.engine.JobType;

/**
 * Definition of an item that holds one value of the job's data (the first row of its column):
 * {@code <ValueItem name="ACTIVE" type="Integer"/>}. The type is Integer, Real, String, Boolean or
 * DateTime (String by default).
 */
public class ValueItem extends AbstractItem {

	private final StringProperty typeProperty = new SimpleStringProperty(this, "type", "String");

	public String getType() {
		return typeProperty.get();
	}

	public void setType(String type) {
		typeProperty.set(type);
	}

	public StringProperty typeProperty() {
		return typeProperty;
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected ItemType createItemType(ClassLoader loader, JobType jobType) {
		return new PrimitiveItemType(jobType, ValueTypes.classOf(getType()), ValueTypes.forName(getType()));
	}
}
