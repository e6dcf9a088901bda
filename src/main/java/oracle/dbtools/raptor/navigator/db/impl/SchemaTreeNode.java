/*
 * Tree node for one schema folder that builds its children in a background task and exposes the
 * schema instance's filter. The task adds the schema's type folders, then one category folder per
 * category. When the navigation filter applies, it leaves out categories not in the filter
 * preferences. Catalog and schema names come from the instance's properties and fall back to the
 * folder URL. The filter methods delegate to the schema instance held by the folder element.
 */
package oracle.dbtools.raptor.navigator.db.impl;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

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

public class SchemaTreeNode extends TypeContainerTreeNode implements FilterableTreeNode {
	public DBSchemaInstance getSchemaInstance() {
		// The element must be a SchemaFolder.
		SchemaFolder schemaFolder = (SchemaFolder) this.getElement();
		return schemaFolder.getSchemaInstance();
	}

	private class LoadTask extends NavigatorQueryTask {
		private SchemaFolder m_parent;

		protected LoadTask(SchemaFolder parent, String connectionName) {
			super(DatabaseNavigatorResources.getString("CONNECTION_FILTER_OPEN"), connectionName, true);
			m_parent = parent;
		}

		@Override
		protected Collection<Element> doWorkImpl() throws TaskException {
			List<Element> children = new ArrayList<Element>();
			URL url = m_parent.getURL();
			// The connection name used in the URLs is read from the folder URL, not taken from the
			// name passed to the task.
			String connName = DBURLFormatHelper.getConnectionName(url);
			DBSchemaInstance schemaInst = m_parent.getSchemaInstance();
			ObjectFactory objFactory = schemaInst.getObjectFactory();
			// Without an object factory the schema has no children.
			if (objFactory != null) {
				String catalogName = (String) schemaInst.getProperty("CATALOG");
				// A null CATALOG property falls back to the catalog in the folder URL; SCHEMA
				// below falls back the same way.
				if (catalogName == null) {
					catalogName = DBURLFormatHelper.getCatalog(url);
				}
				String schemaName = (String) schemaInst.getProperty("SCHEMA");
				if (schemaName == null) {
					schemaName = DBURLFormatHelper.getSchema(url);
				}
				Collection<Element> typeFolderNodes = loadTypeFolders(schemaInst, connName, catalogName, schemaName);
				children.addAll(typeFolderNodes);
				// Type folders are added even when there is no protocol; category folders need one
				// for their URLs.
				String protocol = getURLProtocol();
				if (protocol != null) {
					String type = objFactory.getConnectionType();
					// For example, with the filter on, protocol sqldev.nav, type TimesTen and
					// preferences {VIEW}, only the VIEW category is shown; a connection of any
					// other type shows all categories.
					boolean showOnlyFiltered = isNavigationFilterEnabled()
							&& (protocol.equals("sqldev.nav"))
							&& (type.equals("Oracle")
									|| type.equals("TimesTen"));
					Set<String> navNodeNames = getNodesFromPreference(type);
					Collection<CategoryInstance> categories = schemaInst.listCategories();
					Iterator<CategoryInstance> iterC = categories.iterator();
					while (iterC.hasNext()) {
						CategoryInstance category = iterC.next();
						String name = category.getDescriptor().getType();
						// Unlike the connection-level layout, the category URLs here include the
						// catalog name.
						URL categoryURL = DBURLFormatHelper.getURL(protocol, connName, catalogName, schemaName, name);
						if (!showOnlyFiltered || navNodeNames.contains(name)) {
							// logic to show only nodes specified in navigation
							// filter
							children.add(new CategoryFolder(categoryURL, category));
						}
					}
				}
			}
			return children;
		}
	}

	@Override
	protected RaptorTask<Collection<Element>> getLoadingTask() {
		SchemaFolder schemaFolder = (SchemaFolder) this.getElement();
		// The provider identifier is cast to String and used as the task's connection name.
		return new LoadTask(schemaFolder, (String) schemaFolder.getProviderIdentifier());
	}

	@Override
	public String getShortLabel() {
		String text = super.getShortLabel();
		boolean isSchemaFiltered = false;
		SchemaFolder schemaFolder = (SchemaFolder) this.getElement();
		// A missing element or schema instance counts as unfiltered.
		if (schemaFolder != null) {
			DBSchemaInstance schemaInstance = schemaFolder.getSchemaInstance();
			if (schemaInstance != null) {
				isSchemaFiltered = schemaInstance.isSchemaFiltered();
			}
		}
		if (isSchemaFiltered) {
			text = DatabaseNavigatorResources.format("FILTER_FORMAT", text);
		}
		return text;
	}

	public boolean clearFilter() {
		DBSchemaInstance schemaInstance = this.getSchemaInstance();
		if (schemaInstance != null) {
			// Returns true only when a filter was actually removed.
			if (schemaInstance.isSchemaFiltered()) {
				schemaInstance.clearFilter();
				return true;
			}
		}
		return false;
	}

	public boolean isFiltered() {
		boolean isSchemaFiltered = false;
		DBSchemaInstance schemaInstance = this.getSchemaInstance();
		if (schemaInstance != null) {
			isSchemaFiltered = schemaInstance.isSchemaFiltered();
		}
		return isSchemaFiltered;
	}

	public boolean canHaveFilter() {
		// Always true for schema nodes; promptForFilter still returns false when there is no
		// schema instance.
		return true;
	}

	public boolean promptForFilter() {
		DBSchemaInstance schemaInstance = this.getSchemaInstance();
		// False both when there is no schema instance and when the prompt is not completed.
		return schemaInstance != null && schemaInstance.promptForSchemaFilter();
	}
}
