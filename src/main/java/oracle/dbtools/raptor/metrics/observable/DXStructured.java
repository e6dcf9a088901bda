package oracle.dbtools.raptor.metrics.observable;

import javafx.beans.binding.BooleanExpression;

/**
 * A property holding the rows of a table item.
 */
public interface DXStructured extends DXObservable {

    /**
     * True while a change of the rows is being applied.
     */
    BooleanExpression getUpdating();
}
