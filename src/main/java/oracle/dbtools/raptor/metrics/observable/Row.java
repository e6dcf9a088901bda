/*
 * Builds a row from a table-change row. Its key becomes a Key, and each cell value is wrapped in
 * its own property, named after the cell and owned by this row, kept in cell order.
 */
package oracle.dbtools.raptor.metrics.observable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import oracle.dbtools.raptor.metrics.listener.DXTableChanges;

/**
 * A row taken from a row of a table change.
 */
final class Row implements DXRow {

    private final Key key;
    private final Map<String, ObjectProperty<Object>> cells = new LinkedHashMap<String, ObjectProperty<Object>>();

    Row(DXTableChanges.Row row) {
        key = new Key(row.getRowKey());
        for (String name : row.getCellNames()) {
            cells.put(name, new SimpleObjectProperty<Object>(this, name, row.getCellValue(name, Object.class)));
        }
    }

    @Override
    public DXKey getKey() {
        return key;
    }

    @Override
    public List<String> getNames() {
        return new ArrayList<String>(cells.keySet());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> ObjectProperty<T> get(String name, Class<T> type) {
        // The double cast checks nothing against type, so a cell holding another class fails only
        // where its value is used as T. An unknown name gives null.
        return (ObjectProperty<T>) (ObjectProperty<?>) cells.get(name);
    }
}
