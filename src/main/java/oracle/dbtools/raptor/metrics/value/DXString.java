package oracle.dbtools.raptor.metrics.value;

import javafx.beans.value.ObservableStringValue;

/**
 * Property that holds a read only string value.
 * <p>
 * This interface (and similar properties defined in this package) represents
 * string cell values present in {@link DXRow PropertyRow} objects. 
 */
public interface DXString extends ObservableStringValue, DXValue {

}
