package oracle.dbtools.raptor.navigator.db.model;

/**
 * Top-level container for catalogs.  This is an integration node
 * which is added by the Connections extension.
 *
 * Actions should be registered with the Navigator on
 * the Catalogs container.
 *
 */
public interface Catalogs extends DatabaseContainer {
}
