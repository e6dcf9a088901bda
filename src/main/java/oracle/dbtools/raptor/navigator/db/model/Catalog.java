package oracle.dbtools.raptor.navigator.db.model;

/**
 * Top-level catalog entry.
 *
 */
public interface Catalog extends DatabaseItem {
    //
    // All actions for catalogs are handled by the catalogs container.
    //
}
