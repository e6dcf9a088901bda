/*
 * Lets navigator nodes be dropped onto database connection nodes. canTransferData allows a drag
 * only when the target is an open Oracle connection and the payload is a single tree node.
 * transferData then accepts only APEX objects and opens the APEX deploy wizard for the target
 * connection. Both methods find the target connection through getDatabaseConnection.
 */
package oracle.dbtools.raptor.apex;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Arrays;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.raptor.apex.importer.ApexImporter;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.db.model.DBObjectNodeUtil;
import oracle.ide.model.Element;
import oracle.ide.util.dnd.DropHelper;
import oracle.ide.util.dnd.TransferableTreeNode;
import oracle.ide.util.dnd.TransferablesList;

public class DeployToOracleDropHelper implements DropHelper {

    private static final String APEX = "APEX";
    
    public DeployToOracleDropHelper() {
        super();
    }

    public boolean canTransferData(Object target, DataFlavor[] flavors, int action) {
        boolean result = false;
        DatabaseConnection dbconn = getDatabaseConnection(target);

        try {
            // The connection must be open and Oracle before the flavors are checked at all.
            if (dbconn != null && Connections.getInstance().isConnectionOpen(dbconn.getQualifiedConnectionName())) {

                if (Connections.getInstance().isOracle(dbconn.getConnection())) {

                    List list = Arrays.asList(flavors);
                    // The list flavor is excluded, so only drags of a single node are allowed.
                    if (list.contains(TransferableTreeNode.TREE_NODE_FLAVOR) &&
                        !list.contains(TransferablesList.TRANSFERABLE_LIST_FLAVOR)) {
                        result = true;
                    }

                }
            }
        } catch (Exception e) {
            // Any failure while checking is logged and leaves the drop refused.
            Logger.warn(this.getClass(), e);
        }
        return result;
      }

      private DatabaseConnection getDatabaseConnection(Object target) {
        DatabaseConnection dbconn = null;
        // Returns null for any target that is not a database connection node.
        Element contextElement = DBObjectNodeUtil.getTreeNodeElement(target);
        if (contextElement instanceof DatabaseConnection) {
            dbconn = ((DatabaseConnection)contextElement);
        }
        return dbconn;
    }

    public boolean transferData(Object target, Transferable[] transferables, int action) {
        // Several transferables are refused; an empty array fails at index 0 inside the try block
        // and is logged.
        if (transferables.length > 1)
            return false;

        DatabaseConnection dbconn = getDatabaseConnection(target);
        DBObject obj = null;
        try {
            Object data = transferables[0].getTransferData(TransferableTreeNode.TREE_NODE_FLAVOR);
            if (data instanceof DefaultMutableTreeNode) {
                // The tree node itself, not its user object, is cast to NavigatorTreeNode.
                Object userObj = ((DefaultMutableTreeNode)data);
                obj = new DBObject(((NavigatorTreeNode)userObj).getElement());
            }
            // Only objects of type "APEX" start the wizard; anything else is declined.
            if (null == obj || !APEX.equals(obj.getObjectType())) {
                return false;
            }

            ApexImporter.showDeployWizard(Context.newIdeContext(obj.getElement()),
                                          dbconn.getQualifiedConnectionName());
            return true;
        } catch (Exception e) {
            Logger.warn(this.getClass(), e);
            return false;
        }

    }

    public float getWeight() {
        return 10.0f;
    }
}
