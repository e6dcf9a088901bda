package oracle.dbtools.raptor.metrics.value;

import javafx.beans.value.ObservableNumberValue;

/**
 * Property that holds a read only number value.
 * <p>
 * This interface (and similar properties defined in this package) represents
 * numeric cell values present in {@link DXRow PropertyRow} objects. 
 * @see DXDouble
 * @see DXLong
 */
public interface DXNumber extends ObservableNumberValue, DXValue {

}
