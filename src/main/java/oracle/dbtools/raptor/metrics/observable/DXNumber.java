package oracle.dbtools.raptor.metrics.observable;

import javafx.beans.value.ObservableNumberValue;

/**
 * Representation of a numeric value.
 */
public interface DXNumber
    extends ObservableNumberValue, DXObservable
{
}
