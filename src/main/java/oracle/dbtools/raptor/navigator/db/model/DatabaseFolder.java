package oracle.dbtools.raptor.navigator.db.model;

import java.util.Set;

/**
 * Extended database folder entry.  Used only when defining folders
 * within an object.
 */
public interface DatabaseFolder extends WeightedDatabaseContainer {
    /**
     * Schema to search instead of the current one. Null, the AbstractDatabaseFolder default, means
     * no override.
     */
    public String getSchemaOverride();

    /**
     * Returns true if the search for the schema override should only go up one level
     * from where the folder is defined.
     *
     * @return true if schema should be immediately above the root type
     */
    public boolean isCurrentSchemaOnly();

    /**
     * Whether the folder opens on a single click; false by default.
     */
    public boolean isSingleClickOpen();
    
    /**
     * Should the folder ignore the default comparator?  Only set this to true
     * if there is a specific reason why your folder should appear in a different
     * location than where the weight defines it to be.
     *
     * @return true if node should preserve its order
     */
    public boolean ignoreDefaultComparator();
    
    /**
     * Licenses this folder requires.
     */
    public Set<String> getRequiredLicenses();
}
