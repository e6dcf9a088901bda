/*
 * Reads and writes a Boolean property as "true" or "false" under the key from propertyName.get().
 * A missing key loads as null, while the default is false, and no value is ever rejected.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.util.Map;

/**
 * Handles serialization and deserialization of Boolean property types
 */
class BooleanArchiver extends Archiver <Boolean> {

    Boolean load (PropertyName propertyName, Map <String, String> map) {

        Boolean booleanValue;
        String stringValue;

        stringValue = map.get (propertyName.get ());

        if (stringValue != null) {

            if (stringValue.equals ("null")) {

                // The literal "null" is read as true
                booleanValue = true;
            }
            else {

                // parseBoolean is case-insensitive, so "TRUE" loads as true and any other text,
                // such as "yes", loads as false.
                booleanValue = Boolean.parseBoolean (stringValue);
            }
        }
        else {

            booleanValue = null;
        }

        return booleanValue;
    }


    @Override
    Boolean getDefault (ChartPropertyManagerImpl manager) {

        return false;
    }

    @Override
    void verifyValue (ChartPropertyManagerImpl manager, Boolean value) {
        // No need to verify boolean values
    }


    void save (PropertyName propertyName, Map <String, String> map, Boolean value) {

        // The value is unboxed here, so it must not be null or a NullPointerException is thrown.
        map.put (propertyName.get (), Boolean.toString (value.booleanValue ()));
    }


    Class primitiveClass () {

        return Boolean.class;
    }
}
