package oracle.dbtools.raptor.navigator.db.model;

/**
 * Instance of an object category.
 */
public interface CategoryInstance extends DBTypeOwnerInstance {
    /**
     * Will listChildren() return anything?  This is an optimization
     * so that we can avoid making database accesses if there are
     * no children.
     * @return true if listChildren() will return anything
     */
    public boolean canLoadChildren();
}
