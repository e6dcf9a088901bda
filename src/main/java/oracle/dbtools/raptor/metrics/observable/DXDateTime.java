package oracle.dbtools.raptor.metrics.observable;

import java.time.LocalDateTime;

import javafx.beans.value.ObservableObjectValue;

/**
 * Representation of a {@link LocalDateTime} value.
 */
public interface DXDateTime
   extends ObservableObjectValue<LocalDateTime>, DXObservable
{
}
