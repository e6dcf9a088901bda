package oracle.dbtools.raptor.metrics.engine;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data a job loaded: named columns of values (one value per row), and named nested maps. Items
 * find their data by a path of names: the last names a column, the ones before it nested maps.
 */
public final class DataMap {

    private final Map<String, List<?>> columns;
    private final Map<String, DataMap> children;

    private DataMap(Map<String, List<?>> columns, Map<String, DataMap> children) {
        this.columns = columns;
        this.children = children;
    }

    /**
     * A map of columns only; null data (e.g. of a canceled run) gives an empty map.
     */
    public static DataMap createLeaf(Map<String, ? extends List<?>> data) {
        Map<String, List<?>> columns = new LinkedHashMap<String, List<?>>();
        if (data != null) {
            columns.putAll(data);
        }
        return new DataMap(columns, Collections.<String, DataMap>emptyMap());
    }

    /**
     * A map of columns and nested maps.
     */
    public static DataMap create(Map<String, ? extends List<?>> columns, Map<String, DataMap> children) {
        return new DataMap(new LinkedHashMap<String, List<?>>(columns), new LinkedHashMap<String, DataMap>(children));
    }

    public boolean isEmpty() {
        return columns.isEmpty() && children.isEmpty();
    }

    /**
     * The values of a column of this map, or null.
     */
    public List<?> getColumnValue(String column) {
        return columns.get(column);
    }

    /**
     * The values of the column the path names, or null.
     */
    public List<?> getColumnValue(List<String> path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        DataMap map = getDataMap(path.subList(0, path.size() - 1));
        return map != null ? map.getColumnValue(path.get(path.size() - 1)) : null;
    }

    /**
     * The nested map the path names (this map for an empty path), or null.
     */
    public DataMap getDataMap(List<String> path) {
        DataMap map = this;
        if (path != null) {
            for (String name : path) {
                map = map.children.get(name);
                if (map == null) {
                    return null;
                }
            }
        }
        return map;
    }
}
