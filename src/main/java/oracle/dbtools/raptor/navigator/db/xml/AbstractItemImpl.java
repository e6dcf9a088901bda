package oracle.dbtools.raptor.navigator.db.xml;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.model.DatabaseItem;

/**
 * Abstract implementation of DatabaseItem which delegates to 
 * the parsed XML definition.  This is done so that the common
 * methods are wrapped by the objects which are used internally.
 */
public abstract class AbstractItemImpl implements DatabaseItem {
    /**
     * The parsed XML definition. Until setItemDelegate() is called, getIcon() and getType() return
     * null.
     */
    private DatabaseItem m_delegate;

    public AbstractItemImpl() {
    }

    public void setItemDelegate(DatabaseItem descriptor) {
        m_delegate = descriptor;
    }

    public DatabaseItem getDelegate() {
        return m_delegate;
    }

    @Override
    public Icon getIcon() {
        return null != m_delegate ? m_delegate.getIcon() : null;
    }

    @Override
    public String getType() {
        return null == m_delegate ? null : m_delegate.getType();
    }
}
