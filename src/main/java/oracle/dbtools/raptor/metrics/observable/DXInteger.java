package oracle.dbtools.raptor.metrics.observable;

import javafx.beans.value.ObservableLongValue;

/**
 * Representation of a {@code Long} value.
 */
public interface DXInteger
    extends ObservableLongValue, DXNumber
{
}
