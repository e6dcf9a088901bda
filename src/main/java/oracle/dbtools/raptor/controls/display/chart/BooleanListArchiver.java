package oracle.dbtools.raptor.controls.display.chart;

import java.util.List;

/**
 * Handles storage of a list of Booleans
 */
abstract class BooleanListArchiver extends ListArchiver <Boolean> {

    @Override
    void verifyValue (ChartPropertyManagerImpl manager, List<Boolean> value) {
        // No need to verify boolean values
    }


    Boolean itemFromRep (String rep) {

        // Any text other than "true", ignoring case, becomes false.
        return Boolean.parseBoolean (rep);
    }


    String repFromItem (Boolean item) {

        return item.toString ();
    }


    @Override
    Class primitiveClass () {

        return Boolean.class;
    }

    @Override
    Object getDefaultItem () {

        // New list elements start as false.
        return false;
    }
}
