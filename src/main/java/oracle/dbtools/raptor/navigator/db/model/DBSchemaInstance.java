package oracle.dbtools.raptor.navigator.db.model;

/**
 * Instance of a database schema.
 */
public interface DBSchemaInstance extends DBTypeOwnerInstance {

    /**
     * Prompt the user using a filter dialog.  If the user modifies the filter
     * criteria, the filter must be remembered and tracked so it can be applied
     * to future queries.
     * <p>
     * This should typically be implemented using a Dialog.
     *
     * @return true if the filter criteria was "changed", false if the dialog was cancelled
     */
    public boolean promptForSchemaFilter();

    /**
     * Is this node filtered?  If so, two things happen:
     * <ol>
     *   <li>Optional query arguments are added.</li>
     *   <li>The node proxy displays with a "filtered" icon.</li>
     * </ol>
     */
    public boolean isSchemaFiltered();

    /**
     * Clear the filter state.
     * <p>
     * This could either fire a notification (such as headStructureChanged) or
     * could silently fail as an internal state.  Calling isFiltered() after
     * clearFilter() must return false.
     */
    public void clearFilter();

}
