package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * PropertyService provides a typed set of properties keyed by resource and property name
 */
abstract class PropertyService {

    /**
     * transient values
     */
    private final Map<String, String> transientValues = new HashMap<String, String>();

    /**
     * get a string property
     *
     * @param resource  the resource id
     * @param property  the property name
     * @param dfltValue the default value
     * @return the value
     */
    String get(URI resource, String property, String dfltValue) {
        String key = getKey(resource, property);
        String value = getProperty(key);
        if (value == null) {
            // A missing property yields the default, and a null default yields an empty string, so
            // this never returns null.
            value = dfltValue != null ? dfltValue : "";
        }
        return value;
    }

    /**
     * get a long property
     *
     * @param resource  the resource id
     * @param property  the property name
     * @param dfltValue the default value
     * @return the value
     */
    long get(URI resource, String property, long dfltValue) {
        String key = getKey(resource, property);
        String svalue = getProperty(key);
        long lvalue;
        if (svalue != null) {
            try {
                lvalue = Long.parseLong(svalue);
            } catch (NumberFormatException e) {
                // A stored value that is not a valid long is logged and replaced by the default
                // instead of failing the caller.
                Engine.logger.log(Level.WARNING, "error loading property '" + key + "'", e);
                lvalue = dfltValue;
            }
        } else {
            lvalue = dfltValue;
        }
        return lvalue;
    }

    /**
     * get a double property
     *
     * @param resource  the resource id
     * @param property  the property name
     * @param dfltValue the default value
     * @return the value
     */
    double get(URI resource, String property, double dfltValue) {
        String key = getKey(resource, property);
        String svalue = getProperty(key);
        double dvalue;
        if (svalue != null) {
            try {
                dvalue = Double.parseDouble(svalue);
            } catch (NumberFormatException e) {
                // Unparseable text is logged and the default returned, as for long values.
                Engine.logger.log(Level.WARNING, "error loading property '" + key + "'", e);
                dvalue = dfltValue;
            }
        } else {
            dvalue = dfltValue;
        }
        return dvalue;
    }

    /**
     * get a boolean property
     *
     * @param resource  the resource id
     * @param property  the property name
     * @param dfltValue the default value
     * @return the value
     */
    boolean get(URI resource, String property, boolean dfltValue) {
        String key = getKey(resource, property);
        String svalue = getProperty(key);
        boolean bvalue;
        if (svalue != null) {
            // Any stored text other than "true" (in any case) reads as false; the default applies
            // only when nothing is stored.
            bvalue = Boolean.parseBoolean(svalue);
        } else {
            bvalue = dfltValue;
        }
        return bvalue;
    }

    /**
     * set a string property
     *
     * @param resource   the resource id
     * @param property   the property name
     * @param value      the value
     * @param persistent <code>true</code> to persist the property, <code>false</code> for a
     *                   transient property
     */
    void set(URI resource, String property, String value, boolean persistent) {
        String key = getKey(resource, property);
        // Null is stored as an empty string, so a later get returns "" rather than its default.
        value = value != null ? value : "";
        setProperty(key, value, persistent);
    }

    /**
     * set a long property
     *
     * @param resource   the resource id
     * @param property   the property name
     * @param value      the value
     * @param persistent <code>true</code> to persist the property, <code>false</code> for a
     *                   transient property
     */
    void set(URI resource, String property, long value, boolean persistent) {
        String key = getKey(resource, property);
        String svalue = Long.toString(value);
        setProperty(key, svalue, persistent);
    }

    /**
     * set a double property
     *
     * @param resource   the resource id
     * @param property   the property name
     * @param value      the value
     * @param persistent <code>true</code> to persist the property, <code>false</code> for a
     *                   transient property
     */
    void set(URI resource, String property, double value, boolean persistent) {
        String key = getKey(resource, property);
        // Double.toString output parses back to the same double with Double.parseDouble.
        String svalue = Double.toString(value);
        setProperty(key, svalue, persistent);
    }

    /**
     * set a boolean property
     *
     * @param resource   the resource id
     * @param property   the property name
     * @param value      the value
     * @param persistent <code>true</code> to persist the property, <code>false</code> for a
     *                   transient property
     */
    void set(URI resource, String property, boolean value, boolean persistent) {
        String key = getKey(resource, property);
        String svalue = Boolean.toString(value);
        setProperty(key, svalue, persistent);
    }

    /**
     * retrieve a persistent string property
     *
     * @param key the property key
     * @return the value, or <code>null</code> if the property has not been set
     */
    abstract String getPersistentProperty(String key);

    /**
     * set a persistent string property
     *
     * @param key   the property key
     * @param value the property value
     */
    abstract void setPersistentProperty(String key, String value);

    private String getKey(URI resource, String property) {
        // Keys join resource and property with '#', e.g. resource a:b and property x give "a:b#x".
        return resource.toString() + "#" + property;
    }

    private String getProperty(String key) {
        // Transient values shadow persistent ones for the same key.
        String value = transientValues.get(key);
        if (value == null) {
            value = getPersistentProperty(key);
        }
        return value;
    }

    private void setProperty(String key, String value, boolean persistent) {
        if (persistent) {
            setPersistentProperty(key, value);
            // Dropping any transient value makes the newly persisted value visible; otherwise an
            // earlier transient set would keep hiding it.
            transientValues.remove(key);
        } else {
            // Transient values live only in this map and are never passed to
            // setPersistentProperty.
            transientValues.put(key, value);
        }
    }

}
