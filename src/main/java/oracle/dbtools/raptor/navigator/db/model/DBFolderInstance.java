package oracle.dbtools.raptor.navigator.db.model;

import java.sql.SQLException;
import java.util.List;

import oracle.dbtools.raptor.navigator.model.AbortException;

/**
 * Instances which appear in a container that synthesizes itself
 * on the fly.  This could be one of several types of items:
 * <ol>
 *  <li>A folder for a type of object (Indexes)</li>
 *  <li>Folder for an attribute of an object (Columns)</li>
 *  <li>A category for a type of object (Users)</li>
 * </ol>
 * <p>
 * These are usually mapped to intermediate folders within the navigator.
 */
public interface DBFolderInstance extends DBContainerInstance {
    /**
     * Get the type of objects which are within this folder.
     * This is a DBType.
     * @return the type of child objects
     */
    public String getType();

    /**
     * Lists the objects in this folder, narrowed by the given grants and the withsys flag. Unlike
     * listChildren(), the result is typed as DBObjectInstance.
     */
    public List<? extends DBObjectInstance> getChildren(String[] grants, boolean withsys) throws SQLException, AbortException;
    
    /**
     * Will listChildren() return anything?  This is an optimization
     * so that we can avoid making database accesses if there are
     * no children.
     */
    public boolean canLoadChildren();
}
