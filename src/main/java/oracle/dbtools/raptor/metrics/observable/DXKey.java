package oracle.dbtools.raptor.metrics.observable;

import java.util.List;

/**
 * The key of a row: the values of its key cells. Keys with equal values are equal.
 */
public interface DXKey {

    List<String> getNames();

    Object get(String name);
}
