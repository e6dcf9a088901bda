/*
 * Keeps the latest value of one column for an item: update reads the first element of that
 * column's list, converts it through the item type, stores it and marks the item changed only when
 * it differs from the previous value.
 */
package oracle.dbtools.raptor.metrics.item;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.dbtools.raptor.metrics.engine.Item;
import oracle.dbtools.raptor.metrics.engine.Job;

abstract class PrimitiveItem<T> extends Item {

	private T value;

	PrimitiveItem(Job job) {
		super(job);
	}

	@Override
	public abstract PrimitiveItemType<T> getItemType();

	@SuppressWarnings("unchecked")
	@Override
	protected T getChangeObject() {
		return value;
	}

	@Override
	protected void update(Map<String, List<?>> newData) {
		String column = getItemType().getColumn();
		boolean changed;
		List<?> list = newData.get(column);
		if (list != null && list.size() > 0) {
			Object val = null;
			try {
				val = getValue(list.get(0));
			} catch (Exception e) {
				// After a failed conversion val stays null, so the stored value is cleared, which
				// counts as a change if one was set.
				logger.log(Level.WARNING, "Unable to convert ''" + column + "'' from type ''{0}'' to type ''{1}''", new Object[]{list.get(0).getClass().getName(), getItemType().getChangeClass().getName()});
			}
			if (val!=null) {
				changed = !val.equals(value);
			} else {
				changed = value!=null;
			}
			value = (T) val;
			if (changed) {
				markChanged();
			}
		} else {
			// A missing or empty list leaves both the value and the change state untouched.
			logger.log(Level.WARNING, "Zero length array received for column ''{0}''", column);
		}
	}

	@SuppressWarnings("unchecked")
	protected T getValue(Object obj) {
		T newval = getItemType().convert(obj);
		return newval;
	}
}
