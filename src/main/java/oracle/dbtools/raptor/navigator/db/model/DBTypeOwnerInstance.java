package oracle.dbtools.raptor.navigator.db.model;

import java.util.List;

/**
 * Instance of a schema or folder.
 */
public interface DBTypeOwnerInstance extends DBChildInstance {
    /**
     * Get a list of all root type folders.  This is a shortcut
     * for calling getChildByType("TABLE"), etc.
     *
     * @return the set of existing types
     */
    public List<DBFolderInstance> listTypeFolders();

    /**
     * Return the list of categories which are nested directly below the owner
     * instance.  For example, given a SchemaInstance, this could return:
     * <ul>
     * <li>Views</li>
     * <li>Indexes</li>
     * <li>Constraints</li>
     * <li>etc</li>
     * </ul>
     *
     * @return the top-level object categories
     */
    public List<CategoryInstance> listCategories();
}
