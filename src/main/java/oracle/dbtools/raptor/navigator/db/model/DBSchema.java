package oracle.dbtools.raptor.navigator.db.model;

/**
 * Top-level schema entry.  This class is used to begin the schema
 * hierarchy below a container.
 *
 */
public interface DBSchema extends DatabaseItem {
    //
    // All actions for schemas are handled by the schema container.
    //
}
