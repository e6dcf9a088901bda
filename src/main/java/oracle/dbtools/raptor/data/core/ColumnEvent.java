/*
 * Base event that holds the one column an event is about, settable after construction.
 */
package oracle.dbtools.raptor.data.core;

import oracle.dbtools.data.model.Column;

public class ColumnEvent {

	private Column column;

	public final Column getColumn() {
		return column;
	}

	public final void setColumn(Column column) {
		this.column = column;
	}	
}
