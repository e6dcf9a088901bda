package oracle.dbtools.raptor.navigator.db.jdbc;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.DBItemInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseItem;
import oracle.javatools.db.Database;

/**
 * Item instance that keeps its properties in a private map and reaches the database through its
 * JDBCNavProvider.
 */
class JDBCInstance implements DBItemInstance {

    /**
     * Property key under which a Schema object is stored.
     */
    static public final String SCHEMA_KEY = "dbapi.schema";
    /**
     * Property key under which a SchemaObject is stored.
     */
    static public final String SCHEMA_OBJECT_KEY = "dbapi.schemaobject";

    // The JDBCNavProvider instance that created this JDBCInstance
    protected JDBCNavProvider m_factory;


    private DatabaseItem m_desc;
    private Map<String, Object> m_props;

    /**
     * Create a JDBCInstance for a JDBCNavProvider.
     *
     * @param factory a non-null factory
     * @param desc a non-null object descriptor
     */
    protected JDBCInstance(JDBCNavProvider factory, DatabaseItem desc) {
        // The map is created before the asserts, which only run when assertions are enabled.
        m_props = new HashMap<String, Object>();
        assert factory != null;
        assert desc != null;
        m_factory = factory;
        m_desc = desc;
    }


    public DatabaseItem getDescriptor(){
        return m_desc;
    }

    public void setProperty(String key, Object value) {
        m_props.put(key, value);
    }

    public Object getProperty(String key) {
        return m_props.get(key);
    }

    /**
     * This is the live key set of the property map, so later setProperty calls show up in it.
     */
    public Set<String> getPropertyKeys() {
        return m_props.keySet();
    }

    public ObjectFactory getObjectFactory() {
        return m_factory;
    }

    protected Database getDatabase() {
        return m_factory.getDatabase();
    }


}
