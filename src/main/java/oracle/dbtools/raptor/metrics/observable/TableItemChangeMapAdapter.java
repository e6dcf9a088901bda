package oracle.dbtools.raptor.metrics.observable;

import javafx.beans.property.MapProperty;

import oracle.dbtools.raptor.metrics.listener.DXTableChanges;

/**
 * Adapter that synchronizes a MapProperty of rows, keyed by row key, to a DXTable item on the engine thread.
 */
class TableItemChangeMapAdapter extends StructuredItemChangeAdapter<DXTableChanges> {

    private final MapProperty<DXKey, DXRow> property;

    TableItemChangeMapAdapter(MapProperty<DXKey, DXRow> property) {
        this.property = property;
    }

    @Override
    Class<DXTableChanges> getItemClass() {
        return DXTableChanges.class;
    }

    @Override
    void onChange(long version, DXTableChanges changes) {
        setUpdating(true);
        // if no longer available clear the property
        if (!isAvailable()) {
            property.clear();
        }
        
        // remove removed rows
        for (DXTableChanges.Key rowKey : changes.getRemovedRowKeys()) {
            Key mKey = new Key(rowKey);
            property.remove(mKey);
        }
        
        // update changed cell values
        for (DXTableChanges.Row row : changes.getChangedRows()) {
            Key mKey = new Key(row.getRowKey());
            DXRow localRow = property.get(mKey);
            if (localRow == null) {
                continue;
            }
            for (String columnName : localRow.getNames()) {
                localRow.get(columnName, Comparable.class).set(row.getCellValue(columnName, Comparable.class));
            }
        }

        for (DXTableChanges.Row row : changes.getAddedRows()) {
            DXRow newRow = new Row(row);
            property.put(newRow.getKey(), newRow);
        }

        setAvailable();
        setUpdating(false);

    }

}
