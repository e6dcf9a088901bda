/*
 * Represents one catalog in the navigator. It links the catalog descriptor to the object factory
 * that created it and carries a mutable property map, which is filled from the query row that
 * produced the catalog. Schemas beneath the catalog are obtained by handing this instance back to
 * the factory.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.Catalog;
import oracle.dbtools.raptor.navigator.db.model.DBCatalogInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchemasInstance;

public class XmlCatalogInstance implements DBCatalogInstance
{
    private XmlCatalogImpl m_impl;

    private XmlObjectFactory m_factory;
    /**
     * Backing map for getProperty and setProperty. getPropertyKeys returns its live key set, so
     * later setProperty calls show up in it.
     */
    private Map<String, Object> m_props = new HashMap<String, Object>();

    XmlCatalogInstance(XmlObjectFactory factory, XmlCatalogImpl impl)
    {
        m_factory = factory;
        m_impl = impl;
    }

    public boolean promptForFilter()
    {
        return false;
    }

    @Override
    public ObjectFactory getObjectFactory()
    {
        return m_factory;
    }

    @Override
    public Catalog getDescriptor()
    {
        return m_impl;
    }

    @Override
    public Object getProperty(String key)
    {
        return m_props.get(key);
    }

    @Override
    public void setProperty(String key, Object value)
    {
        m_props.put(key, value);
    }

    @Override
    public Set<String> getPropertyKeys()
    {
        return m_props.keySet();
    }

    @Override
    public DBSchemasInstance getSchemasInstance()
    {
        return m_factory.getSchemasInstance(this);
    }

}
