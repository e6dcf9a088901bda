/*
 * Tree node for the other-schemas folder under a connection, listing each schema as a SchemaFolder
 * in a background task. getLoadingTask reads the connection name from the folder URL and hands it
 * to the task. The task builds each schema URL from the protocol, that connection name and the
 * schema name. Every folder gets the ConnectionType of the shared schemas instance.
 */
package oracle.dbtools.raptor.navigator.db.impl;

import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.model.DBContainerInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchemaInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchemasInstance;
import oracle.dbtools.raptor.navigator.impl.OtherSchemasFolder;
import oracle.dbtools.raptor.navigator.impl.SchemaFolder;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.navigator.model.NavigatorQueryTask;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.model.Element;

public class OtherSchemasTreeNode extends AbstractContainerTreeNode {
	@Override
	public DBContainerInstance getFolderInstance() {
		OtherSchemasFolder folder = (OtherSchemasFolder) this.getElement();
		// The element must be an OtherSchemasFolder; its schemas instance backs this node.
		return folder.getDBSchemasInstance();
	}

	private class LoadTask extends NavigatorQueryTask {
		private OtherSchemasFolder m_folder;

		LoadTask(OtherSchemasFolder folder, String connectionName) {
			super(DatabaseNavigatorResources.getString("OTHER_SCHEMAS_LOAD_MSG"), connectionName, true);
			m_folder = folder;
		}

		@Override
		protected Collection<Element> doWorkImpl() throws TaskException {
			List<Element> children = new ArrayList<Element>();
			DBSchemasInstance schemasInst = m_folder.getDBSchemasInstance();
			try {
				// Cancellation is checked once, before listing; after that the loop runs to
				// completion.
				checkCanProceed();
				String protocol = getURLProtocol(m_folder);
				String connName = this.getConnectionName();
				// Read once from the schemas instance and passed to every SchemaFolder.
				String connType = (String) schemasInst.getProperty("ConnectionType");
				Collection<? extends DBChildInstance> instChildren = schemasInst.listChildren();
				for (final DBChildInstance instChild : instChildren) {
					final DBSchemaInstance schemaInst = (DBSchemaInstance) instChild;
					final String schemaName = (String) schemaInst.getProperty("SCHEMA");
					// The catalog and type arguments are null, so each URL names only the
					// connection and the schema.
					final URL url = DBURLFormatHelper.getURL(protocol, connName, null, schemaName, null);
					SchemaFolder element = new SchemaFolder(url, schemaInst, connType);
					children.add(element);
				}
			} catch (SQLException e) {
				ExceptionHandler.handleException(e);
			} catch (AbortException e) {
				children.clear();
			} catch (ExecutionException e) {
				children.clear();
			}
			return children;
		}
	}

	@Override
	protected RaptorTask<Collection<Element>> getLoadingTask() {
		OtherSchemasFolder folder = (OtherSchemasFolder) this.getElement();
		// The connection name comes from the folder URL rather than from a connection node.
		String connectionName = DBURLFormatHelper.getConnectionName(folder.getURL());
		return new LoadTask(folder, connectionName);
	}
}
