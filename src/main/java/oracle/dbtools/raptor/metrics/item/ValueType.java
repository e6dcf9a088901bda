package oracle.dbtools.raptor.metrics.item;

import oracle.dbtools.raptor.metrics.engine.ValueConverter;

/**
 * Converts a raw column value to T; the numeric and boolean implementations map null to null.
 */
public interface ValueType<T>  {
    T toValue(final Object value);

    /**
     * The value of a raw (JDBC) value of a job's data; null stays null.
     */
    default T rawToGeneric(ValueConverter converter, Object raw) {
        return raw == null ? null : toValue(converter.convert(raw));
    }
}
