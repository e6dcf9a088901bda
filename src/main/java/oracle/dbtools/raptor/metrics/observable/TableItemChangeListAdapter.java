package oracle.dbtools.raptor.metrics.observable;

import java.util.Objects;

import javafx.beans.property.ListProperty;
import javafx.beans.property.ObjectProperty;

import oracle.dbtools.raptor.metrics.listener.DXTableChanges;

/** 
 * Adapter that synchronizes a ListProperty to a DXTable item on the engine thread.
 */
class TableItemChangeListAdapter extends StructuredItemChangeAdapter<DXTableChanges> {

    /** The ListProperty to synchronize. */
    private final ListProperty<DXRow> property;

    /**
     * Create adapter for given table property.
     * @param property the ListProperty to synchronize
     */
    TableItemChangeListAdapter(ListProperty<DXRow> property) {
        this.property = property;
    }

    /**
     * @return DXTableChanges
     */
    @Override
    Class<DXTableChanges> getItemClass() {
        return DXTableChanges.class;
    }

    /**
     * Synchronize the ListProperty to the changes to DXTable. Removed rows are removed from
     * the list, cell values of changed rows are updated where they differ, and added rows
     * are appended to the list.
     * @param version 
     * @param changes DXTableChanges to apply
     */
    @Override
    void onChange(long version, DXTableChanges changes) {

        setUpdating(true);
        
        if (!isAvailable()) {
            // clear the list property
            property.clear();
        }
        
        // remove removed rows
        for (DXTableChanges.Key rowKey : changes.getRemovedRowKeys()) {
            int rowIndex = findRowIndex(rowKey);
            if (rowIndex >= 0) {
                property.remove(rowIndex);
            }
        }

        // update changed cell values
        for (DXTableChanges.Row row : changes.getChangedRows()) {
            int rowIndex = findRowIndex(row.getRowKey());
            if (rowIndex >= 0) {
                DXRow localRow = property.get(rowIndex);
                for (String columnName : localRow.getNames()) {
                    ObjectProperty localValue = localRow.get(columnName, Comparable.class);
                    Comparable<?> newValue = row.getCellValue(columnName, Comparable.class);
                    if (!Objects.equals(localValue.get(), newValue)) {
                        localValue.set(newValue);   // watch out for updating observer being called twice for multi-update values
                    }
                }
            }
        }

        // add new rows.  
        for (DXTableChanges.Row row : changes.getAddedRows()) {
            Row newRow = new Row(row);
            property.add(newRow);
        }
        
        setAvailable();
        setUpdating(false);

    }

    /**
     * Find the index of the row with the given key by looping through the list property.
     * @param rowKey the key to find in the rows
     * @return index of row, if found, or else -1.
     */
    private int findRowIndex(DXTableChanges.Key rowKey) {
        int index = 0;
        Key key = new Key(rowKey);
        for (DXRow row : property) {
            if (key.equals(row.getKey())) {
                return index;
            }
            index++;
        }
        return -1;
    }

}
