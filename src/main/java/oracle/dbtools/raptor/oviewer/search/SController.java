/*
 * Adds a search entry to the context menu of a single selected database connection in the
 * navigator and handles the command that shows the search window. menuWillShow creates one
 * IdeAction for the command id, lazily, and registers this controller on it, so choosing the item
 * reaches handleEvent. handleEvent then presets the shared search window with the active
 * connection when that connection is open.
 */
package oracle.dbtools.raptor.oviewer.search;

import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockUtil;
import oracle.ide.model.Element;

class SController implements Controller, ContextMenuListener {
    /**
     * The same id is used both to build the menu action and to recognise it in handleEvent.
     */
    static final int SHOW_VIEW_CMD_ID = Ide.findOrCreateCmdID("NavSearchAddin.ViewSearch");
    /**
     * Created on the first qualifying menu display and reused afterwards.
     */
    private IdeAction action = null;

    public boolean update(IdeAction action, Context context) {
        return false;
    }

    public boolean handleEvent(IdeAction action, Context context) {
        // Shows the search window, preset to the active connection if it is open
        if (action.getCommandId() == SHOW_VIEW_CMD_ID) {
            Connections cns = Connections.getInstance();
            String conn = cns.getActiveConnectionName();
            // A closed active connection is passed as null, so the window opens without changing
            // its connection.
            if (cns.isConnectionOpen(conn) == false) {
                conn = null;
            }
            DockUtil.showDockableWindow(NavSearchDockableFactory.getSearchWindow(conn, null));
            return true;
        }
        return false;

    }

    @Override
    public void menuWillShow(ContextMenu contextmenu) {
        Context context = (contextmenu == null ? null : contextmenu.getContext());
        if (context == null) {
            return;
        }

        Element element = context.getElement();
        if (element == null) {
            return;
        }

        // A multiple selection gets no search item.
        if (1 < context.getSelection().length) {
            return;
        }

        if (element instanceof oracle.dbtools.raptor.navigator.db.DatabaseConnection) {
            DatabaseConnection conn = (DatabaseConnection) element;
            String qcn = conn.getQualifiedConnectionName();
            boolean isOracle = Connections.getInstance().isOracle(qcn);
            // The item appears only when Connections.isOracle accepts the connection's qualified
            // name.
            if (isOracle) {
                createAction();
                contextmenu.add(contextmenu.createMenuItem(action, 3.1f), 1.0f);
            }
        }
    }

    private void createAction() {
        // The action is created once and this controller is added to it once, so repeated menu
        // displays do not stack controllers.
        if (action == null) {
            action = IdeAction.get(SHOW_VIEW_CMD_ID, null, ControlsArb
                    .getString("DBObjectSearch.NAV_SEARCH_LABEL"), null, null, null,
                    "search.png", true);
            action.addController(this);
        }
    }

    @Override
    public void menuWillHide(ContextMenu contextmenu) {

    }

    @Override
    public boolean handleDefaultAction(Context context) {
        return false;
    }
}
