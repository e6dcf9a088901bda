package oracle.dbtools.raptor.navigator.db.model;

/**
 * Folder for the set of available schemas.
 * <p>
 * Most actions are defined for this node, so in DBDefaults,
 * only getDefaultFocus is defined.  The actions should be
 * added by the Connections extension when the schemas node
 * in the hierarchy is registered.
 */
public interface DBSchemas extends DatabaseContainer {
    /**
     * Return the schema definition.
     * @return a DatabaseItem which "acts" as the schema descriptor.
     */
    public DBSchema getDBSchema();
}
