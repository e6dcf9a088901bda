package oracle.dbtools.raptor.navigator.db;

import java.util.HashSet;
import java.util.Set;

/**
 * An object that maintains a cache of editable object types. By default
 * tables, views, indexes, sequences, materialized views, materialized view
 * logs and (public) database links are editable. An application can augment 
 * the collection for its needs by calling the addEditableType() method. 
 */
public final class EditableTypesRegistry
{    
    /**
     * A plain HashSet with no synchronization. Names match exactly and are case-sensitive.
     */
    private static final Set<String> EDITABLE_TYPES = new HashSet<String>();
    
    static
    {
        // initialize the EDITABLE_TYPES object
        EDITABLE_TYPES.add( "TABLE" );
        EDITABLE_TYPES.add("VIEW");
        EDITABLE_TYPES.add( "INDEX" );
        EDITABLE_TYPES.add( "SEQUENCE" );
        EDITABLE_TYPES.add("MATERIALIZED VIEW");
        EDITABLE_TYPES.add("MATERIALIZED VIEW LOG");
        EDITABLE_TYPES.add("DATABASE LINK");
        EDITABLE_TYPES.add("PUBLIC DATABASE LINK");
    }
    
    /**
     * Types can only be added, never removed. Adding an existing name changes nothing.
     */
    public static void addEditableType(String objType)
    {
        EDITABLE_TYPES.add(objType);
    }
    
    public static boolean canEditType(String objType)
    {
        return EDITABLE_TYPES.contains(objType);
    }
    
}
// end of class EditableTypesRegistry
