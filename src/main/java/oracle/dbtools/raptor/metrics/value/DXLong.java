package oracle.dbtools.raptor.metrics.value;

import javafx.beans.value.ObservableLongValue;

/**
 * Property that holds a read only long number value.
 * <p>
 * This interface (and similar properties defined in this package) represents
 * numeric cell values present in {@link DXRow PropertyRow} objects. 
 * @see DXNumber
 */
public interface DXLong extends ObservableLongValue, DXNumber {

}
