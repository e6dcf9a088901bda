package oracle.dbtools.raptor.navigator.db;

/**
 * Folder whose objects share one type under a named connection.
 */
public interface ObjectTypeFolder {
    /**
     * Get the folder type, e.g CATEGORY or SCHEMA
     */
    public String getFolderType();

    /**
     * Get the object type, e.g. TABLE, INDEX.
     */
    public String getTypeName();

    /**
     * Get the connection name.
     */
    public String getConnectionName();
}
