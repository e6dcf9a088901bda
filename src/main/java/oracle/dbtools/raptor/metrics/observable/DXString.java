package oracle.dbtools.raptor.metrics.observable;

import javafx.beans.value.ObservableStringValue;

/**
 * Representation of a {@code String} value.
 */
public interface DXString
    extends ObservableStringValue, DXObservable
{
}
