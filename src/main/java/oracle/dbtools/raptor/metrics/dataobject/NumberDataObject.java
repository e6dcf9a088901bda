package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.value.ObservableNumberValue;

/**
 * A data object with a number value.
 */
public interface NumberDataObject extends DataObject {

    @Override
    ObservableNumberValue getObservable();
}
