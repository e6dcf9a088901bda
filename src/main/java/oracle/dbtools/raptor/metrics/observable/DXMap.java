package oracle.dbtools.raptor.metrics.observable;

import javafx.beans.value.ObservableMapValue;

/**
 * Representation of the {@link DXRow}s of a table item by their keys.
 */
public interface DXMap extends ObservableMapValue<DXKey, DXRow>, DXStructured {
}
