/*
 * Stores a Character property as a one-character string under the key from propertyName.get(). A
 * missing key loads as null, and the default is a space.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.util.Map;

/**
 * Handles serialization and deserialization of Character property types
 */
class CharArchiver extends Archiver <Character> {

    Character load (PropertyName propertyName, Map <String, String> map) {

        Character charValue;
        String stringValue;

        stringValue = map.get (propertyName.get ());

        if (stringValue != null) {

            // Only the first character is kept, so a stored "abc" loads as 'a'; an empty stored
            // string throws StringIndexOutOfBoundsException.
            charValue = Character.valueOf (stringValue.charAt (0));
        }
        else {

            charValue = null;
        }

        return charValue;
    }


    @Override
    Character getDefault (ChartPropertyManagerImpl manager) {

        return ' ';
    }

    @Override
    void verifyValue (ChartPropertyManagerImpl manager, Character value) {
        // No need to verify character values
    }


    void save (PropertyName propertyName, Map <String, String> map, Character value) {

        map.put (propertyName.get (), value.toString ());
    }


    Class primitiveClass () {

        return Character.class;
    }

}
