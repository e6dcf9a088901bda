package oracle.dbtools.raptor.onsd.controls.grid;

import oracle.dbtools.raptor.controls.grid.GridColumn;

/**
 * A column of a NoSQL grid; its metadata is the field definition of the column.
 */
public class OnsdGridColumn extends GridColumn {

    public OnsdGridColumn(String name, boolean skipped) {
        super(name, skipped);
    }
}
