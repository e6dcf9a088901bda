package oracle.dbtools.raptor.controls.display.chart;

import java.util.Map;

/**
 * Serializes and restores property values.
 */
abstract class Archiver <T> {

    /**
     * Deserializes a property value from a String map, which must contain a key
     * for the property's name.
     *
     * @param propertyName
     *            the property's {@link PropertyName}
     * @param map
     *            the String map from which the property will be deserialized
     *            @return the property value, which could be null if not found in
     *            the map
     */
    abstract T load (PropertyName propertyName, Map <String, String> map);

    /**
     * Ensures that the supplied value is a new object if it contains references
     * to the old object or if its mutability is a concern to the property
     * manager.
     * @param value the supplied value
     * @return the object to own
     */
    T getOwnableValue (T value) {
        // The default hands back the same instance, which suits only values the manager need not
        // copy, such as Boolean or Character.
        return value;
    }

    /**
     * Retrieves this archiver type's default value
     *
     * @param manager  the property manager for this archiver
     *
     * @return an object representing the default value
     */
    abstract T getDefault (ChartPropertyManagerImpl manager);

    /**
     * Ensures that a loaded or set value is legal.
     *
     * @param manager
     *            the {@link ChartPropertyManagerImpl} in which this value is
     *            used
     * @param value
     *            the value to verify
     */
    abstract void verifyValue (ChartPropertyManagerImpl manager, T value);

    /**
     * Serializes a property value into a string map supplied by the property
     * manager.
     *
     * @param propertyName
     *            the property's {@link PropertyName}
     * @param map
     *            the string map that will associate the property name with the
     *            serialized value
     * @param value
     *            the property value
     */
    abstract void save (PropertyName propertyName, Map <String, String> map, T value);

    /**
     * Designates the class of this archiver type's primitive values.
     *
     * @return the primitive value class
     */
    abstract Class primitiveClass ();
    /**
     * If the property value is a {@link java.util.List}, its collection type
     * should be designated here.
     *
     * @return the {@link java.util.List} type, or <code>null</code> if the
     *         property value doesn't use {@link java.util.List}s
     */
    Class collectionClass () {

        // Null marks a property that holds a single value rather than a List.
        return null;
    }

    /**
     * Only applicable to the property type whose values are stored in
     * {@link java.util.List}s.
     *
     * @return the default object for filling in a new {@link java.util.List}
     *         element, or <code>null</code> if the type is not applicable
     */
    Object getDefaultItem () { return null; }
}
