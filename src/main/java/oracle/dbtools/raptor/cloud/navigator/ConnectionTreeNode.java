/*
 * Tree node for a cloud connection whose children are loaded in the background. Each load creates
 * a LoadTask that queries the connection's default service URI, reads the JSON items list and
 * turns each entry into a CloudFolder carrying its type, connection name and remote URI. Session
 * or parsing failures end the task with a TaskException, while single entries that cannot be built
 * are dropped.
 */
package oracle.dbtools.raptor.cloud.navigator;

import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.jr.stree.JrsArray;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.http.JsonObjectHandler;
import oracle.dbtools.http.Session;
import oracle.dbtools.http.SessionException;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.dbtools.raptor.cloud.connection.CloudTask;
import oracle.dbtools.raptor.navigator.model.AsynchronousNavigatorTreeNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.util.Debug;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.URIUtils;
import oracle.ide.model.Element;

public class ConnectionTreeNode extends AsynchronousNavigatorTreeNode {

	private class LoadTask extends CloudTask<Collection<Element>> {

		private CloudConnection m_owner;
		private String		m_cName;

		LoadTask(CloudConnection owner) {
			super(CloudBrowserResources.getString("TASK_CLOUD_CONNECT"), true, IRaptorTaskRunMode.TASKVIEWER); 
			// The comparator is cleared whenever a load task is created, which happens on each
			// getLoadingTask call.
			ConnectionTreeNode.this.setComparator(null);
			m_owner = owner;
			m_cName = m_owner.getConnectionName();
		}
		
		protected String getConnectionName() {
			return m_cName;
		}

		@Override
		protected Collection<Element> doWork() throws TaskException {
			List<Element> folders = null;
			try {
				Session session = m_owner.getConnection();
				final URI root = session.getDefaultServiceURI();
				folders = session.executeQuery(root, new JsonObjectHandler<List<Element>>() {
					@Override
					protected List<Element> build(TreeNode jnode) throws IOException {
						List<Element> r = new ArrayList<>();
						TreeNode items = jnode.path("items");
						// The response must carry an items array before it is cast to JrsArray.
						// Each item supplies a type and a uri object whose $ref becomes the
						// folder's remote URI.
						checkJsonNode(items, "items", (jj) -> jj.isArray());
						Iterator<? extends TreeNode> it = ((JrsArray) items).elements();
						while (it.hasNext()) {
							TreeNode item = it.next();
							String type = getAsString(item, "type");
							TreeNode uriNode = item.path("uri");
							checkJsonNode(uriNode, "uri", IS_OBJECT);
							String uriString = getAsString(uriNode, "$ref");
							// Only in debug builds using a plain http root: an item ref starting
							// with https: is rewritten to http: so it matches the root's scheme.
							if (Debug.isDebugBuild() && root.getScheme().equals("http")) {
								// produce non https url for debug work
								uriString = uriString.replace("https:", "http:");
							}
							try {
								CloudObjectType objectType = new CloudObjectType(type);										
								// The navigator URL combines the scheme id, the connection name
								// and the item type; the remote ref is kept separately as the
								// folder's remote URI.
								URL f = DBURLFormatHelper.getURL("sqldev.cloud", m_cName, null, null, type);
								CloudFolder cloudFolder = createFolder(f, objectType);
								cloudFolder.setRemoteURI(URIUtils.newURI(uriString));
								cloudFolder.setConnectionName(m_owner.getConnectionName());
								r.add(cloudFolder);
							} catch (Exception e) {
								// items that cannot be turned into folders are skipped
							}
						}
						return r;
					};
				});
			} catch (SessionException e) {
				Logger.warn(CloudController.class, e);
				throw new TaskException(e);
			} catch (IOException e) {
				Logger.warn(CloudController.class, e);
				throw new TaskException(e);
			}
			// A null query result becomes an empty list, so the loader always receives a
			// collection.
			if (folders == null) {
				folders = Collections.emptyList();
			}
			return folders;

		};

	}

	@Override
	protected RaptorTask<Collection<Element>> getLoadingTask() {
		return new LoadTask((CloudConnection) getElement());
	}

	
	private CloudFolder createFolder(URL url, CloudObjectType objectType) {
		CloudFolder f = new CloudFolder(url);
		f.setObjectType(objectType);
		return f;
	}

}
