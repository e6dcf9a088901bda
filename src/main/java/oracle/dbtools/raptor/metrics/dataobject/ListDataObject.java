package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.value.ObservableListValue;

import oracle.dbtools.raptor.metrics.observable.DXRow;

/**
 * A data object with the rows of a table item, in the order they arrived.
 */
public interface ListDataObject extends DataObject {

    @Override
    ObservableListValue<DXRow> getObservable();

    /**
     * True while a change of the rows is being applied.
     */
    BooleanExpression getUpdating();
}
