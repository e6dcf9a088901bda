package oracle.dbtools.raptor.navigator.db.model;

import java.sql.SQLException;
import java.util.List;

import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.query.QueryProgressListener;

/**
 * Instance of a node whose children are read from the database. Both listChildren() forms may
 * throw AbortException, which lockConnection() raises when the connection lock is not obtained.
 * Filter state is kept per node: promptForFilter() stores new criteria only when the dialog is
 * confirmed, and isFiltered() must return false right after clearFilter().
 */
public interface DBContainerInstance extends DBItemInstance {
    /**
     * Get the list of direct children within this container.
     * @return a list of children within the container
     */
    public List<? extends DBChildInstance> listChildren() throws SQLException, AbortException;

    /**
     * Whether the children can be listed now. Folders and categories decide for themselves (e.g.
     * a folder whose query needs a newer database); any other container can always list them.
     */
    public default boolean canLoadChildren() {
        return true;
    }
    /**
     * Get the list of direct children within this container.
     * @return a list of children within the container
     */
    public List<? extends DBChildInstance> listChildren(QueryProgressListener listener) throws SQLException, AbortException;
    
    /**
     * Prompt the user using a filter dialog.  If the user modifies the filter
     * criteria, the filter must be remembered and tracked so it can be applied
     * to future queries.
     * <p>
     * This should typically be implemented using a Dialog.
     *
     * @return true if the filter criteria was "changed", false if the dialog was cancelled
     */
    public boolean promptForFilter();

    /**
     * Is this node filtered?  If so, two things happen:
     * <ol>
     *   <li>Optional query arguments are added.</li>
     *   <li>The node proxy displays with a "filtered" icon.</li>
     * </ol>
     */
    public boolean isFiltered();

    /**
     * Clear the filter state.
     * <p>
     * This could either fire a notification (such as headStructureChanged) or
     * could silently fail as an internal state.  Calling isFiltered() after
     * clearFilter() must return false. 
     */
    public void clearFilter();
    
    /**
     * Can this node have an associated filter?  If so, this will cause
     * a context menu item to display so that the user can request
     * the filter dialog.
     *
     * @return true if this instance has filterable columns
     */
    public boolean canHaveFilter();
}
