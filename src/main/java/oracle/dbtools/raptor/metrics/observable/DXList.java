package oracle.dbtools.raptor.metrics.observable;

import javafx.beans.value.ObservableListValue;

/**
 * Representation of a set of {@link DXRow}s.
 */
public interface DXList
   extends ObservableListValue<DXRow>, DXStructured
{
}
