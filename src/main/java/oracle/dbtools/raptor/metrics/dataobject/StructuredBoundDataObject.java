package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanExpression;

/**
 * The base of the data objects bound to a table item.
 */
public abstract class StructuredBoundDataObject extends AtomicBoundDataObject {

    /**
     * True while a change of the rows is being applied.
     */
    public abstract BooleanExpression getUpdating();
}
