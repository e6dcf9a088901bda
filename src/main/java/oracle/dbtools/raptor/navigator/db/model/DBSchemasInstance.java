package oracle.dbtools.raptor.navigator.db.model;

/**
 * Instance of the schemas container node.
 *
 * This is a container-only instance, with no ObjectInstance position
 * in the hierarchy.
 */
public interface DBSchemasInstance extends DBContainerInstance {
}
