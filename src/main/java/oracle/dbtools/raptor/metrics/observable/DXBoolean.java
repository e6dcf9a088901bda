package oracle.dbtools.raptor.metrics.observable;

import javafx.beans.value.ObservableBooleanValue;

/**
 * Representation of a {@code Boolean} value.
 */
public interface DXBoolean
   extends ObservableBooleanValue, DXObservable
{
}
