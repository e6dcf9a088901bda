/*
 * Handles copy drops onto an open Oracle connection node. Dragged objects, or a whole connection
 * from another Oracle database, are copied into the target through CopyAPI. canTransferData
 * accepts only a copy action onto such a node, carrying either the connection flavor or a
 * tree-node or transferable-list flavor. transferData checks the source, the character sets and
 * the node type, then opens the copy dialog with this helper as the IAutoRefresh callback. It then
 * records the matching object-type folder and the target nodes for the copied objects in two
 * fields, which refresh reads to fire structure-change events.
 */
package oracle.dbtools.raptor.navigator.folders.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.raptor.controls.RaptorDnD;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.Databases;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.schemacopy.CopyAPI;
import oracle.dbtools.raptor.schemacopy.IAutoRefresh;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.NLSUtils;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.model.Element;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.UpdateMessage;
import oracle.ide.util.dnd.DropHelper;
import oracle.ide.util.dnd.TransferableTreeNode;
import oracle.ide.util.dnd.TransferablesList;
import oracle.ideimpl.explorer.dnd.MultiTransferable;
import oracle.javatools.dialogs.MessageDialog;

public class OracleConnectionDropHelper implements DropHelper, IAutoRefresh {

    /**
     * Child of the drop target holding the folder for the first dragged node's object type. It is
     * overwritten on each successful drop. It is null when no child folder matches, as when the
     * dragged node is a connection.
     */
    private NavigatorTreeNode _refreshParent = null;
    /**
     * Nodes under the target connection for the copied objects, filled from index 0. Slots for
     * dragged nodes that are neither ObjectNode nor PlSqlNode stay null at the end, and refresh
     * stops at the first null.
     */
    private Element [] _selNodes = null;
    
    public OracleConnectionDropHelper() {

    }

    /**
     * dropTarget is cast to NavigatorTreeNode without a check. Both branches need the target
     * element to be a DatabaseConnection that is open and Oracle. The connection flavor alone is
     * enough; other drags need the transferable-list or tree-node flavor. An exception from the
     * connection checks is logged and gives false.
     */
    public boolean canTransferData(Object dropTarget, DataFlavor [] flavors, int action) {
        DatabaseConnection tconn = null;
        ObjectFolder objFolder = null;
        Element node = ((NavigatorTreeNode)dropTarget).getElement();
        if (node instanceof DatabaseConnection) {
            tconn = (DatabaseConnection)node;
        }
        try {
            if (action == DnDConstants.ACTION_COPY) {
                if (Arrays.asList(flavors).contains(ConnectionDragHelper.CONN_NODE_FLAVOR)) {
                    if (tconn != null  && 
                            (Connections.getInstance().isConnectionOpen(tconn.getQualifiedConnectionName()) && Connections.getInstance().isOracle (tconn.getConnection())))
                       return true;              
                } else {
                    if ((tconn != null  && (Connections.getInstance().isConnectionOpen(tconn.getQualifiedConnectionName()) && Connections.getInstance().isOracle (tconn.getConnection()))) &&
                        (Arrays.asList(flavors).contains(TransferablesList.TRANSFERABLE_LIST_FLAVOR) || 
                         Arrays.asList(flavors).contains(TransferableTreeNode.TREE_NODE_FLAVOR))) {
                       return true;
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn(OracleConnectionDropHelper.class, e);
        }
        return false;
    }
    
    /**
     * Compares qualified names, so two distinct connection objects with the same qualified name
     * count as the same connection.
     */
    private boolean isDistinctSourceAndTarget(DatabaseConnection sourceConn, DatabaseConnection targetConn) throws Exception {
        return !sourceConn.getQualifiedConnectionName().equals(targetConn.getQualifiedConnectionName());
    }

    public boolean transferData(Object dropTarget, Transferable [] transfers, int action) {
        boolean finalRes = false;
        DatabaseConnection sourceConn = null;
        // Assumes canTransferData has already accepted the target, so its element is cast straight
        // to DatabaseConnection.
        DatabaseConnection targetConn = (DatabaseConnection)((NavigatorTreeNode)dropTarget).getElement();
        sourceConn = getSourceConnection(transfers);
        try {
            // source and target databases must use the same character set
            if(sourceConn != null && !(NLSUtils.getDBCharset(sourceConn.getConnection()).equals(NLSUtils.getDBCharset(targetConn.getConnection())))){
                // A character set mismatch shows an information dialog and ends the drop with
                // false before any copy starts.
                MessageDialog.information(Ide.getMainWindow(),DatabaseNavigatorResources.getString("DNDCharSet"),DatabaseNavigatorResources.getString("DNDTitle"),null);
                return finalRes;
            }
            // Each of these guards returns false with no message. The cases are a non-Oracle side,
            // no source found, a first dragged node of an unaccepted type, or a source with the
            // target's qualified name, such as dragging a table onto its own connection.
            if (targetConn == null || 
                !Connections.getInstance().isOracle (targetConn.getConnection()) ||
                sourceConn == null ||
                !Connections.getInstance().isOracle (sourceConn.getConnection()) ||
                !isAcceptableNodeType(transfers) || 
                !(isDistinctSourceAndTarget(sourceConn, targetConn))) {
                return finalRes;
            }
            // This is null when no ObjectNode or PlSqlNode was dragged, i.e. a whole connection was.
            // CopyAPI then copies every object of its schema.
            ArrayList<DatabaseNode> transferNodes = getSourceObjectNodes(transfers);
            // getSourceObjectNodes returns either null or a non-empty list. This test therefore
            // passes both for a whole-connection drag and for dragged objects.
            if (transferNodes == null || transferNodes.size() > 0) {
                CopyAPI capi = new CopyAPI(sourceConn.getConnection(), targetConn.getConnection(), "DROP");
                capi.initObjectFilters(transferNodes,true);
                // copyWithDialog receives this helper as its IAutoRefresh. The two refresh fields
                // are assigned only after it returns.
                capi.copyWithDialog(this);
                _refreshParent = getParentFolder(dropTarget, transfers);
                buildSelectedElements(dropTarget, transfers);
                finalRes = true;
            }
        } catch (Exception e) {
            Logger.warn(OracleConnectionDropHelper.class, e);
            finalRes = false;
        }
        return finalRes;
    }
    
    /**
     * sourceConn here holds the drop target's connection, so each node found belongs under the
     * target, not under the dragged object's connection. For every dragged ObjectNode or
     * PlSqlNode, it builds a type-level sqldev.nav URL from the target's connection name, catalog,
     * user name and object type, then appends the object name. NodeFactory.findOrCreate returns
     * the node for that URL. A fresh DBObjectInstance from the target's ObjectFactory copies
     * properties from that node and is set on it.
     */
    private void buildSelectedElements(Object dropTarget, Transferable[] transfers) {
        NavigatorTreeNode tchild = null;
        List transNodes = null;
        ObjectNode onode = null;
        DatabaseNode dnode = null;
        PlSqlNode snode = null;
        DatabaseConnection srcObjNode = null;
        DatabaseConnection sourceConn = null;
        ObjectNode objNode = null;
        ObjectFolder oFolder = null;
        String objType = null;
        URL createdURL = null;
        
        int i = 0;
        sourceConn = (DatabaseConnection)((NavigatorTreeNode)dropTarget).getElement();

        try {
            transNodes = RaptorDnD.getTransferableNodes(transfers);
            // Sized to every dragged node, but only ObjectNode and PlSqlNode entries take a slot,
            // filled in order.
            _selNodes = new Element[transNodes.size()];
            if (transNodes.size() > 0) {
                for (Iterator iter = transNodes.iterator(); iter != null && iter.hasNext();) {
                    Object trand = iter.next();
                    onode = null;
                    snode = null;
                    if (trand instanceof MultiTransferable) {
                        MultiTransferable mt = (MultiTransferable)trand;
                        // A dragged tree node arrives either wrapped in a MultiTransferable or as
                        // the tree node itself.
                        tchild = (NavigatorTreeNode)mt.getTransferData(TransferableTreeNode.TREE_NODE_FLAVOR);
                    } else {
                        if (trand instanceof DefaultMutableTreeNode) {
                            DefaultMutableTreeNode dmtNode = (DefaultMutableTreeNode)trand;
                            tchild = (NavigatorTreeNode)dmtNode;
                        }
                    }
                    Element el = tchild.getElement();
                    if (el != null) {
                        Object data = el.getData();
                        if (data != null) {
                            if (data instanceof ObjectNode) {
                                onode = (ObjectNode)data;
                                objType = onode.getObjectType();
                            } else {
                                if (data instanceof PlSqlNode) {
                                    snode = (PlSqlNode)data;
                                    objType = snode.getObjectType();
                                }
                            }
                            // The factory is looked up for the target connection. Without a
                            // factory or without an object type, the node gets no slot.
                            ObjectFactory fac = ObjectFactory.getFactory(sourceConn.getConnectionName(), sourceConn.getConnection());
                            if (fac != null && objType != null) {
                                    if (onode != null) {
                                        DBObjectInstance newi = fac.createNodeInstance(objType);
                                        URL connurl = DBURLFormatHelper.getURL("sqldev.nav", Connections.getInstance().getConnectionName(sourceConn.getConnection()), sourceConn.getConnection().getCatalog(), sourceConn.getConnection().getMetaData().getUserName(), objType);
                                        createdURL = DBURLFormatHelper.getURL(connurl, onode.getObjectName());
                                        ObjectNode findNode = NodeFactory.findOrCreate(ObjectNode.class, createdURL);
                                        // Properties are copied under the same keys, except NAME,
                                        // which takes the found node's INTERNAL_NAME.
                                        newi.setProperty("NAME", findNode.getProperty("INTERNAL_NAME"));
                                        newi.setProperty("SCHEMA", findNode.getProperty("SCHEMA"));
                                        newi.setProperty("TYPE", findNode.getProperty("TYPE"));
                                        newi.setProperty("ConnectionName", findNode.getProperty("ConnectionName"));
                                        newi.setProperty("DBObject", findNode.getProperty("DBObject"));
                                        newi.setProperty("DBObjectProvider", findNode.getProperty("DBObjectProvider"));
                                        findNode.setNodeInstance(newi);
                                        _selNodes[i++] = findNode;
                                    } else {
                                        if (snode != null) {
                                            DBObjectInstance newi = fac.createNodeInstance(objType);
                                            URL connurl = DBURLFormatHelper.getURL("sqldev.nav", Connections.getInstance().getConnectionName(sourceConn.getConnection()), sourceConn.getConnection().getCatalog(), sourceConn.getConnection().getMetaData().getUserName(), objType);
                                            createdURL = DBURLFormatHelper.getURL(connurl, snode.getObjectName());
                                            PlSqlNode findNode = NodeFactory.findOrCreate(PlSqlNode.class, createdURL);
                                            newi.setProperty("NAME", findNode.getProperty("INTERNAL_NAME"));
                                            newi.setProperty("SCHEMA", findNode.getProperty("SCHEMA"));
                                            newi.setProperty("TYPE", findNode.getProperty("TYPE"));
                                            newi.setProperty("ConnectionName", findNode.getProperty("ConnectionName"));
                                            newi.setProperty("DBObject", findNode.getProperty("DBObject"));
                                            newi.setProperty("DBObjectProvider", findNode.getProperty("DBObjectProvider"));
                                            findNode.setNodeInstance(newi);
                                            
                                            _selNodes[i++] = findNode;
                                        }
                                    }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn(OracleConnectionDropHelper.class,e);
        }
    }
    
    /**
     * IAutoRefresh callback. It fires one structure-changed update per recorded node on the folder
     * saved by the last transferData. It acts only when that folder's element is an ObjectFolder
     * and at least one node was recorded; otherwise it logs a warning.
     */
    public synchronized void refresh() {
        Element el =_refreshParent != null ? _refreshParent.getElement() : null;
        if (el instanceof ObjectFolder && _selNodes != null && _selNodes.length > 0) {
            // Stops at the first null slot. For example, with three dragged nodes where only the
            // first two resolved, it fires two events.
            for (int i = 0; i < _selNodes.length && _selNodes[i] != null; i++) {
                UpdateMessage.fireStructureChanged((ObjectFolder)el, Collections.singletonList(_selNodes[i]));
            }
        } else
            Logger.warn(OracleConnectionDropHelper.class, "Internal Error: Unexpect Folder type" + (el != null ? el.toString() : "(null)"));
        
    }
    
    /**
     * Only the first dragged node decides the type. A dragged TABLE, for example, picks the child
     * whose ObjectFolder data has type TABLE. The result is null if that node is neither an
     * ObjectNode nor a PlSqlNode, if no child matches, or if an exception is logged.
     */
    private NavigatorTreeNode getParentFolder(Object dropTarget, Transferable [] transfers) {
        String desiredFolder = null;
        
        Object folderNode = null;
        String objectType = null;
        ObjectNode objNode = null;
        ObjectFolder objFolder = null;
        try {
            List transNodes = RaptorDnD.getTransferableNodes(transfers);
            if (transNodes.size() > 0) {
                Iterator iter = transNodes.iterator();
                if (iter != null && iter.hasNext()) {
                    Object transNode = iter.next();
                    // The node is cast to DefaultMutableTreeNode without an instanceof test. Any
                    // other kind throws, the exception is logged, and the method returns null.
                    DefaultMutableTreeNode dmt = transNode instanceof MultiTransferable ? (DefaultMutableTreeNode)((MultiTransferable)transNode).getTransferData(TransferableTreeNode.TREE_NODE_FLAVOR) : (DefaultMutableTreeNode)transNode;
                    Object userObj = dmt.getUserObject();
                    if (userObj instanceof ObjectNode) {
                        objectType = ((ObjectNode)userObj).getObjectType();
                    } else {
                        if (userObj instanceof PlSqlNode) {
                            objectType = ((PlSqlNode)userObj).getObjectType();
                        }
                    }
                    // Only the drop target's direct children are searched, and the first matching
                    // folder wins.
                    Enumeration nodes = ((NavigatorTreeNode)dropTarget).children();
                    while (nodes != null && nodes.hasMoreElements()) {
                        NavigatorTreeNode child = (NavigatorTreeNode)nodes.nextElement();
                        Element elem = child.getElement();
                        Object innerNode = elem.getData();
                        if (innerNode instanceof ObjectFolder) {
                            ObjectFolder folder = (ObjectFolder)innerNode;
                            if (folder.getObjectType().equals(objectType)) {
                                folderNode = child;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn(OracleConnectionDropHelper.class, e);
        }
        return folderNode instanceof NavigatorTreeNode ?  ((NavigatorTreeNode)folderNode) : null;
    }
    
    /**
     * Examines only the first dragged node. A DatabaseConnection is accepted, and so is a
     * DatabaseNode of one of the listed types. Later nodes are not examined, so a TABLE followed
     * by an INDEX passes. Anything else, including an exception, gives false.
     */
    private boolean isAcceptableNodeType(Transferable [] transfers) {
        boolean validNode = false;
        List transNodes = null;
        Element el = null;
        DefaultMutableTreeNode dmt = null;
        Object children = null;
        try {
            transNodes = RaptorDnD.getTransferableNodes(transfers);
            if (transNodes.size() > 0) {
                Iterator iter = transNodes.iterator();
                if (iter != null && iter.hasNext()) {
                    Object transNode = iter.next();
                    if (transNode instanceof MultiTransferable) {
                        MultiTransferable mt = (MultiTransferable)transNode;
                        dmt = (DefaultMutableTreeNode)mt.getTransferData(TransferableTreeNode.TREE_NODE_FLAVOR);
                    } else {
                        if (transNode instanceof DefaultMutableTreeNode) {
                            dmt = (DefaultMutableTreeNode)transNode;
                        }
                    }
                    if (dmt != null) {
                        children = dmt.getUserObject();
                        if (children instanceof DatabaseConnection) {
                            return true;
                        }
                        if (children instanceof DatabaseNode) {
                            String type = ((DatabaseNode)children).getObjectType();
                            // Exact, case-sensitive comparison. Any other type, such as INDEX,
                            // falls through to false.
                            if ("TABLE".equals(type) ||
                                "VIEW".equals(type) ||
                                "SEQUENCE".equals(type) ||
                                "SYNONYM".equals(type) ||
                                "PROCEDURE".equals(type) ||
                                "FUNCTION".equals(type) ||
                                "PACKAGE".equals(type) ||
                                "TRIGGER".equals(type) ||
                                "TYPE".equals(type)) {
                                    return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.warn(OracleConnectionDropHelper.class, e);
        }
        return validNode;
    }

    /**
     * Collects every dragged ObjectNode or PlSqlNode in drag order. The list is created only on
     * the first match, so the result is null when nothing matched. An exception partway through is
     * logged and returns whatever was collected before it.
     */
    private ArrayList<DatabaseNode> getSourceObjectNodes(Transferable [] transfers) {
        ArrayList<DatabaseNode> tableNodes = null;
        DefaultMutableTreeNode tchild = null;
        List transNodes = null;
        DatabaseNode tNode = null;
        
        try {
            transNodes = RaptorDnD.getTransferableNodes(transfers);
            if (transNodes.size() > 0) {
                Iterator iter = transNodes.iterator();
                while (iter != null && iter.hasNext()) {
                    Object trand = iter.next();
                    if (trand instanceof MultiTransferable) {
                        MultiTransferable mt = (MultiTransferable)trand;
                        tchild = (DefaultMutableTreeNode)mt.getTransferData(TransferableTreeNode.TREE_NODE_FLAVOR);
                    } else {
                        if (trand instanceof DefaultMutableTreeNode) {
                            DefaultMutableTreeNode dmtNode = (DefaultMutableTreeNode)trand;
                            tchild = dmtNode;
                        }
                    }
                    ObjectNode nonode= null;
                    PlSqlNode plnode = null;
                    if (tchild.getUserObject() instanceof ObjectNode) {
                        nonode = (ObjectNode)tchild.getUserObject();
                    } else if (tchild.getUserObject() instanceof PlSqlNode) {
                        plnode = (PlSqlNode)tchild.getUserObject();
                    }
                    
                    if ((nonode != null || plnode != null) && tableNodes == null) {
                            tableNodes = new ArrayList<DatabaseNode>();
                    }
                    if (nonode != null)
                        tableNodes.add(nonode);
                    else if (plnode != null)
                        tableNodes.add(plnode);
                }
            }
        } catch (Exception e) {
            Logger.warn(OracleConnectionDropHelper.class, e);
        }
        return tableNodes;
    }
    
    /**
     * Finds the source in two passes. A dragged connection that is Oracle is returned at once,
     * while a non-Oracle one is skipped. Otherwise tree nodes from lists and single nodes are
     * gathered, and the connection name of the first ObjectNode, PlSqlNode or connection node is
     * looked up. Returns null if neither pass yields one.
     */
    private DatabaseConnection getSourceConnection(Transferable [] transfers) {
        String objName = null;
        DatabaseConnection continode = null;
        List<Object> lTransfers = new ArrayList<Object>();
        List transNodes = null;
        DefaultMutableTreeNode tchild = null;
        Object transables = null;
        String connName = null;
        String objType = null;
        try {
            for (Transferable trans: transfers) {
                if (trans.isDataFlavorSupported(ConnectionDragHelper.CONN_NODE_FLAVOR)) {
                    continode = (DatabaseConnection)trans.getTransferData(ConnectionDragHelper.CONN_NODE_FLAVOR);
                    if (continode != null && Connections.getInstance().isOracle(continode.getConnection())) {
                        return continode;
                    }
                } else {
                    if (trans.isDataFlavorSupported(TransferablesList.TRANSFERABLE_LIST_FLAVOR)) {
                        TransferablesList tList = (TransferablesList)trans.getTransferData(TransferablesList.TRANSFERABLE_LIST_FLAVOR);
                        // Lists are flattened into lTransfers, so the second pass sees single
                        // entries.
                        lTransfers.addAll(tList);
                    } else {
                        if  (trans.isDataFlavorSupported(TransferableTreeNode.TREE_NODE_FLAVOR)) {
                            Object transNode = trans.getTransferData(TransferableTreeNode.TREE_NODE_FLAVOR);
                            lTransfers.add(transNode);
                        }
                    }
                }
            }
            if (lTransfers.size() > 0) {
                Iterator iter = lTransfers.iterator();
                while (iter.hasNext()) {
                    Object trand = iter.next();
                    if (trand instanceof MultiTransferable) {
                        MultiTransferable mt = (MultiTransferable)trand;
                        tchild = (DefaultMutableTreeNode)mt.getTransferData(TransferableTreeNode.TREE_NODE_FLAVOR);
                    } else {
                        if (trand instanceof DefaultMutableTreeNode) {
                            tchild = (DefaultMutableTreeNode)trand;
                        }
                    }
                    // The first entry whose user object yields a connection name decides the
                    // source. Entries of other kinds are passed over.
                    if (tchild.getUserObject() instanceof ObjectNode) {
                        connName = ((ObjectNode)tchild.getUserObject()).getConnectionName();
                    } else if (tchild.getUserObject() instanceof PlSqlNode) {
                        connName = ((PlSqlNode)tchild.getUserObject()).getConnectionName();
                    } else if (tchild.getUserObject() instanceof DatabaseConnection) {
                        connName = ((DatabaseConnection)tchild.getUserObject()).getQualifiedConnectionName();
                    }
                    // Databases.getConnectionNode may itself return null, which transferData
                    // treats as no source.
                    if (connName != null)
                        return Databases.getConnectionNode(connName, true);
                }
            }
        } catch (Exception e) {
            // A cast or lookup failure in either pass ends the search, and the method returns
            // null.
            Logger.warn(OracleConnectionDropHelper.class, e);
        }
        return null;
    }


    /**
     * Built with the same MIME type and representation class as
     * ConnectionDragHelper.CONN_NODE_FLAVOR, so the two compare equal. The checks in this class
     * use the ConnectionDragHelper constant.
     */
    public static final DataFlavor CONN_NODE_FLAVOR = new DataFlavor("application/x-java-jvm-local-objectref; " + "class=" +
            ConnectionDragHelper.class.getName(), "Connection Node");
    /**
     * Same weight as ConnectionDropHelper. The two helpers differ in the action they accept: copy
     * here, move there.
     */
    public float getWeight() {
        return 10F;
    }
}
