/*
 * Applies each batch of table changes to a map of rows keyed by row key. It does removals first,
 * then in-place cell updates, then additions, and then marks the map available.
 */
package oracle.dbtools.raptor.metrics.value;

import javafx.beans.property.MapProperty;
import javafx.beans.property.ObjectProperty;

import oracle.dbtools.raptor.metrics.listener.DXTableChanges;

class TableItemChangeMapAdapter<K extends Comparable> extends ItemChangeAdapter<DXTableChanges> {

    private final MapProperty<Object, DXRow> property;
    
    @SuppressWarnings("unchecked")
    TableItemChangeMapAdapter(final MapProperty<K, DXRow<K>> property) {
        this.property = (MapProperty<Object, DXRow>) (MapProperty) property;
    }

    @SuppressWarnings("unchecked")
    @Override
    void onChange(final long tStamp, final DXTableChanges change) {
        for (Object rowKey : change.getRemovedRowKeys()) {
            property.remove(rowKey);
        }
        for (DXTableChanges.Cell cell : change.getChangedCells()) {
            // Cell updates run before this batch's additions, so a cell must belong to a row
            // already in the map.
            final DXRow row = property.get(cell.getRowKey());
            final ObjectProperty pc = (ObjectProperty) row.get(cell.getColumnName(), Object.class);
            pc.setValue(cell.getValue());
        }
        for (DXTableChanges.Row row : change.getAddedRows()) {
            final DXRow dxRow = new DXRow<>(row);
            // Adding a row under an existing key replaces the old row object.
            property.put(row.getRowKey(), dxRow);
        }
        setAvailable();
    }

}
