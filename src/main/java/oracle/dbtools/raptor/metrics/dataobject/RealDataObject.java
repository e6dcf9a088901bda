package oracle.dbtools.raptor.metrics.dataobject;

import javafx.beans.value.ObservableDoubleValue;

/**
 * A data object with a real value.
 */
public interface RealDataObject extends NumberDataObject {

    @Override
    ObservableDoubleValue getObservable();
}
