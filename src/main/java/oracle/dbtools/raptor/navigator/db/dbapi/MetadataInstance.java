/*
 * Base for the navigator's node instances. It pairs a factory and a descriptor with a mutable
 * string-keyed property map, which subclasses use to pass context such as type, schema and name
 * down to child nodes.
 */
package oracle.dbtools.raptor.navigator.db.dbapi;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.DBItemInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseItem;
import oracle.javatools.db.Database;

class MetadataInstance implements DBItemInstance {
    public final static String SCHEMA_KEY = "dbapi.schema";
    public final static String SCHEMA_OBJECT_KEY = "dbapi.schemaobject";
    
    protected MetadataObjectFactory m_factory;
    private DatabaseItem m_desc;
    private Map<String, Object> m_props = new HashMap<>();

    protected MetadataInstance(MetadataObjectFactory factory,
                               DatabaseItem desc) {
        super();
        // These checks run only when assertions are enabled; otherwise null arguments are
        // accepted.
        assert factory != null;
        assert desc != null;
        m_factory = factory;
        m_desc = desc;
    }

    public DatabaseItem getDescriptor() {
        return m_desc;
    }

    public void setProperty(String key, Object prop) {
        m_props.put(key, prop);
    }

    public Object getProperty(String key) {
        return m_props.get(key);
    }

    public Set<String> getPropertyKeys() {
        // Returns the map's live key view, not a copy, in no fixed order.
        return m_props.keySet();
    }

    public ObjectFactory getObjectFactory() {
        return m_factory;
    }
    
    protected Database getDatabase() {
        return m_factory.getDatabase();
    }
}
