package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.value.ObservableStringValue;

/**
 * A data object with a text value.
 */
public interface StringDataObject extends DataObject {

    @Override
    ObservableStringValue getObservable();
}
