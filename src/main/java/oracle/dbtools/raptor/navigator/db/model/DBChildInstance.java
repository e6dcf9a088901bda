package oracle.dbtools.raptor.navigator.db.model;

/**
 * Generic instance of a child object.
 */
public interface DBChildInstance extends DBItemInstance {
    // Currently, no additional fields
}
