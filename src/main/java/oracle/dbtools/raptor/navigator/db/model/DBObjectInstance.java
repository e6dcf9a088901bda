package oracle.dbtools.raptor.navigator.db.model;

import java.sql.SQLException;
import java.util.List;

import oracle.dbtools.raptor.navigator.model.AbortException;

/**
 * Instance of a database schema object.  This can be a top-level
 * object (such as a table or index), or a child object (such as
 * a column).
 */
public interface DBObjectInstance extends DBChildInstance {
    /**
     * Get the list of direct children within this container. The child type may be null 
     * or a valid ChildType for this object.  If the child type is null, then only 
     * "included" (non-folder) sub-objects are returned.  For example, the Department 
     * object may return the "Employees" collection from calling listChildren(null),
     * but not indexes.  Once child type is specified, the object may return different 
     * children.
     *
     * @param childType the child type to retreive, or null for included children
     * @return a list of children within the container
     */
    public List<DBChildInstance> listChildren(String childType) throws SQLException, AbortException;

}
