/*
 * Adds APEX import and deploy entries to the navigator's context menu and handles both commands.
 * The first time menuWillShow sees a non-empty selection, it registers this object as controller
 * of both actions. It then adds Import when the first selected node's folder type is "apex" in any
 * case, and Deploy when its object type is "APEX", but only if the connection's APEX_VERSION
 * property passes the version check against MIN_VER. handleEvent opens the matching wizard. After
 * an import it refreshes the selected APEX_FOLDER node when that node already has children, and
 * otherwise it refreshes the nearest ObjectFolder ancestor.
 */
package oracle.dbtools.raptor.apex;

import java.sql.Connection;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.VersionTracker;
import oracle.dbtools.raptor.apex.importer.ApexImporter;
import oracle.dbtools.raptor.navigator.core.NavigatorContext;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;
import oracle.ide.view.View;

public class ApexImporterContextMenu implements ContextMenuListener, Controller {

    public static final String APEX_IMPORT_CMD = "DatabaseNavigator.APEX_IMPORT_CMD";

    /**
     * The id is found or created by command name, and the IdeAction below is looked up by that id.
     */
    public static final int APEX_IMPORT_CMD_ID = Ide.findOrCreateCmdID(APEX_IMPORT_CMD);

    public static final IdeAction APEX_IMPORT = IdeAction.find(APEX_IMPORT_CMD_ID);

    public static final String APEX_DEPLOY_CMD = "DatabaseNavigator.APEX_DEPLOY_CMD";

    public static final int APEX_DEPLOY_CMD_ID = Ide.findOrCreateCmdID(APEX_DEPLOY_CMD);

    public static final IdeAction APEX_DEPLOY = IdeAction.find(APEX_DEPLOY_CMD_ID);
    
    /**
     * Passed as the third argument to VersionTracker.checkVersion in isApexAvailable.
     */
    private static final Version MIN_VER = new Version("4.2"); //$NON-NLS-1$
    /**
     * Makes the controller registration happen once for each instance, on the first menu shown
     * with a selection.
     */
    private boolean m_init;

    @Override
    public boolean handleDefaultAction(Context context) {
        // Do nothing
        return false;
    }

    @Override
    public void menuWillHide(ContextMenu contextMenu) {
    }

    @Override
    public void menuWillShow(ContextMenu contextMenu) {
        // Add on show
        Context context = contextMenu.getContext();
        // With nothing selected, no items are added and registration is deferred.
        if (context.getSelection().length == 0)
            return;

        if (!m_init) {
            // ok, register the controllable actions, if necessary
            ApexImporterContextMenu.APEX_IMPORT.addController(this);
            ApexImporterContextMenu.APEX_DEPLOY.addController(this);
            m_init = true;
        }

        // Only the first selected element decides which entries appear.
        Element firstElem = context.getSelection()[0];
        DBObject dbo = new DBObject(firstElem);
        if(isApexAvailable(dbo)){
            String folder = dbo.getObjectFolderType();
            if(folder != null && folder.toLowerCase().equals("apex")) {
                
                contextMenu.add(contextMenu.createMenuItem(ApexImporterContextMenu.APEX_IMPORT, 0.1f));
            }
            String objectType = dbo.getObjectType();
            if(objectType != null && objectType.equals("APEX")) {
                contextMenu.add(contextMenu.createMenuItem(ApexImporterContextMenu.APEX_DEPLOY, 0.11f));
            }
        }
    }

    @Override
    public boolean handleEvent(IdeAction action, Context context) {
        // The wizard call comes before the refresh, and the refresh is based on the selection, so
        // the node being refreshed is the one that was right-clicked.
        if (action.getCommandId() == ApexImporterContextMenu.APEX_IMPORT_CMD_ID) {
            ApexImporter.showWizard(context);
            Element firstElem = context.getSelection()[0];
            DBObject dbo = new DBObject(firstElem);
            String objectType = dbo.getObjectType();
            if(objectType != null && objectType.equals("APEX_FOLDER")) {
                   NavigatorTreeNode t = NavigatorContext.getSingleNavigatorTreeNodeFromContext(context);
                   // A folder with no children is not refreshed here; a folder that has children
                   // is refreshed.
                   if(t != null && t.getChildCount() != 0) {
                       refreshNode(context);
                   }
            } else {
                refreshParent(context);
            }
            return true;
        } else if (action.getCommandId() == ApexImporterContextMenu.APEX_DEPLOY_CMD_ID) {
            ApexImporter.showDeployWizard(context);
            return true;
        }
        return false;
    }
    

    private void refreshNode(Context context) {
        NavigatorTreeNode t = NavigatorContext.getSingleNavigatorTreeNodeFromContext(context);
        if(t!=null) { // expected to always have a node since there is a selection, but will accept if not
            View v = context.getView();
            if (v instanceof NavigatorWindow) {
                ((NavigatorWindow)v).getTree().refresh(t);
            }            
        }
    }

    private void refreshParent(Context context) {
        NavigatorTreeNode t = NavigatorContext.getSingleNavigatorTreeNodeFromContext(context);
        // The refresh goes to the nearest ObjectFolder ancestor found by findAncestorTreeNode, not
        // to the selected node itself.
        if(t!=null) { // expected to all ways have parent since selection is under it but will accept if not
            View v = context.getView();
            if (v instanceof NavigatorWindow) {
                ((NavigatorWindow)v).getTree().refresh(t.findAncestorTreeNode(ObjectFolder.class, false));
            }            
        }
    }

    /**
     * Returns false for every action and leaves the enabled state unchanged.
     */
    @Override
    public boolean update(IdeAction action, Context context) {
        return false;
    }
    
    /**
     * True only when the connection carries an APEX_VERSION property and checkVersion accepts it;
     * a missing property yields false.
     */
    private boolean isApexAvailable(DBObject dbObject){
        Connection conn = dbObject.getConnection(false);
        boolean apex = false;
        if(dbObject != null) {
            Version apexVer = (Version)Connections.getInstance().getProperty(conn, "APEX_VERSION"); //$NON-NLS-1$
            if ((apexVer != null) && VersionTracker.checkVersion(apexVer, null /*no lowest open range*/, MIN_VER)) {
                apex = true;
            }
        }
        return apex;

    }

}
