package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.value.ObservableBooleanValue;

/**
 * A data object with a boolean value.
 */
public interface BooleanDataObject extends DataObject {

    @Override
    ObservableBooleanValue getObservable();
}
