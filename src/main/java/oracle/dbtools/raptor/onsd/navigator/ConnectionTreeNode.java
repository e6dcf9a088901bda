/*
 * Navigator node for one store connection that loads its children in a background task. The task
 * first calls getConnection on the connection element and then reads its URL. It returns a single
 * TABLE folder under that URL, carrying the connection's qualified name. An IOException is logged
 * and rethrown as a TaskException, so the node gets no children.
 */
package oracle.dbtools.raptor.onsd.navigator;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.model.AsynchronousNavigatorTreeNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.onsd.OnsdBrowserResources;
import oracle.dbtools.raptor.onsd.connection.OnsdTask;
import oracle.dbtools.util.Logger;
import oracle.ide.model.Element;

public class ConnectionTreeNode extends AsynchronousNavigatorTreeNode {

    /**
     * Task shown in the task viewer, labelled with the connect resource string.
     */
    private class LoadTask extends OnsdTask<Collection<Element>> {

        LoadTask(OnsdConnection conn) {
            super(OnsdBrowserResources.getString("TASK_ONSD_CONNECT"), true, IRaptorTaskRunMode.TASKVIEWER);
            // Clears this node's comparator each time a load task is created.
            ConnectionTreeNode.this.setComparator(null);
            m_owner = conn;
            // The name is captured when the task is created and is the one getConnectionName
            // reports for it.
            m_cName = m_owner.getQualifiedConnectionName();
        }

        @Override
        protected String getConnectionName() {
            return m_cName;
        }

        @Override
        protected Collection<Element> doWork() throws TaskException {
            try {
                // Its result is not used; an IOException from this call ends the load.
                m_owner.getConnection();
                URL connURL = m_owner.getURL();

                List<Element> children = new ArrayList<Element>();
                
                // The folder URL is the connection URL formatted with the TABLE type. The folder's
                // object type is TABLE as well, which is the type FolderTreeNode loads.
                URL url = DBURLFormatHelper.getURL(connURL, "TABLE");
                OnsdFolder folder = createFolder(url, new OnsdObjectType("TABLE"));
                folder.setConnectionName(m_owner.getQualifiedConnectionName());
                children.add(folder);
                
                if (children == null) {
                    children = Collections.emptyList();
                }

                return children;
            } catch (IOException e) {
            	Logger.warn(OnsdController.class, e);
            	
                throw new TaskException(e);
            }

        }

        private OnsdConnection m_owner;
        private String m_cName;
    }

    @Override
    protected RaptorTask<Collection<Element>> getLoadingTask() {
        // Assumes the element behind this node is an OnsdConnection; any other element fails the
        // cast.
        return new LoadTask((OnsdConnection) getElement());
    }

    private OnsdFolder createFolder(URL url, OnsdObjectType type) {
    	OnsdFolder folder = new OnsdFolder(url);
    	folder.setObjectType(type);
		return folder;
	}

}
