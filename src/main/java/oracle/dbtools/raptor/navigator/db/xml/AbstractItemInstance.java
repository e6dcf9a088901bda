package oracle.dbtools.raptor.navigator.db.xml;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.DatabaseItem;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.util.ModelUtil;

/**
 * Generic base for database item instances.
 */
public class AbstractItemInstance {
    /**
     * Backs the property accessors. Its contents take part in equality and hashing.
     */
    private Map<String, Object> m_props= new HashMap<String, Object>();
    private DatabaseItem m_desc;
    private ObjectFactory m_factory;

    /** Creates a new instance of AbstractItemInstance */
    protected AbstractItemInstance(ObjectFactory objectFactory) {
        m_factory= objectFactory;
    }

    protected void setDescriptor(DatabaseItem descriptor) {
        m_desc= descriptor;
    }

    /** Gets the associated DatabaseItem descriptor. */ 
    public DatabaseItem getDescriptor() {
        return m_desc;
    }

    public ObjectFactory getObjectFactory() {
        return m_factory;
    }

    public Object getProperty(String key) {
        return m_props.get(key);
    }
    
    public void setProperty(String key, Object val) {
        m_props.put(key, val);
    }

    public Set<String> getPropertyKeys() {
        // A live view of the property map, not a copy. Later setProperty() calls show through it.
        return m_props.keySet();
    }

    /** Helper for equals() implementations. */
    protected boolean equalsImpl(AbstractItemInstance other) {
        // Descriptor and factory must be the very same objects; properties are compared by value.
        return m_desc == other.m_desc &&
               m_factory == other.m_factory &&
               ModelUtil.areEqual(m_props, other.m_props);
    }

    /** Overrides hashCode() */
    @Override
    public int hashCode() {
        // Consistent with equalsImpl(): an identical descriptor and equal properties give equal
        // hashes. Requires a descriptor; with none set this throws NullPointerException.
        return m_desc.hashCode() | m_props.hashCode();
    }

    /**
     * Acquire a Connection lock for the current object factory, using a
     * blocking call that may take some time to return.  This should be
     * used for extended operations where a user may want to cancel the
     * behavior.
     * <p>
     * WARNING: The user <B>must</B> ensure that each try block which
     * uses this method has a finally clause which executes
     * <code>unlockConnection()</code>
     *
     * @param progress the message that is displayed to the user
     * @throws AbortException if the user cancels the Connection lock
     */
    protected void lockConnection(String progress) throws AbortException {
        // A normal return means the lock is held and must be released with unlockConnection() in a
        // finally block. The progress text becomes the exception message.
        if (!Connections.getInstance().lock(m_factory.getConnection())) {
            throw new AbortException(progress);
        }
    }

    /**
     * Call this to release the lock which was acquired from a previous
     * lockConnection() call.
     */
    protected void unlockConnection() {
        // Unlocks the connection the factory returns now, which must be the one that was locked.
        Connections.getInstance().unlock(m_factory.getConnection());
    }
}
