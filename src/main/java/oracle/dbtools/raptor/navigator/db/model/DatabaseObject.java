package oracle.dbtools.raptor.navigator.db.model;

/**
 * DBObject delegate which is associated with entries in the
 * hierarchy.  DBObjects should be accessed generically
 * using getChildren() whenever possible.
 * <p>
 * NOTE: There are two possible ways to add folders or custom
 * object types to the hierarchy:
 * <ol>
 *   <li>Add child entries to the SCHEMA_TYPE definition
 *       and use DBObjectFilter to filter roots from datamodel.xml.</li>
 *   <li>Add a new SCHEMA_TYPE="XxxAmbassador" declared within
 *       datamodel.xml or ChildInstances.xml.  This will add
 *       a virtual entry to the hierarchy which has a custom
 *       way of listing children as a delegate.</li>
 * </ol>
 * <p>
 * The main advantage to using ObjectType definitions in the
 * model layer is that it is composable; this means that
 * multiple children can be added to a given parent by simply
 * reloading the DBModel entry.  An example of this would be
 * the JDCS module adding Java objects (such as JAVA_CLASS)
 * to other DDL objects.  A disadvantage, on the other hand,
 * is that certain operations must be available generally in
 * order to be shared among DDL objects.
 * <p>
 * The advantage to using one of the "getChildProvider" options
 * is that it allows for dynamic child lists.  An example would
 * be the use of "All Objects" which lists all DBChild instances.
 * A disadvantage, on the other hand, is that this entry will
 * only be available when ChildInstances.xml is included on
 * the classpath.
 */
public interface DatabaseObject extends DatabaseItem {
    /**
     * Get an array of all possible child types that can be used for
     * this object; used by the navigator to populate child folders.
     *
     * @return an array of all supported child types
     */
    public ChildType[] getChildTypes();
    /**
     * Get a specific child type for this object type.
     *
     * @param childtype a DBType indicating which children to get
     * @return information about the specified type
     */
    public ChildType getChildType(String childtype);
    
    /**
     * Returns a provider which lists children in a custom fashion.
     * Unlike ambassadors, there is no corresponding virtual object
     * instance to associate with an entry in the hierarchy.  The
     * child list is essentially nested below the object which is
     * being delegated.
     *
     * @param childtype the name of the child type for the delegate
     * @return the implementation class or null
     */
    public Class<? extends FilterChildProvider> getChildProvider(String childtype);
}
