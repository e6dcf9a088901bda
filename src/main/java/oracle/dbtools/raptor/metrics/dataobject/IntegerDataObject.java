package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.value.ObservableLongValue;

/**
 * A data object with an integer value.
 */
public interface IntegerDataObject extends NumberDataObject {

    @Override
    ObservableLongValue getObservable();
}
