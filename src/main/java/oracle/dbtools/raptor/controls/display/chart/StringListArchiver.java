/*
 * Specializes list archiving for string lists: items are kept in their text form unchanged, the
 * list is not checked, and a new item defaults to an empty string; concrete subclasses supply what
 * remains abstract.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.util.List;

abstract class StringListArchiver extends ListArchiver<String> {

    @Override
    void verifyValue(ChartPropertyManagerImpl impl, List<String> list) {

    }

    @Override
    String itemFromRep(String rep) {
        return rep;
    }

    @Override
    String repFromItem(String item) {
        return item;
    }

    @Override
    Class primitiveClass() {
        return String.class;
    }

    @Override
    Object getDefaultItem() {
        return "";
    }

}
