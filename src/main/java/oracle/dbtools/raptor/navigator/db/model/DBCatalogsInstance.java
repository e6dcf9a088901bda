package oracle.dbtools.raptor.navigator.db.model;

/**
 * Instance of the catalogs container node.
 *
 * This is a container-only instance, with no ObjectInstance position
 * in the hierarchy.
 */
public interface DBCatalogsInstance extends DBContainerInstance {
}
