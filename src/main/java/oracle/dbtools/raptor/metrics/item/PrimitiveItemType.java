package oracle.dbtools.raptor.metrics.item;

import java.net.URI;

import oracle.dbtools.raptor.metrics.engine.ItemInstance;
import oracle.dbtools.raptor.metrics.engine.ItemType;
import oracle.dbtools.raptor.metrics.engine.JobType;
import oracle.dbtools.raptor.metrics.engine.ValueConverter;

/**
 * The type of an item that holds one value, read from the first row of its column.
 *
 * @param <T> the class of the value
 */
public class PrimitiveItemType<T extends Comparable> extends ItemType {

	private final Class<T> changeClass;
	private final ValueType<T> valueType;

	PrimitiveItemType(JobType jobType, Class<T> changeClass, ValueType<T> valueType) {
		super(jobType);
		this.changeClass = changeClass;
		this.valueType = valueType;
	}

	/**
	 * The value of a raw value of the job's data.
	 */
	public T rawToGeneric(ValueConverter converter, Object raw) {
		return valueType.rawToGeneric(converter, raw);
	}

	@Override
	protected ItemInstance createItem(URI id) {
		return new ValueItemInstance<T>(this, id);
	}

	@Override
	public Class<T> getChangeClass() {
		return changeClass;
	}

	@Override
	protected boolean isColumnRequired() {
		return true;
	}

	/**
	 * An item of a primitive item type.
	 */
	static final class ValueItemInstance<T extends Comparable> extends PrimitiveItemInstance<T> {

		private final PrimitiveItemType<T> itemType;

		ValueItemInstance(PrimitiveItemType<T> itemType, URI id) {
			super(id);
			this.itemType = itemType;
		}

		@Override
		public PrimitiveItemType<T> getItemType() {
			return itemType;
		}
	}
}
