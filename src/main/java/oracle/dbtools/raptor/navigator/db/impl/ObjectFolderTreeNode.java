/*
 * Tree node for a folder of database objects whose children are loaded in a background query task.
 * getLoadingTask creates the task only when the folder's model instance can load children. The
 * task lists the child instances, reporting progress through a listener, and turns each one into a
 * node through the element factory. Cancellation at any step yields an empty child list. The sort
 * comparator comes from the folder's descriptor, and the label is marked when the inherited filter
 * state is set.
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
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.model.AbortException;
import oracle.dbtools.raptor.navigator.model.NavigatorQueryTask;
import oracle.dbtools.raptor.query.QueryProgressListener;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.model.Element;

public class ObjectFolderTreeNode extends AbstractContainerTreeNode {

	@Override
	public DBContainerInstance getFolderInstance() {
		// Null when the node has no element; the element is cast to ObjectFolder.
		DBFolderInstance folderInstance = null;
		ObjectFolder folderElement = (ObjectFolder) this.getElement();
		if (folderElement != null) {
			folderInstance = folderElement.getFolderInstance();
		}
		return folderInstance;
	}

	/**
	 * Relays result-set events to the task's status message; opening a result set leaves the
	 * message unchanged.
	 */
	final static class FolderQueryProgressListener implements QueryProgressListener {
		private final RaptorTask<?> task;

		FolderQueryProgressListener(RaptorTask<?> task) {
			this.task = task;
		}

		@Override
		public void rsClosed() {
			task.setMessage(DatabaseNavigatorResources.getString("OBJECT_FILTER_RS_CLOSED"));
		}

		@Override
		public void rsOpened() {
		}

		@Override
		public void rsRowFetched() {
			task.setMessage(DatabaseNavigatorResources.getString("OBJECT_FILTER_ROW_FETCHED"));
		}
	}

	private class LoadTask extends NavigatorQueryTask {
		private ObjectFolder m_folder;

		LoadTask(ObjectFolder folder) {
			super(DatabaseNavigatorResources.getString("OBJECT_FILTER_LOAD"), folder.getConnectionName(), true);
			m_folder = folder;
		}

		@Override
		protected Collection<Element> doWorkImpl() throws TaskException {
			QueryProgressListener progressListener = new FolderQueryProgressListener(this);
			URL url = m_folder.getURL();
			DBContainerInstance folderInstance = m_folder.getFolderInstance();
			List<Element> children = new ArrayList<Element>();
			try {
				// Checked before the query and before each child, so a cancelled task stops
				// between children.
				checkCanProceed();
				Collection<? extends DBChildInstance> childInstances = folderInstance.listChildren(progressListener);
				for (DBChildInstance childInstance : childInstances) {
					checkCanProceed();
					DatabaseNode newNode = DatabaseNavigatorElementFactory.createObjectNode(url,
							(DBObjectInstance) childInstance);
					// Null results from the factory are skipped.
					if (newNode != null) {
						children.add(newNode);
					}
				}
			} catch (SQLException e) {
				// A SQL failure is reported only if the task is still live, and the children built
				// so far are kept; if the task was cancelled, the list is cleared instead.
				try {
					checkCanProceed();
					ExceptionHandler.handleException(e);
				} catch (ExecutionException e1) {
					// no children to add
					children.clear();
				}
			} catch (AbortException e) {
				// no children to add
				children.clear();
			} catch (ExecutionException e) {
				// no children to add
				children.clear();
			}
			return children;
		}
	}
	
	@Override
	protected RaptorTask<Collection<Element>> getLoadingTask() {
		LoadTask result = null;
		ObjectFolder folder = (ObjectFolder) this.getElement();
		DBContainerInstance folderInstance = folder.getFolderInstance();
		// Returns null when the folder instance cannot load children.
		if (folderInstance.canLoadChildren()) {
			result = new LoadTask(folder);
		}
		return result;
	}

	@Override
	public String getShortLabel() {
		String text = super.getShortLabel();
		if (isFiltered()) {
			text = DatabaseNavigatorResources.format("FILTER_FORMAT", text);
		}
		return text;
	}

	@Override
	protected void initializeFromElement(Element element) {
		if (element instanceof ObjectFolder) {
			ObjectFolder folder = (ObjectFolder) element;
			DatabaseFolder descriptor = (DatabaseFolder) folder.getFolderInstance().getDescriptor();
			// When the descriptor opts out of the default comparator, the comparator is set to
			// null; otherwise children use CASE_SENSITIVE.
			if (descriptor.ignoreDefaultComparator()) {
				this.setComparator(null);
			} else {
				this.setComparator(CASE_SENSITIVE);
			}
		}
	}
}
