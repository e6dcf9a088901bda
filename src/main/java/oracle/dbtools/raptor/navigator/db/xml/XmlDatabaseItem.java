/*
 * Base descriptor for navigator items. It stores the database type that getType returns and the
 * navigator descriptor used to resolve resources and icons.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.model.DatabaseItem;
import oracle.dbtools.xml.navigator.IconElement;
import oracle.dbtools.xml.navigator.ItemDescriptor;
import oracle.ide.model.Element;

class XmlDatabaseItem implements DatabaseItem
{
    private String m_type;
    private String m_iconKey;
    private Icon m_icon;
    private NavigatorDescriptor m_desc;
    
    protected XmlDatabaseItem(ItemDescriptor descriptor, NavigatorDescriptor desc, String dbType)
    {
        m_type = dbType;
        m_desc = desc;
        IconElement icon = descriptor.getIcon();
        if (icon != null)
        {
            m_iconKey = icon.getKey();
        }
    }
    
    
    @Override
    public Class<? extends Element> getImplementationClass()
    {
        return null;
    }

    @Override
    public final String getType()
    {
        return m_type;
    }

    @Override
    public final Icon getIcon()
    {
        // The icon is looked up by key on the first call and cached; with no icon key it stays
        // null.
        if (m_icon == null && m_iconKey != null)
        {
            m_icon = XmlNavigatorUtils.getIcon(m_iconKey, m_desc);
        }
        return m_icon;
    }

    protected NavigatorDescriptor getDescriptor()
    {
        return m_desc;
    }

    /**
     * Resolves key through the descriptor's resources; the result is whatever string that resource
     * holds.
     */
    public String getPath(String key)
    {
    	return m_desc.getResource(key);
    }

}
