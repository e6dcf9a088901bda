package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.value.ObservableMapValue;

import oracle.dbtools.raptor.metrics.observable.DXKey;
import oracle.dbtools.raptor.metrics.observable.DXRow;

/**
 * A data object with the rows of a table item by their keys.
 */
public interface MapDataObject extends DataObject {

    @Override
    ObservableMapValue<DXKey, DXRow> getObservable();

    /**
     * True while a change of the rows is being applied.
     */
    BooleanExpression getUpdating();
}
