/*
 * Describes a child node type declared under an object type. It keeps the child's queries, node
 * type, folder label and icon settings, plus an optional filter provider class named in the
 * descriptor. The queries, the provider class, the icon and the label are resolved lazily on first
 * use and cached in fields, so later calls reuse them.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.model.ChildType;
import oracle.dbtools.raptor.navigator.db.model.FilterChildProvider;
import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.dbtools.xml.navigator.ChildTypeElement;
import oracle.dbtools.xml.navigator.IconElement;
import oracle.dbtools.xml.navigator.LabelElement;
import oracle.xml.parser.v2.XMLNode;

public class XmlChildImpl extends XmlDatabaseItem implements ChildType
{
    private ObjectQueries m_queries;
    private String m_nodeType;
    private String m_childType;
    private boolean m_showFolder;
    private String m_labelKey;
    private String m_label;
    private String m_iconKey;
    private String m_iconPath;
    private Icon m_icon;
    private String m_provImpl;
    private Class<? extends FilterChildProvider> m_provImplClass;

    XmlChildImpl(String objType, NavigatorDescriptor desc, String dbType, ChildTypeElement descriptor)
    {
        // The base class stores dbType, so getType returns the database type while getChildType
        // returns objType.
        super(descriptor, desc, dbType);
        m_queries = descriptor.getQueries();
        m_nodeType = descriptor.getNodeType();
        m_childType = objType;
        m_provImpl = descriptor.getProviderImplementationClass();
        m_showFolder = descriptor.isShowFolder();
        LabelElement folderLabel = descriptor.getFolderLabel();
        if (folderLabel != null)
        {
            m_labelKey = folderLabel.getKey();
        }
        IconElement folderIcon  = descriptor.getFolderIcon();
        if (folderIcon != null)
        {
            m_iconKey = folderIcon.getKey();
            // An icon path is recorded only when the icon element has no key, so a key always
            // takes precedence in getFolderIcon.
            if (m_iconKey == null)
            {
                m_iconPath = folderIcon.getPath();
            }
        }
    }

    
    ObjectQueries getQueries()
    {
        // Initialises the queries with a null node when none are loaded yet. hasChildListOverride
        // goes through this method, so its count reflects that initialisation.
        if (m_queries.getLoadedQueryCount() == 0)
        {
            m_queries.initQueries((XMLNode) null);
        }
        return m_queries;
    }


    @Override
    public String getNodeType()
    {
        return m_nodeType;
    }

    @Override
    public boolean hasChildListOverride()
    {
        return getQueries().getLoadedQueryCount() > 0;
    }

    @Override
    public String getChildType()
    {
        return m_childType;
    }

    Class<? extends FilterChildProvider> getProviderImpl()
    {
        // The class is loaded and initialised through the descriptor's class loader. A
        // ClassNotFoundException leaves the field null, so the next call tries again. The assert
        // runs only when assertions are enabled.
        if (m_provImplClass == null && m_provImpl != null)
        {
            try
            {
                m_provImplClass = (Class<? extends FilterChildProvider>) Class.forName(m_provImpl, true, getDescriptor().getDescriptorClassLoader());
                assert(FilterChildProvider.class.isAssignableFrom(m_provImplClass));
            } catch (ClassNotFoundException e)
            {
            }
        }
        return m_provImplClass;
    }
  
    
    @Override
    public boolean showAsFolder()
    {
        return m_showFolder;
    }

    @Override
    public Icon getFolderIcon()
    {
        if (m_icon == null)
        {
            if (m_iconKey != null)
            {
                m_icon = XmlNavigatorUtils.getIcon(m_iconKey, getDescriptor());
            }
            else if (m_iconPath != null)
            {
                m_icon = XmlNavigatorUtils.getIcon(m_iconPath);
            }
        }
        return m_icon;
    }

    @Override
    public String getFolderLabel()
    {
        if (m_label == null)
        {
            NavigatorDescriptor desc = getDescriptor();
            // Without a descriptor or a label key, the child type name is used as the label. If
            // the resource lookup yields null, nothing is cached and the lookup repeats on the
            // next call.
            if (desc != null && m_labelKey != null)
            {
                m_label = desc.getResource(m_labelKey);
            }
            else
            {
                m_label = m_childType;
            }
        }
        return m_label;
    }

}
