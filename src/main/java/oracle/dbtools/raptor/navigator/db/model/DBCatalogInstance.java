package oracle.dbtools.raptor.navigator.db.model;

/**
 * Instance of a catalog.
 */
public interface DBCatalogInstance extends DBChildInstance {
    /**
     * Returns the schemas container nested below this catalog.
     */
    public DBSchemasInstance getSchemasInstance();
}
