package oracle.dbtools.raptor.metrics.observable;

import javafx.beans.value.ObservableDoubleValue;

/**
 * Representation of a {@code Double} value.
 */
public interface DXReal
    extends ObservableDoubleValue, DXNumber
{
}
