package oracle.dbtools.raptor.metrics.value;

import javafx.beans.value.ObservableDoubleValue;

/**
 * Property that holds a read only double number value.
 * <p>
 * This interface (and similar properties defined in this package) represents
 * numeric cell values present in {@link DXRow PropertyRow} objects. 
 * @see DXNumber
 */
public interface DXDouble extends ObservableDoubleValue, DXNumber {

}
