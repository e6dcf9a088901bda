package oracle.dbtools.raptor.metrics.item;

/**
 * Converts a raw column value to T; the numeric and boolean implementations map null to null.
 */
public interface ValueType<T>  {
    T toValue(final Object value);
}
