package oracle.dbtools.raptor.navigator.db.model;

import java.sql.SQLException;
import java.util.List;

import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.model.AbortException;

/**
 * FilterChildProvider implementations are used to delegate listing of children
 * from an object.  This is used for filters which apply to all objects, as
 * well as complex filters such as the Relationship Browser.
 */
public interface FilterChildProvider {
    /**
     * Lists the children which belong to the specified parent node.
     * This list will live within the delegate object, underneath
     * the object which has declared this implementation.
     *
     * @param parent the object whose child list should be populated
     * @param filter the filter which defines which objects to include
     * @return a list of children which should execute the custom filter
     */
    public List<? extends DBChildInstance> listChildren(DatabaseNode parent, String filter) throws AbortException, SQLException;
}
