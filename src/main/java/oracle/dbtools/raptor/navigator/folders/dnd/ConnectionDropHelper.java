/*
 * Handles a move drop of dragged connections onto the databases folder or a connection folder
 * owner. canTransferData accepts only a move action that carries the connection flavor onto those
 * element types. transferData then collects the dragged elements and finds the nearest connection
 * folder owner at or above the drop node. It then asks that owner to re-file each element under
 * the drop node's path.
 */
package oracle.dbtools.raptor.navigator.folders.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.navigator.db.ConnectionFolderOwner;
import oracle.dbtools.raptor.navigator.folders.ConnectionFolderOwnerTreeNode;
import oracle.dbtools.raptor.navigator.folders.DatabasesFolder;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.util.Logger;
import oracle.ide.model.Element;
import oracle.ide.util.dnd.DropHelper;

public class ConnectionDropHelper implements DropHelper {
    public ConnectionDropHelper() {
    }

    /**
     * dropTarget is cast to NavigatorTreeNode without a check. A copy drop (ACTION_COPY) returns
     * false here, while OracleConnectionDropHelper accepts copy drops onto open Oracle
     * connections.
     */
    public boolean canTransferData(Object dropTarget, DataFlavor flavors[], int dropAction) {
        if (dropAction == DnDConstants.ACTION_MOVE && Arrays.asList(flavors).contains(ConnectionDragHelper.CONN_NODE_FLAVOR)) {
            NavigatorTreeNode node = (NavigatorTreeNode)dropTarget;
            Element el = node.getElement();

            if (el instanceof DatabasesFolder
                || el instanceof ConnectionFolderOwner)
                return true;
        }
        return false;
    }

    /**
     * Weight reported to the drop manager for this helper. OracleConnectionDropHelper reports the
     * same 10.
     */
    public float getWeight() {
        return 10F;
    }

    public boolean transferData(Object dropTarget, Transferable transfers[], int dropAction) {
        boolean moved = false;
        List connNodes = getConnectionNodes(transfers);
        if (connNodes.size() > 0) {
            NavigatorTreeNode node = (NavigatorTreeNode)dropTarget;
            // The search may return the drop node itself, which the node == parent test below
            // handles.
            NavigatorTreeNode parent = node.findAncestorTreeNode(ConnectionFolderOwner.class, true);
            if (parent instanceof ConnectionFolderOwnerTreeNode) {
                // moved becomes true as soon as an owner is found, even if every element is then
                // skipped.
                moved = true;
                ConnectionFolderOwnerTreeNode dropParent = (ConnectionFolderOwnerTreeNode)parent;
                // Dropping directly on the owner passes a null path. Otherwise the path runs from
                // the owner to the drop node.
                TreePath path = node == parent ? null : dropParent.getTreePath(node);
                Iterator iter = connNodes.iterator();
                while (iter.hasNext()) {
                    Element elem = (Element)iter.next();
                    // Each element is located again in the owner's tree. An element that is not
                    // found there is skipped. So is an element whose node has the drop node among
                    // its descendants, which keeps a folder from being dropped into its own
                    // subtree.
                    NavigatorTreeNode origNode = parent.getOwningNavigatorTree().findTreeNode(elem, parent);
                    if (origNode != null && !origNode.isNodeDescendant(node))
                        dropParent.updateFolder(dropParent.getOwningNavigatorTree(), path, new Element[] { elem });

                }
            }
        }
        return moved;
    }

    /**
     * Collects the payload of each transferable that offers the connection flavor, in array order.
     * A failed extraction is logged and skipped, so the list can be shorter than the array. A
     * payload that is not an Element throws ClassCastException out of this method.
     */
    private List<Element> getConnectionNodes(Transferable transfers[]) {
        List connNodes = new ArrayList();
        Transferable transferArray[] = transfers;
        int count = transferArray.length;
        for (int index = 0; index < count; index++) {
            Transferable trans = transferArray[index];
            if (trans.isDataFlavorSupported(ConnectionDragHelper.CONN_NODE_FLAVOR))
                try {
                    connNodes.add((Element)trans.getTransferData(ConnectionDragHelper.CONN_NODE_FLAVOR));
                } catch (UnsupportedFlavorException e) {
                    Logger.warn(getClass(), e);
                } catch (IOException e) {
                    Logger.warn(getClass(), e);
                }           
        }

        return connNodes;
    }
}
