/*
 * Menu action whose work is done in setArgs, where the argument picks the comparator
 * PlSqlArguments sorts with; launch does nothing.
 */
package oracle.dbtools.raptor.dialogs.actions;

import oracle.dbtools.raptor.navigator.plsql.LocationComparator;
import oracle.dbtools.raptor.navigator.plsql.NameComparator;
import oracle.dbtools.raptor.navigator.plsql.PlSqlArguments;
import oracle.dbtools.raptor.navigator.plsql.TypeNameComparator;

public class SortBy extends AbstractMenuAction {
    public void launch() {
    }
    
    /**
     * Accepts LOCATION, NAME or TYPE_NAME, matched case-sensitively; any other value, including
     * null, leaves the current sort unchanged.
     */
    public void setArgs(String args) {
        if("LOCATION".equals(args)) {
            PlSqlArguments.setSort(new LocationComparator());
        } else if("NAME".equals(args)) {
            PlSqlArguments.setSort(new NameComparator());
        } else if("TYPE_NAME".equals(args)) {
            PlSqlArguments.setSort(new TypeNameComparator());
        }
    }
    
}
