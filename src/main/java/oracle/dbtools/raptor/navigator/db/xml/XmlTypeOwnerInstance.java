package oracle.dbtools.raptor.navigator.db.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.CategoryInstance;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.db.model.DBTypeOwnerInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.db.model.DatabaseItem;
import oracle.dbtools.raptor.navigator.db.model.ObjectCategory;
import oracle.dbtools.raptor.navigator.db.model.ObjectType;
import oracle.javatools.util.ModelUtil;

/**
 * Abstract superclass implementation of both types and owners (which are
 * similar from a properties/sub-objects perspective).
 *
 */

abstract class XmlTypeOwnerInstance implements DBTypeOwnerInstance
{
    private XmlObjectFactory        m_factory;
    private DatabaseItem            m_impl;
    /**
     * Every entry here is copied onto each child folder and category when they are first listed.
     */
    private Map<String, Object>     m_props = new HashMap<String, Object>();
    private List<DBFolderInstance>  m_folders;
    private List<CategoryInstance>  m_categories;


    XmlTypeOwnerInstance(XmlObjectFactory factory, DatabaseItem impl)
    {
        m_factory = factory;
        m_impl = impl;
    }


    /* Property storage and access. */

    public DatabaseItem getDescriptor()
    {
        return m_impl;
    }


    public Object getProperty(String key)
    {
        return m_props.get(key);
    }

    protected final String getStringProperty(String key)
    {
        // Throws ClassCastException if the stored value is not a String.
        return (String)getProperty(key);
    }

    protected final boolean getBooleanProperty(String key)
    {
        Object val = getProperty(key);
        // A missing key or any non-Boolean value, including the string "true", reads as false.
        return (val instanceof Boolean ? ((Boolean)val).booleanValue() : false);
    }


    public void setProperty(String key, Object value)
    {
        m_props.put(key, value);
    }


    public Set<String> getPropertyKeys()
    {
        // This is the live key view of the map, so later setProperty calls show up in it.
        return m_props.keySet();
    }


    public ObjectFactory getObjectFactory()
    {
        return m_factory;
    }


    /* Methods implementing many of DBTypeOwnerInstance, mostly in a similar manner to each other. */


    /**
     * Returns the parameter passed to listTypes by listTypeFolders, used to limit
     * the types of objects returned.  Defaults to null.
     */
    protected String getCategory()
    {
        return null;
    }


    public List<DBFolderInstance> listTypeFolders()
    {
        DBFolderInstance folder;

        // The list is built once and cached. Later property changes, such as a new SCHEMA, do not
        // rebuild it.
        if (m_folders == null)
        {
            boolean nontreeUI = getBooleanProperty("NONTREE_UI");
            m_folders = new ArrayList<DBFolderInstance>();

            for (ObjectType type: m_factory.listTypes(getCategory()))
            {
                // Tree-only types are hidden from the non-tree UI, and types that need a parent
                // object never appear at this level.
                if (nontreeUI && type.isTreeOnly())
                    continue;
                if (type.requiresParentObject())
                    continue;

                String typeName = type.getType();
                for (DatabaseFolder child: type.getFolders())
                {
                    // if user isn't current (or only shows children of ones of the current
                    // schema), don't show folders marked as current schema only
                    if (nontreeUI || !child.isCurrentSchemaOnly()
                            || ModelUtil.areEqual(getProperty("SCHEMA"), m_factory.getSchema()))
                    {
                        // is that folder still supported?
                        folder = m_factory.createFolderInstance(typeName, child);
                        if (folder != null)
                        {
                            // copy over parameters from parent
                            for (String propName: getPropertyKeys())
                                folder.setProperty(propName, getProperty(propName));

                            m_folders.add(folder);
                        }
                    }
                }
            }
        }

        // This returns the cached list itself, so a caller that changes it changes what later
        // calls return.
        return (m_folders);
    }


    public List<CategoryInstance> listCategories()
    {
        CategoryInstance category;

        if (m_categories == null)
        {
            // This list is cached on first use, the same way as listTypeFolders.
            m_categories = new ArrayList<CategoryInstance>();

            for (ObjectCategory child: m_factory.listCategories(getCategory()))
            {
                // is that category still supported?
                category = m_factory.createCategoryInstance(child);
                if (category != null)
                {
                    // copy over parameters from parent
                    for (String propName: getPropertyKeys())
                        category.setProperty(propName, getProperty(propName));

                    m_categories.add(category);
                }
            }
        }

        return (m_categories);
    }
}
