package oracle.dbtools.raptor.navigator.db.model;

import java.util.Set;

import oracle.dbtools.raptor.navigator.ObjectFactory;

/**
 * Common view of every navigator instance: a descriptor, a property bag and the ObjectFactory it
 * belongs to.
 */
public interface DBItemInstance {
    
    public DatabaseItem getDescriptor();

    /**
     * Set a property on the instance.  Properties created in this way
     * can be retrieved using getProperty() and getPropertyKeys().
     * @param key a property key
     * @param val a property value
     */
    public void setProperty(String key, Object val);
    /**
     * Get the value of a property which has been set on this instance.
     * @param key a property key
     * @return the value of the property, or null if the property was
     *   never set
     */
    public Object getProperty(String key);
    /**
     * Return the complete set of keys which have been set on this 
     * instance as properties.
     * @return the set of property keys
     */
    public Set<String> getPropertyKeys();

    /**
     * The factory supplies the connection used for queries and locking. Its connection name is
     * part of every filter key.
     */
    public ObjectFactory getObjectFactory();
}
