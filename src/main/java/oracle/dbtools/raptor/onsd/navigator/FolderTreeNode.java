/*
 * Navigator node for a folder under a store connection, loading its children in a background task.
 * For a TABLE folder the task gets the named connection, reads every table from the store's table
 * API and turns each into an OnsdTable child. Each child carries the folder's URL as parent and
 * the folder's connection name. Folders of any other type load no children.
 */
package oracle.dbtools.raptor.onsd.navigator;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.model.AsynchronousNavigatorTreeNode;
import oracle.dbtools.raptor.onsd.OnsdBrowserResources;
import oracle.dbtools.raptor.onsd.connection.NSConnection;
import oracle.dbtools.raptor.onsd.connection.NSConnectionException;
import oracle.dbtools.raptor.onsd.connection.NSConnections;
import oracle.dbtools.raptor.onsd.connection.OnsdTask;
import oracle.dbtools.util.Logger;
import oracle.ide.model.Element;
import oracle.kv.KVStore;
import oracle.kv.table.Table;
import oracle.kv.table.TableAPI;

public class FolderTreeNode extends AsynchronousNavigatorTreeNode {

    private class LoadTask extends OnsdTask<Collection<Element>> {

        LoadTask(OnsdFolder folder) {
        	super(OnsdBrowserResources.getString("TASK_ONSD_CONNECT"), true, IRaptorTaskRunMode.TASKVIEWER);
            m_owner = folder;
    	    
            // The connection name is read from the folder once, when the task is built.
            m_cName = folder.getConnectionName();
        }

        @Override
        protected String getConnectionName() {
            return m_cName;
        }

        @Override
        protected Collection<Element> doWork() throws TaskException {
            Collection<Element> list = new ArrayList<Element>();
            URL parent = m_owner.getURL();
    	    // Any type other than TABLE skips the store lookup and returns the empty list.
    	    if(ModelUtil.areEqual(m_owner.getObjectType().getType(), "TABLE")){

			    try {
					NSConnection connection = NSConnections.getInstance().getConnection(m_cName, false);
					KVStore store = connection.getStore();
				    TableAPI tapi = store.getTableAPI();
				    
					Map<String, Table> map = tapi.getTables();
					Set<String> keys = map.keySet();
					
			    	// Children follow the iteration order of the map's key set; each key's table
			    	// becomes one node.
			    	for(String key:keys){
			    		Table table = map.get(key);
			    		OnsdTable node = TableTreeNode.getTableElement(table, parent);
			    		node.setConnectionName(m_cName);
			    		list.add(node);
			    	}
		    	} catch (NSConnectionException e) {
		    		Logger.warn(OnsdController.class, e);
		    		throw new TaskException(e);
		    	} catch (IllegalAccessException e) {
					Logger.warn(OnsdController.class, e);
		    		throw new TaskException(e);
				} catch (InstantiationException e) {
					Logger.warn(OnsdController.class, e);
		    		throw new TaskException(e);
				}
		    }

            return list;
        }

        private OnsdFolder m_owner;
        private String m_cName;
    }

    @Override
    protected RaptorTask<Collection<Element>> getLoadingTask() {
        // Assumes the element behind this node is an OnsdFolder.
        return new LoadTask((OnsdFolder) getElement());
    }

}
