package oracle.dbtools.raptor.metrics.value;

import javafx.beans.value.ObservableListValue;

/**
 * Property that represents a live list of {@link DXRow PropertyRow} objects present in given channel.
 * @param <K> the break column Java type.
 * @see DXRow
 * @see DXMap
 */
public interface DXList<K extends Comparable> extends ObservableListValue<DXRow<K>>, DXValue {

}
