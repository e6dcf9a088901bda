package oracle.dbtools.raptor.metrics.item;

import javafx.beans.DefaultProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import oracle.dbtools.raptor.metrics.engine.AbstractItem;
import oracle.dbtools.raptor.metrics.engine.ItemType;
import oracle.dbtools.raptor.metrics.engine.JobType;

/**
 * Definition of an item that holds the rows of the job's data, with the columns its table values
 * name (at least one of them a key), e.g.
 * {@code <TableItem name="sessions"><TableValue name="SID" key="true"/>...</TableItem>}.
 */
@DefaultProperty("values")
public class TableItem extends AbstractItem {

	private final ObservableList<TableValue> values = FXCollections.observableArrayList();

	public ObservableList<TableValue> getValues() {
		return values;
	}

	@Override
	protected ItemType createItemType(ClassLoader loader, JobType jobType) {
		return new TableItemType(jobType, values);
	}
}
