/*
 * Applies each batch of table changes to a list of rows and finds rows by key through a
 * key-to-index map. A batch removes rows, then updates changed cells in place, then appends new
 * rows at the end, then marks the list available.
 */
package oracle.dbtools.raptor.metrics.value;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;

import oracle.dbtools.raptor.metrics.listener.DXTableChanges;

class TableItemChangeListAdapter<K extends Comparable> extends ItemChangeAdapter<DXTableChanges> {

    private final ListProperty<DXRow> property;
    /**
     * Holds each row key's current list position. It must change with every removal and addition
     * to stay aligned with the list.
     */
    private final Map<K, Integer> indexMap;
    
    @SuppressWarnings("unchecked")
    TableItemChangeListAdapter(final ListProperty<DXRow<K>> property) {
        this.property = (ListProperty<DXRow>) (ListProperty) property;
        indexMap = new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    @Override
    void onChange(final long tStamp, final DXTableChanges change) {
        for (Object rowKey : change.getRemovedRowKeys()) {
            // Precondition: each removed key must be in the map, since unboxing a missing entry
            // throws.
            final int indexGuess = indexMap.remove(rowKey);
            // For example, with A→0, B→1 and C→2, removing B deletes index 1, and the shift below
            // leaves A→0 and C→1.
            property.remove(indexGuess);
            // rows after the removed one moved up by one position
            indexMap.replaceAll((key, index) -> index > indexGuess ? index - 1 : index);
        }
        for (DXTableChanges.Cell cell : change.getChangedCells()) {
            // Cell updates set the existing column property in place, so listeners see the change
            // without the row being replaced.
            final int indexGuess = indexMap.get(cell.getRowKey());
            final DXRow row = property.get(indexGuess);
            final ObjectProperty pc = (ObjectProperty) row.get(cell.getColumnName(), Object.class);
            pc.setValue(cell.getValue());
        }
        for (DXTableChanges.Row row : change.getAddedRows()) {
            final DXRow dxRow = new DXRow(row);
            // A new row's index is the list size before adding, for example 2 for a list of two
            // rows.
            indexMap.put((K) dxRow.getKey(), property.size());
            property.add(dxRow);
        }
        setAvailable();
    }

}
