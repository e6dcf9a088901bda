package oracle.dbtools.raptor.metrics.value;

import javafx.beans.binding.BooleanExpression;

/**
 * Property that holds a read only, generic value. 
 * <p>
 * This interface (and similar properties defined in this package) represents
 * cell values present in {@link DXRow PropertyRow} objects. 
 */
public interface DXValue {
    
    /**
     * Property that represents value availability: a value is available when it's observed at least once.
     * @return A read only boolean property.
     */
    BooleanExpression isAvailable();
}
