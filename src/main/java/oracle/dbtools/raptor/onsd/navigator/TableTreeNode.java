/*
 * Navigator tree node for a NoSQL table whose children are the table's child tables, loaded in the
 * background. getLoadingTask binds a LoadTask to this node's OnsdTable element. The task looks up
 * the table by name through the element's named connection, wraps each child table as an OnsdTable
 * via getTableElement, and gives each child the same connection name. getTableElement builds or
 * reuses the element for a table's URL and attaches the viewer tabs from getTableViewerDetails.
 * Connection and instantiation failures are logged and rethrown as TaskException.
 */
package oracle.dbtools.raptor.onsd.navigator;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.navigator.model.AsynchronousNavigatorTreeNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.onsd.OnsdBrowserResources;
import oracle.dbtools.raptor.onsd.connection.NSConnectionException;
import oracle.dbtools.raptor.onsd.connection.NSConnections;
import oracle.dbtools.raptor.onsd.connection.OnsdTask;
import oracle.dbtools.raptor.onsd.controls.display.DisplayOnsdRowIterator;
import oracle.dbtools.util.Logger;
import oracle.ide.model.Element;
import oracle.ide.model.NodeFactory;
import oracle.kv.table.Table;

public class TableTreeNode extends AsynchronousNavigatorTreeNode {

    /**
     * Background task whose result is the child-table elements of one owner table; it is created
     * fresh for each load by getLoadingTask.
     */
    private class LoadTask extends OnsdTask<Collection<Element>> {
        private OnsdTable m_owner;
        private String m_cName;

        LoadTask(OnsdTable owner) {
            super(OnsdBrowserResources.getString("TASK_ONSD_CONNECT"), true,
                  IRaptorTaskRunMode.TASKVIEWER);
            m_owner = owner;
            // The connection name is read once here, so the whole load runs against the connection
            // the owner had when the task was built.
            m_cName = m_owner.getConnectionName();
        }

        @Override
        protected String getConnectionName() {
            return m_cName;
        }

        @Override
        protected Collection<Element> doWork() throws TaskException {
            Collection<Element> results = new ArrayList<Element>();

            // The owner's URL is the base from which each child's URL is derived in
            // getTableElement.
            URL url = m_owner.getURL();

            try {
                // Resolves the owner table by its name through the table API of the named
                // connection's store.
                Table table =
                    NSConnections.getInstance().getConnection(m_cName, false).getStore().getTableAPI().getTable(m_owner.getName());

                // Children are added to the result in the iteration order of this map; the key is
                // only used to fetch the value.
                Map<String, Table> children = table.getChildTables();
                Iterator<String> it = children.keySet().iterator();
                while (it.hasNext()) {
                    String tabName = it.next();
                    Table child = children.get(tabName);
                    OnsdTable childElem = getTableElement(child, url);
                    // Propagating the connection name lets the child's own LoadTask and its
                    // viewers reach the same store.
                    childElem.setConnectionName(m_cName);
                    results.add(childElem);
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
            return results;
        }
    }

    @Override
    protected RaptorTask<Collection<Element>> getLoadingTask() {
        // Assumes the element of this node is an OnsdTable.
        return new LoadTask((OnsdTable)getElement());
    }


    /**
     * A LinkedHashMap keeps insertion order, so the viewer tabs come out as columns, data,
     * indexes, child tables, details. A new map is built on each call, so elements never share one
     * instance.
     */
    protected static LinkedHashMap<String, OnsdViewerDetail> getTableViewerDetails() {
        LinkedHashMap<String, OnsdViewerDetail> viewerMap =
            new LinkedHashMap<String, OnsdViewerDetail>();
        viewerMap.put("COLUMN_LABEL",
                      new OnsdViewerDetail(ViewerStyle.TABLE, "getColumns")); //NOI18N
        viewerMap.put("DATA_LABEL",
                      new OnsdViewerDetail(ViewerStyle.TABLE, "getRows", DisplayOnsdRowIterator.class)); //NOI18N
        viewerMap.put("INDEX_LABEL",
                      new OnsdViewerDetail(ViewerStyle.TABLE, "getIndexes")); //NOI18N
        viewerMap.put("CHILD_TABLE_LABEL",
                      new OnsdViewerDetail(ViewerStyle.TABLE, "getChildTables")); //NOI18N
        viewerMap.put("DETAILS_LABEL",
                      new OnsdViewerDetail(ViewerStyle.TABLE, "getDetails")); //NOI18N

        return viewerMap;
    }

    /**
     * The element URL is the parent URL extended with the table's full name.
     * NodeFactory.findOrCreate returns the existing element for an equal URL, so expanding a
     * parent again reuses the child element and resets its type, name and viewers.
     */
    protected static OnsdTable getTableElement(Table table,
                                               URL url) throws IllegalAccessException,
                                                               InstantiationException {
        String fullName = table.getFullName();
        URL elementUrl = DBURLFormatHelper.getURL(url, fullName);

        OnsdTable tableElement = NodeFactory.findOrCreate(OnsdTable.class, elementUrl);
        tableElement.setOnsdObjectType(new OnsdObjectType("TABLE")); //NOI18N
        tableElement.setName(fullName);
        tableElement.setViewers(getTableViewerDetails());

        return tableElement;
    }
}
