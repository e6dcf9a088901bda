/*
 * Fills the database navigator's context menu just before it appears, choosing items by the class
 * of the first selected element. The generic New item is removed before anything else, then one
 * branch of an instanceof chain adds connection, folder, filter or edit actions. Only the first
 * matching branch runs, so the order of the checks decides what an element that fits several types
 * gets. Actions looked up by numeric id are added only when they are registered. The other
 * listener callbacks do nothing except report the default action as handled.
 */
package oracle.dbtools.raptor.navigator.db;

import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.Databases;
import oracle.dbtools.raptor.navigator.impl.CategoryFolder;
import oracle.dbtools.raptor.navigator.impl.DatabaseFolder;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.impl.OtherSchemasFolder;
import oracle.dbtools.raptor.navigator.impl.SchemaFolder;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.controller.MenuConstants;
import oracle.ide.controller.MenuManager;
import oracle.ide.model.Element;
import oracle.ide.model.TextNode;
import oracle.ide.navigator.NavigatorConstants;
import oracle.ide.view.View;
import oracle.jdeveloper.JDeveloperMenuConstants;

/**
 * Holds no state, so one instance can serve any number of menus.
 */
class NavigatorMenuListener implements ContextMenuListener {
    NavigatorMenuListener() {
    }

    public void menuWillShow(ContextMenu menu) {
        Context context = menu.getContext();
        // Runs before the empty-selection check, so even a menu with nothing selected loses the
        // generic New item.
        NavigatorConstants.removeNewMenuItem(menu);

        Element[] elements = context.getSelection();
        if (elements.length == 0) {
            return;
        }

        // The connection, single-folder, category and fallback branches need exactly one selected
        // element. The grouping, typed-connection, database-list and schema branches still run
        // with many selected, using only the first.
        boolean multipleSelections = elements.length > 1;
        Element element = elements[0];

        if (element instanceof GroupedConnections) {
            // show the New submenu with one item per supported database type
            View view = context.getView();
            String labelNewSubMenu =
                DatabaseNavigatorResources.getString("NEW_SUBMENU_LABEL");
            JMenu newSubmenu = menu.createSubMenu(
                    StringUtils.stripMnemonic(labelNewSubMenu),
                   StringUtils.getMnemonicKeyCode(labelNewSubMenu));
            // The collection is raw, so each entry is cast to String. Each supported type yields
            // its own New action bound to the current view.
            Iterator it =
                DatabaseTypeSupport.getSupportedDatabaseTypes().iterator();
            while (it.hasNext()) {
                newSubmenu.add(menu.createMenuItem(DatabaseTypeSupport
                                                   .getLocalNewAction((String)it.next(),
                                                                      view,
                                                                      true)));
            }
            menu.add(newSubmenu, 1.0F);
        } else if (element instanceof TypedConnections) {
            menu.add(menu.createMenuItem(DBViewControllerImpl.ACTION_NEW_CONN),
                     1.0F);
        } else if (element instanceof Databases) {
            menu.add(menu.createMenuItem(DBViewControllerImpl.ACTION_NEW_CONN),
                     1.0F);
        } else if (!multipleSelections &&
                   element instanceof DatabaseConnection) {
            // All three go into section 1.0. The extra float given to createMenuItem is 1.0 for
            // connect and 1.1 for disconnect and reconnect.
            menu.add(menu.createMenuItem(DBViewControllerImpl.ACTION_CONNECT,
                                         1.0F), 1.0F);
            menu.add(menu.createMenuItem(DBViewControllerImpl.ACTION_DISCONNECT,
                                         1.1F), 1.0F);
            menu.add(menu.createMenuItem(DBViewControllerImpl.ACTION_RECONNECT,
                                         1.1F), 1.0F);
            // createMenu returns null when no action with id 20 is registered.
            JMenuItem viewAs = createMenu(menu, 20);
            menu.add(viewAs, 1.0F);
            
            // Each addAction call silently adds nothing if its id has no registered action.
            addAction(menu, 56, JDeveloperMenuConstants.SECTION_EDIT_PROPERTIES_CTXT_MENU);
            addAction(menu, AbstractDBViewController.FILTER_CMD_ID, 
                      JDeveloperMenuConstants.SECTION_CONNECTION_WINDOW_FILTER_CTXT);
            addAction(menu, AbstractDBViewController.CLEAR_FILTER_CMD_ID, 
                      JDeveloperMenuConstants.SECTION_CONNECTION_WINDOW_FILTER_CTXT);
        } else if (!multipleSelections &&
                   element instanceof DatabaseFolder) {
            // Tablespace folders get no create action, but they still get action 51 and the filter
            // pair below.
            if (!((DatabaseFolder)element).getObjectType().equals("TABLESPACE")) {
            IdeAction ia =
                DBViewControllerImpl.getCreateActionProvider().getNewAction(element);
            if (ia != null) {
                menu.add(menu.createMenuItem(ia), 1.0F);
                // Brings the action's state up to date with the menu's context once its item has
                // been added.
                ia.updateAction(menu.getContext());
            }
            }
            addAction(menu, 51, 
                      JDeveloperMenuConstants.SECTION_CONNECTION_WINDOW_FILTER_CTXT);
            // The URL is lower-cased before the prefix test, so any case of sqldev.migration at
            // the start suppresses the filter actions.
            if (!((ObjectFolder)element).getURL().toString().toLowerCase().startsWith("sqldev.migration")) {
                // Filter and clear-filter appear only when the folder instance allows filtering.
                if (((ObjectFolder)element).getFolderInstance().canHaveFilter()) {
                    addAction(menu, AbstractDBViewController.FILTER_CMD_ID, 
                              JDeveloperMenuConstants.SECTION_CONNECTION_WINDOW_FILTER_CTXT);
                    addAction(menu, AbstractDBViewController.CLEAR_FILTER_CMD_ID, 
                              JDeveloperMenuConstants.SECTION_CONNECTION_WINDOW_FILTER_CTXT);
                }
            }
        } else if (!multipleSelections &&
                   element instanceof CategoryFolder) {
            
            addAction(menu, 51, 
                JDeveloperMenuConstants.SECTION_CONNECTION_WINDOW_FILTER_CTXT);
        } else if (element instanceof OtherSchemasFolder) {
            
            // No single-selection check here, so these three actions appear even when several
            // elements are selected.
            addAction(menu, 51, JDeveloperMenuConstants.SECTION_CONNECTION_WINDOW_FILTER_CTXT);
            addAction(menu, AbstractDBViewController.FILTER_CMD_ID, JDeveloperMenuConstants.SECTION_CONNECTION_WINDOW_FILTER_CTXT);
            addAction(menu, AbstractDBViewController.CLEAR_FILTER_CMD_ID, JDeveloperMenuConstants.SECTION_CONNECTION_WINDOW_FILTER_CTXT);

        } else if (element instanceof SchemaFolder) {
            // The same case-insensitive URL prefix test as for database folders decides whether
            // the filter pair is added.
            if (!((SchemaFolder)element).getURL().toString().toLowerCase().startsWith("sqldev.migration")) {
                addAction(menu, AbstractDBViewController.FILTER_CMD_ID, 
                              JDeveloperMenuConstants.SECTION_CONNECTION_WINDOW_FILTER_CTXT);
                addAction(menu, AbstractDBViewController.CLEAR_FILTER_CMD_ID, 
                          JDeveloperMenuConstants.SECTION_CONNECTION_WINDOW_FILTER_CTXT);
            }
        } else if (!multipleSelections) {
            // Fallback for any other single element: an edit item is added only when the provider
            // returns an action for it.
            IdeAction editAction =
                DBViewControllerImpl.getCreateActionProvider().getEditAction(element);
            if (editAction != null) {
                // Text nodes put the edit item in section 1.0; every other element uses the
                // standard edit section.
                float pos =(element instanceof TextNode) ? 1f :MenuConstants.SECTION_EDIT_CTXT_MENU;
                
                menu.add(menu.createMenuItem(editAction, 1.0F),  pos);
            }
        }
    }


    public void menuWillHide(ContextMenu menu) {
    }

    /**
     * Reports the default action as handled without doing anything itself.
     */
    public boolean handleDefaultAction(Context context) {
        return true;
    }

    /**
     * Looks up a registered action by id and adds it to the given section. An unknown id adds
     * nothing, so callers need no null check.
     */
    private void addAction(ContextMenu menu, int actionindex, float section) {
        IdeAction hideAllFilteredAction = IdeAction.find(actionindex);
        if (hideAllFilteredAction != null) {
            JMenuItem item = menu.createMenuItem(hideAllFilteredAction);
            menu.add(item, section);
        }
    }
    
    /**
     * A ContextMenu is passed in as the MenuManager. Returns null rather than an empty item when
     * the id is not registered.
     */
    private JMenuItem createMenu(MenuManager mgr, int id) {
        IdeAction ia=IdeAction.find(id);
        if (ia!=null) {
            return mgr.createMenuItem(ia);
        }
        return null;
    }

}
