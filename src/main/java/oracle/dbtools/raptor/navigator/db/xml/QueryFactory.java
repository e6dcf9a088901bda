/*
 * Collects, for one database type, the object types, categories, schemas descriptor and catalogs
 * descriptor that the navigator descriptors of a hook declare, and answers lookups over them.
 * getFactory builds one instance per database type on first request and caches it in a static map
 * under a class-wide lock. The constructor does all of the collecting, so the later queries read
 * lists that do not change after construction. Types and categories are kept as pairs whose first
 * value is the key of the owning category. That key is how listTypes(category), getCategoryForType
 * and getCategoryForCategory relate an item to its parent.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.navigator.db.model.BaseElement;
import oracle.dbtools.raptor.navigator.db.model.Catalogs;
import oracle.dbtools.raptor.navigator.db.model.DBSchemas;
import oracle.dbtools.raptor.navigator.db.model.ObjectCategory;
import oracle.dbtools.raptor.navigator.db.model.ObjectType;
import oracle.javatools.util.ModelUtil;
import oracle.javatools.util.Pair;

public final class QueryFactory implements NavigatorXmlElements
{
    /**
     * Cache of built factories, keyed by database type only and guarded by the synchronized
     * getFactory.
     */
    private static final Map<String, QueryFactory> s_factories = new HashMap<String, QueryFactory>();

    /**
     * The hookName is not part of the cache key, so the hook given on the first call for a
     * database type decides what every later caller for that type receives.
     */
    public static synchronized QueryFactory getFactory(String hookName, String dbType)
    {
        QueryFactory retval = s_factories.get(dbType);
        if (retval == null)
        {
            retval = createFactory(hookName, dbType);
            s_factories.put(dbType, retval);
        }
        return retval;
    }

    private static QueryFactory createFactory(String hookName, String dbType)
    {
        return new QueryFactory(hookName, dbType);
    }

    public String getType()
    {
        return null;
    }

    private String m_dbType;
    /**
     * Pairs of (owning category key, type). Only entries whose database type matches m_dbType are
     * added.
     */
    private List<Pair<String, ObjectType>> m_types = new ArrayList<Pair<String, ObjectType>>();
    private List<Pair<String, ObjectCategory>> m_categories = new ArrayList<Pair<String, ObjectCategory>>();
    /**
     * When several descriptors declare a schemas or catalogs element for this database type, the
     * last one matched wins. The field stays null when none does.
     */
    private XmlSchemasImpl m_schemas;
    private XmlCatalogsImpl m_catalogs;

    private QueryFactory(String hookName, String dbType)
    {
        m_dbType = dbType;

        Iterator<NavigatorDescriptor> descriptors = NavigatorHook.getHookInstance(hookName).getNavigatorDescriptors();
        while (descriptors.hasNext())
        {
            NavigatorDescriptor desc = descriptors.next();

            // A failure inside one descriptor is logged and skipped. Entries that descriptor added
            // before the failure stay, and the loop continues with the next descriptor.
            try
            {
                XmlSchemasImpl schemas = desc.getSchemasDescriptor();
                if (schemas != null && ModelUtil.areEqual(schemas.getDBType(), dbType))
                {
                    m_schemas = schemas;
                }
                XmlCatalogsImpl catalogs = desc.getCatalogsDescriptor();
                if (catalogs != null && ModelUtil.areEqual(catalogs.getDBType(), dbType))
                {
                    m_catalogs = catalogs;
                }
                
                for (Pair<String, ObjectType> pair : desc.getObjectTypes())
                {
                    if (ModelUtil.areEqual(((BaseElement)pair.second).getDBType(), dbType))
                    {
                        m_types.add(pair);
                    }
                }
                for (Pair<String, ObjectCategory> pair : desc.getCategories())
                {
                    if (ModelUtil.areEqual((pair.second).getDBType(), dbType))
                    {
                        m_categories.add(pair);
                    }
                }
            } catch (Exception e)
            {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }

        }
    }

    public ObjectType[] listTypes()
    {
        int n = 0;
        ObjectType[] retval = new ObjectType[m_types.size()];
        for (Pair<String, ObjectType> pair : m_types)
        {
            retval[n++] = pair.second;
        }
        return retval;
    }

    public ObjectCategory[] listCategories()
    {
        int n = 0;
        ObjectCategory[] retval = new ObjectCategory[m_categories.size()];
        for (Pair<String, ObjectCategory> pair : m_categories)
        {
            retval[n++] = pair.second;
        }
        return retval;
    }

    /**
     * Returns the types whose pair key equals category, in insertion order. The array is sized for
     * all types and then trimmed: with 5 types of which 2 match, n ends at 2 and a new array of
     * length 2 receives the copies.
     */
    public ObjectType[] listTypes(String category)
    {
        int n = 0;
        ObjectType[] retval = new ObjectType[m_types.size()];
        for (Pair<String, ObjectType> pair : m_types)
        {
            if (ModelUtil.areEqual(category, pair.first))
            {
                retval[n++] = pair.second;
            }
        }
        if (n < retval.length)
        {
            ObjectType[] tmp = retval;
            retval = new ObjectType[n];
            System.arraycopy(tmp, 0, retval, 0, n);
        }
        return retval;
    }

    /**
     * Uses the same filter-and-trim steps as listTypes(String), applied to categories whose parent
     * key equals category.
     */
    public ObjectCategory[] listCategories(String category)
    {
        int n = 0;
        ObjectCategory[] retval = new ObjectCategory[m_categories.size()];
        for (Pair<String, ObjectCategory> pair : m_categories)
        {
            if (ModelUtil.areEqual(category, pair.first))
            {
                retval[n++] = pair.second;
            }
        }
        if (n < retval.length)
        {
            ObjectCategory[] tmp = retval;
            retval = new ObjectCategory[n];
            System.arraycopy(tmp, 0, retval, 0, n);
        }
        return retval;
    }

    /**
     * Linear scan in which the first type whose getType equals type wins; returns null if none
     * matches.
     */
    public ObjectType getObjectType(String type)
    {
        for (Pair<String, ObjectType> pair : m_types)
        {
            final ObjectType item = pair.second;
            if (ModelUtil.areEqual(item.getType(), type))
            {
                return item;
            }
        }
        return null;
    }

    /**
     * Matches both the owning category key and the type name, so the same type name can resolve to
     * different items in different categories.
     */
    public BaseElement getObjectType(String type, String category)
    {
        for (Pair<String, ObjectType> pair : m_types)
        {
            final ObjectType item = pair.second;
            if (ModelUtil.areEqual(pair.first, category) && ModelUtil.areEqual(item.getType(), type))
            {
                return item;
            }
        }
        return null;
    }

    /**
     * Finds the first type named type, then returns the category whose getType equals that type's
     * pair key. Returns null if either lookup fails.
     */
    ObjectCategory getCategoryForType(String type)
    {
        for (Pair<String, ObjectType> pair : m_types)
        {
            final ObjectType item = pair.second;
            if (ModelUtil.areEqual(item.getType(), type))
            {
                return getCategory(pair.first);
            }
        }
        return null;
    }

    /**
     * Does the same two-step lookup for a category: the category's own pair key names the parent
     * category that is returned.
     */
    ObjectCategory getCategoryForCategory(String type)
    {
        for (Pair<String, ObjectCategory> pair : m_categories)
        {
            final ObjectCategory item = pair.second;
            if (ModelUtil.areEqual(item.getType(), type))
            {
                return getCategory(pair.first);
            }
        }
        return null;
    }

    private ObjectCategory getCategory(String type)
    {
        for (Pair<String, ObjectCategory> pair : m_categories)
        {
            final ObjectCategory item = pair.second;
            if (ModelUtil.areEqual(item.getType(), type))
            {
                return item;
            }
        }
        return null;
    }


    DBSchemas getSchemas()
    {
        return m_schemas;
    }
    
    Catalogs getCatalogs()
    {
        return m_catalogs;
    }

}
