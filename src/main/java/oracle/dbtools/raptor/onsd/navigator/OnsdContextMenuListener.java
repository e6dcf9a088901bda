/*
 * Builds the navigator context menu for store connection nodes. The type of the first selected
 * element picks the menu items, and a multiple selection drops the single-item actions. Table DDL
 * and new-object items appear only when the sqldev.onsdDDL system property is true. Items are
 * added only for command ids that resolve to a registered action.
 */
package oracle.dbtools.raptor.onsd.navigator;

import javax.swing.JMenuItem;

import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuManager;
import oracle.ide.model.Element;
import oracle.jdeveloper.JDeveloperMenuConstants;

public final class OnsdContextMenuListener implements ContextMenuListener {
    
    /**
     * Read once per listener instance, so changing the property later has no effect on this
     * listener.
     */
    private boolean onsdDDL = getSystemBoolean("sqldev.onsdDDL", false);

    public OnsdContextMenuListener() {
    }

    public void menuWillShow(ContextMenu menu) {
        Element[] selection = menu.getContext().getSelection();
        // An empty selection adds no items.
        if(selection.length==0){
        	return;
        }

        boolean do_multiple = selection.length > 1;
        // Only the first element's type is tested, and the first matching branch wins, so later
        // branches never add to it.
        Element el = selection[0];
        if (el instanceof OnsdConnections) {
            // ----------------------------------------
            // OnsdConnections.class
            // ----------------------------------------
            addMenuItem(menu, OnsdController.NEW_ONSD_CONN_CMD_ID, 1.0f);
        } else if (el instanceof OnsdConnection) {
            // ----------------------------------------
            // OnsdConnection.class
            // ----------------------------------------
            if (!do_multiple) {
                addMenuItem(menu, OnsdController.CONNECT_CMD_ID, 1.0f, 1.0f);
                addMenuItem(menu, OnsdController.DISCONNECT_CMD_ID, 1.1f, 1.0f);
                addMenuItem(menu, 56, 1.1f, JDeveloperMenuConstants.SECTION_EDIT_PROPERTIES_CTXT_MENU);
            }
            // Added for any number of selected connections, unlike the three items above.
            addMenuItem(menu, 20, 1.0f);
        } else if (el instanceof OnsdTable) {
            // ----------------------------------------
            // OnsdTable.class
            // ----------------------------------------
        	if(onsdDDL){
        		addMenuItem(menu, OnsdController.DELETE_CMD_ID, 1.0f);
        	}
        } else if (el instanceof OnsdObject) {
        	if (!do_multiple) {
        		((OnsdObject)el).register();
        		addMenuItem(menu, OnsdController.OPEN_OBJECT_CMD_ID, 1.0f, 1.0f);
        	}
        	// These three items are added for any selection size when the type name is
        	// DEPLOYMENTS.
        	if(((OnsdObject)el).getTypeName().equals("DEPLOYMENTS")){
        		addMenuItem(menu, OnsdController.STATUS_CMD_ID, 1.0f, 1.0f);
        		addMenuItem(menu, OnsdController.LOG_CMD_ID, 1.0f, 1.0f);
        		addMenuItem(menu, OnsdController.DELETE_CMD_ID, 1.0f, 1.0f);
        	}
        } else if (el instanceof OnsdFolder) {
        	// Needs both a single selection and the DDL flag.
        	if (!do_multiple && onsdDDL) {
                addMenuItem(menu, OnsdController.NEW_OBJECT_CMD_ID, 1.0f, 1.0f);
        	}
        }
    }

    private void addMenuItem(MenuManager menu, int cmdID, float order) {
        // Items without an explicit group go into the Float.MAX_VALUE group.
        addMenuItem(menu, cmdID, Float.MAX_VALUE, order);
    }

    private void addMenuItem(MenuManager menu, int cmdID, float group, float order) {
        IdeAction action = IdeAction.find(cmdID);
        // An id with no registered action adds nothing instead of failing.
        if (action != null) {
            JMenuItem item = menu.createMenuItem(action, order);
            menu.add(item, group);
        }
    }

    public void menuWillHide(ContextMenu menu) {
    }

    public boolean handleDefaultAction(Context context) {
        return false;
    }

    /**
     * Boolean.parseBoolean gives true only for "true", ignoring case, so any other set value gives
     * false, not defValue. The exceptions System.getProperty throws for an empty or null name are
     * swallowed, and defValue is returned.
     */
    private static boolean getSystemBoolean(String propname, boolean defValue){
        boolean value = defValue;
        try{
            String s = System.getProperty(propname);
            if(s != null){
               value = Boolean.parseBoolean(s);
            }
        }catch(IllegalArgumentException ex){
        }catch (NullPointerException ex){
        }

        return value;
    }

}
