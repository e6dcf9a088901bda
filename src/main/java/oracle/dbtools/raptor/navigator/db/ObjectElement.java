package oracle.dbtools.raptor.navigator.db;

import oracle.dbtools.raptor.navigator.impl.ViewableElement;

/**
 * Navigator element for one database object, identified by its type, its name and its connection
 * name.
 */
public interface ObjectElement extends ViewableElement {
    /**
     * Get the DB object type, e.g. TABLE, VIEW.
     */
    public String getTypeName();

    /**
     * Get the name of the object.
     */
    public String getName();

    /**
     * Get the connection name.
     */
    public String getConnectionName();
}
