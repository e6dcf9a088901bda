/*
 * Copies the key cell values of a table-change key into an insertion-ordered map. Equality and
 * hash come from that map, so keys with the same names and values are equal whatever their order.
 */
package oracle.dbtools.raptor.metrics.observable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.metrics.listener.DXTableChanges;

/**
 * A row key taken from the key of a table change.
 */
final class Key implements DXKey {

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    Key(DXTableChanges.Key key) {
        for (String name : key.getKeyCellNames()) {
            // Values are read as Object, so key equality rests on each cell value's own equals.
            values.put(name, key.getCellValue(name, Object.class));
        }
    }

    @Override
    public List<String> getNames() {
        // Returns a fresh list, so callers cannot change the key through it.
        return new ArrayList<String>(values.keySet());
    }

    @Override
    public Object get(String name) {
        return values.get(name);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Key && ((Key) obj).values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
