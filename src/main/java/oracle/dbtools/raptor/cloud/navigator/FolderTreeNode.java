/*
 * Loads the children of a cloud folder node in the navigator as a task: it queries the folder's
 * remote URI over the session named by the folder's connection and turns each entry of the JSON
 * "items" array into a CloudObject. Each child is found or created by a URL built from the folder
 * URL and the entry's object_name, and gets the folder's object type and the entry's own remote
 * URI. A second query fetches the viewer list for the first child only. Every child then gets a
 * copy of that list, with the first child's name swapped for its own in each viewer URI.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.http.JsonObjectHandler;
import oracle.dbtools.http.Session;
import oracle.dbtools.http.SessionException;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.cloud.CloudAddin;
import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.dbtools.raptor.cloud.connection.CConnections;
import oracle.dbtools.raptor.cloud.connection.CloudTask;
import oracle.dbtools.raptor.navigator.model.AsynchronousNavigatorTreeNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.util.Debug;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.URIUtils;
import oracle.ide.model.Element;
import oracle.ide.model.NodeFactory;

public class FolderTreeNode extends AsynchronousNavigatorTreeNode {
    /**
     * The connection name is read once, when the task is built, and that captured value is used
     * for the whole load.
     */
    private class LoadTask extends CloudTask<Collection<Element>> {
        private CloudFolder m_owner;
        private String      m_cName;

        LoadTask(CloudFolder owner) {
            super(CloudBrowserResources.getString("TASK_CLOUD_CONNECT"), true, IRaptorTaskRunMode.TASKVIEWER);
            m_owner = owner;
            m_cName = owner.getConnectionName();
        }

        @Override
        protected String getConnectionName() {
            return m_cName;
        }

        @Override
        protected Collection<Element> doWork() throws TaskException {
            List<Element> children = null;
            // With no connection name, no query runs and the method falls through to the
            // empty-list result at the end.
            if (m_cName != null) {
                CloudObjectType type = m_owner.getObjectType();
                try {
                    // If no session is returned, the task likewise yields an empty list.
                    Session conn = CConnections.getInstance().getConnection(m_cName, false);
                    final URL baseURL = m_owner.getURL();
                    if (conn != null) {
                        Logger.fine(CloudAddin.class,"CloudFolderFilter.getChildren() for " + baseURL.toString());
                        children = conn.executeQuery(m_owner.getRemoteURI(), new JsonObjectHandler<List<Element>>() {
                            @Override
                            protected List<Element> build(TreeNode root) throws IOException {
                                List<Element> children = new ArrayList<Element>();
                                TreeNode items = root.path("items");
                                // The cast to JrsArray on the next line relies on this check that
                                // "items" is an array.
                                checkJsonNode(items, "items", node -> node.isArray());
                                Iterator<? extends TreeNode> iter = ((JrsArray) items).elements();
                                while(iter.hasNext()){
                                    TreeNode value = iter.next();
                                    Logger.fine(CloudAddin.class,"childValue: " + value.toString());
                                    String objName = getAsString(value, "object_name");
                                    TreeNode uri = value.path("uri");
                                    checkJsonNode(uri, "uri", IS_OBJECT);
                                    String uriName = getAsString(uri, "$ref");
                                    
                                    if(Debug.isDebugBuild() && m_owner.getRemoteURI().getScheme().equals("http")) {
                                        uriName = uriName.replace("https:", "http:");
                                    }
                                    // A failure while building one child (bad URL or URI) drops
                                    // only that entry; the remaining items still load.
                                    try {
                                        URL url = DBURLFormatHelper.getURL(baseURL, objName);
                                        CloudObject o = NodeFactory.findOrCreate(CloudObject.class, url);
                                        o.setCloudObjectType(type);
                                        o.setRemoteURI(URIUtils.newURI(uriName));
                                        children.add(o);
                                    } catch (Exception e) {
                                        // entries that cannot be turned into a node are skipped
                                    }
                                }                               
                                return children;
                            }
                        });
                        // fetch the viewers of the first item and reuse them for every item
                        if(children != null && children.size() > 0) {
                            // The first child serves as the template whose viewer URIs are
                            // rewritten for every sibling, itself included.
                            CloudObject obj = (CloudObject) children.get(0);
                            URI uri = obj.getRemoteURI();
                            Map<String, CloudViewerDetail> viewMap = new LinkedHashMap<String, CloudViewerDetail>();
                            // LinkedHashMap keeps viewers in server order; if a viewer name
                            // repeats, the later entry replaces the earlier one.
                            viewMap = conn.executeQuery(uri, new JsonObjectHandler<LinkedHashMap<String, CloudViewerDetail>>() {
                                @Override
                                protected LinkedHashMap<String, CloudViewerDetail> build(TreeNode root)
                                                throws IOException {
                                    LinkedHashMap<String, CloudViewerDetail> viewers = new LinkedHashMap<String, CloudViewerDetail>();                               
                                    TreeNode items = root.path("items");
                                    checkJsonNode(items, "items", node -> node.isArray());
                                    Iterator<? extends TreeNode> iter = ((JrsArray) items).elements();
                                    while(iter.hasNext()){
                                        TreeNode value = iter.next();
                                        String viewer = getAsString(value, "viewer");
                                        String style = getAsString(value, "style");
                                        TreeNode urlNode = value.path("uri");
                                        checkJsonNode(urlNode, "uri", IS_OBJECT);
                                        String uri = getAsString(urlNode, "$ref");
                                        viewers.put(viewer, new CloudViewerDetail(ViewerStyle.getStyle(style), uri));                                   
                                    }
                                    return viewers;
                                }
                            });
                            // assign viewers
                            for(Element e: children) {                          
                                LinkedHashMap<String, CloudViewerDetail> map = new LinkedHashMap<String, CloudViewerDetail>();
                                for(String viewer : viewMap.keySet()) {
                                    CloudViewerDetail detail = viewMap.get(viewer);                                                             
                                    // Every occurrence of the template's name, with spaces as %20,
                                    // is replaced by this child's name. Example: template "EMP
                                    // DATA" with ".../EMP%20DATA/grid" gives ".../DEPT/grid" for
                                    // child "DEPT".
                                    String uriString = detail.getUriString().replace(obj.getName().replace(" ","%20"), ((CloudObject) e).getName().replace(" ","%20"));
                                    CloudViewerDetail detailLoop = new CloudViewerDetail(detail.getStyle(), uriString);
                                    map.put(viewer, detailLoop);
                                }
                                ((CloudObject)e).setViewers(map);
                            }
                        }                      
                    }
                } catch (SessionException ex) {
                    Logger.warn(CloudController.class, ex);
                    // Session failures are logged and rethrown as TaskException, so the task fails
                    // instead of returning an empty folder.
                    throw new TaskException(ex);
                }
            }
            // Callers always receive a collection, never null.
            if(children == null) {
                children = Collections.emptyList();
            }
            return children;
        }
        
    }

    @Override
    protected RaptorTask<Collection<Element>> getLoadingTask() {
        // The node's element must be a CloudFolder, or this cast throws.
        return new LoadTask((CloudFolder) getElement());
    }
}
