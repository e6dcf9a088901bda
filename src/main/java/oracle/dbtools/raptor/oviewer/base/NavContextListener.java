/*
 * Adds an Open entry to navigator context menus when a single database node or object folder is
 * selected and has a registered viewer. The menu item and its NavContextController are created on
 * the first menu display and reused after that. Choosing the item sends the open-object command
 * that the controller handles.
 */
package oracle.dbtools.raptor.oviewer.base;

import javax.swing.JMenuItem;

import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuConstants;
import oracle.ide.controller.MenuManager;
import oracle.ide.model.Element;
import oracle.ide.model.TextNode;

public class NavContextListener implements ContextMenuListener {

    /**
     * Created once by buildMenus and reused for every later menu.
     */
    private JMenuItem m_openObject;

    public final static String OPEN_OBJECT_CMD = "DatabaseNavigator.OpenObject";
    public final static int OPEN_OBJECT_CMD_ID = Ide.findOrCreateCmdID(OPEN_OBJECT_CMD);
    public final static IdeAction ACTION_OPENOBJECT = IdeAction.find(OPEN_OBJECT_CMD_ID);

    @Override
    public boolean handleDefaultAction(Context context) {
        return false;
    }

    @Override
    public void menuWillHide(ContextMenu menu) {
    }

    @SuppressWarnings({ "unused" })
	@Override
    public void menuWillShow(ContextMenu menu) {
        boolean multipleSelection = false;
        Element[] selections = menu.getContext().getSelection();
    	if (selections.length == 0) {
    		return;
    	}
    	multipleSelection = selections.length>1;
    	Element singleSelection = selections[0]; 

        // Runs before the selection checks, so the item and its controller exist after any
        // non-empty selection, even when the item is not added.
        buildMenus(menu);
        
		
        if (!multipleSelection){
        	// PL/SQL nodes are left out even when they match the node types checked here.
        	if ((singleSelection instanceof DatabaseNode || singleSelection instanceof ObjectFolder) && !(singleSelection instanceof PlSqlNode)) {
        		DBObject ob = new DBObject(singleSelection);
        		if ( NavSelectionListener.getInstance().hasViewer(ob)){
		        	// Text nodes and object folders place the item at position 1.0; other nodes
		        	// put it in the edit section.
		        	menu.add(m_openObject, (singleSelection instanceof TextNode || singleSelection instanceof ObjectFolder ) ?
		        			1.0f :
							MenuConstants.SECTION_EDIT_CTXT_MENU);
        		}
        	}
        }
    }

    private void buildMenus(MenuManager menu) {
        if (m_openObject == null) {
            m_openObject = menu.createMenuItem(ACTION_OPENOBJECT);

            ACTION_OPENOBJECT.addController(new NavContextController());
        }
    }
}
