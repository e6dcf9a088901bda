/*
 * Loads the children of a category folder: first the type folders that loadTypeFolders builds for
 * the category, then one CategoryFolder for each sub-category. Catalog and schema come from the
 * category's CATALOG and SCHEMA properties, falling back to the matching segments of the folder
 * URL when a property is absent. getLoadingTask returns no task when the category instance reports
 * that it cannot load children. When the category has no object factory, the load yields an empty
 * list, with neither type folders nor sub-categories.
 */
package oracle.dbtools.raptor.navigator.db.impl;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.CategoryInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchemaInstance;
import oracle.dbtools.raptor.navigator.impl.CategoryFolder;
import oracle.dbtools.raptor.navigator.impl.SchemaFolder;
import oracle.dbtools.raptor.navigator.model.NavigatorQueryTask;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.ide.model.Element;

public class CategoryTreeNode extends TypeContainerTreeNode
{
    private class LoadTask extends NavigatorQueryTask
    {

        /**
         * The category folder being expanded; its URL and category instance drive the whole load.
         */
        private CategoryFolder m_parent;

        protected LoadTask(CategoryFolder parent, String providerIdentifier)
        {
            super(DatabaseNavigatorResources.getString("CONNECTION_FILTER_OPEN"), providerIdentifier, true);
            m_parent = parent;
        }

        @Override
        protected Collection<Element> doWorkImpl() throws TaskException
        {
            List<Element> children = new ArrayList<Element>();
            
            final URL url = m_parent.getURL();
            final String connectionName = DBURLFormatHelper.getConnectionName(url);
            final CategoryInstance category = m_parent.getCategoryInstance();
            // Without a factory, nothing is loaded, not even sub-categories.
            ObjectFactory factory = category.getObjectFactory();
            if (factory != null)
            {
                String catalog = (String) category.getProperty("CATALOG");
                // The instance property wins over the URL; for example, with CATALOG unset and a
                // catalog segment in the URL, the URL's value is used for both the type folders
                // and the child URLs.
                if (catalog == null)
                {
                    catalog = DBURLFormatHelper.getCatalog(url);
                }
                String schema = (String) category.getProperty("SCHEMA");
                if (schema == null)
                {
                    schema = DBURLFormatHelper.getSchema(url);
                }

                // Type folders are added before sub-categories, so they come first in the returned
                // list.
                children.addAll(loadTypeFolders(category, connectionName, catalog, schema));

                String protocol = getURLProtocol();
                // With no protocol, no child URL can be built, so sub-categories are left out but
                // the type folders already added are kept.
                if (protocol != null)
                {
                    List<CategoryInstance> childCategories = category.listCategories();
                    Iterator<?> iter = childCategories.iterator();
                    while (iter.hasNext())
                    {
                        CategoryInstance childCategory = (CategoryInstance) iter.next();
                        // The last URL segment is the sub-category's descriptor type, so sibling
                        // sub-categories differ only in that segment.
                        URL childURL = DBURLFormatHelper.getURL(protocol, connectionName, catalog, schema, childCategory
                                .getDescriptor().getType());
                        children.add(new CategoryFolder(childURL, childCategory));
                    }
                }
            }
            return children;
        }
    }

    /**
     * Get the instance that represents the Schema Folder that owns this node.
     * @return the schema instance
     */
    public DBSchemaInstance getSchemaInstance()
    {
        // Requires this node's element to be a SchemaFolder; any other element type throws
        // ClassCastException.
        SchemaFolder folder = (SchemaFolder) getElement();
        return folder.getSchemaInstance();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected RaptorTask<Collection<Element>> getLoadingTask()
    {
        CategoryFolder folder = (CategoryFolder) getElement();
        // No task is created when the category cannot load children.
        if (!folder.getCategoryInstance().canLoadChildren())
        {
            return null;
        }

        return new LoadTask(folder, (String) folder.getProviderIdentifier());
    }
}
