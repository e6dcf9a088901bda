package oracle.dbtools.raptor.navigator.db.xml;

import java.sql.Connection;

import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.javatools.buffer.OffsetMark;

/**
 * Implementation of DBChildInstance using an underlying DBObjectInstance.
 * This allows AttributeChildInstance, ConstraintChildInstance, etc to expose
 * an correct ObjectInstance for use by the ObjectFactory (as a cache key)
 * and for ChildInstance (as the underlying instance).
 */
public abstract class AbstractChildInstance extends AbstractItemInstance implements DBChildInstance {
    /**
     * Must be an XmlNodeInstance. setInstanceDelegate() casts the argument and throws
     * ClassCastException for any other DBObjectInstance.
     */
    private XmlNodeInstance m_delegate;

    public OffsetMark offsetMark= null;

    public AbstractChildInstance(ObjectFactory factory) {
        super( factory );
    }

    protected Connection getConnection() {
        return getObjectFactory().getConnection();
    }

    void setInstanceDelegate( DBObjectInstance delegate ) {
        m_delegate = (XmlNodeInstance)delegate;
    }

    protected DBObjectInstance getInstanceDelegate() {
        return m_delegate;
    }

    /**
     * Writes through to the delegate so both hold the same value. Properties set before a delegate
     * is attached are not copied to it later.
     */
    @Override
    public void setProperty(String key, Object val) {
        super.setProperty( key, val );
        if (null != m_delegate) {
            m_delegate.setProperty( key, val );
        }
    }
}
