package oracle.dbtools.raptor.metrics.observable;

import java.util.List;

import javafx.beans.property.ObjectProperty;

/**
 * A row of a table item; each cell is a property that follows the cell's value.
 */
public interface DXRow {

    DXKey getKey();

    /**
     * The cell names in their order.
     */
    List<String> getNames();

    /**
     * The cell of that name, or null.
     */
    <T> ObjectProperty<T> get(String name, Class<T> type);
}
