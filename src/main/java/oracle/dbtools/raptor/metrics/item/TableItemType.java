/*
 * Describes a table item by its columns, copied once at construction and split into the key
 * columns and their names, in declaration order. Construction fails with a DXException when no
 * column is a key, so every table item type has at least one key. Its items report changes as
 * DXTableChanges, and unlike a primitive item type it reports that it needs no column.
 */
package oracle.dbtools.raptor.metrics.item;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.raptor.metrics.engine.DXException;
import oracle.dbtools.raptor.metrics.engine.ItemInstance;
import oracle.dbtools.raptor.metrics.engine.ItemType;
import oracle.dbtools.raptor.metrics.engine.JobType;
import oracle.dbtools.raptor.metrics.listener.DXTableChanges;

/**
 * The type of an item that holds the rows of a table, each identified by its key columns.
 */
public class TableItemType extends ItemType {

	private final List<TableValue> tableValues;
	private final List<TableValue> keyValues = new ArrayList<TableValue>();
	private final List<String> keyNames = new ArrayList<String>();

	TableItemType(JobType jobType, List<TableValue> tableValues) {
		super(jobType);
		// Copies the definition's observable list, so columns added or removed there after
		// construction do not change this type.
		this.tableValues = Collections.unmodifiableList(new ArrayList<TableValue>(tableValues));
		for (TableValue value : tableValues) {
			if (value.isKey()) {
				keyValues.add(value);
				keyNames.add(value.getName());
			}
		}
		// A table whose columns all have key false, the default, is refused here, naming the job
		// in the message.
		if (keyValues.isEmpty()) {
			throw new DXException("table item of job '" + jobType.getName() + "' has no key column");
		}
	}

	public List<TableValue> getTableValues() {
		return tableValues;
	}

	public List<TableValue> getKeyValues() {
		return Collections.unmodifiableList(keyValues);
	}

	public List<String> getKeyNames() {
		return Collections.unmodifiableList(keyNames);
	}

	/**
	 * The column of that name, or null.
	 */
	public TableValue getTableValue(String name) {
		// Linear search by name in declaration order; when two columns share a name, the first one
		// wins.
		for (TableValue value : tableValues) {
			if (value.getName().equals(name)) {
				return value;
			}
		}
		return null;
	}

	@Override
	protected ItemInstance createItem(URI id) {
		return new TableItemInstance(this, id);
	}

	@Override
	public Class<?> getChangeClass() {
		return DXTableChanges.class;
	}

	@Override
	protected boolean isColumnRequired() {
		return false;
	}
}
