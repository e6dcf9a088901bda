/*
 * Makes the IDE's search view and keeps one SearchWindow for the whole session. The IDE gets that
 * window through getDockableImpl and docks it beside the database navigator window, or beside the
 * explorer's default view when no navigator window exists. Other code, such as the show-search
 * command, calls getSearchWindow with a connection name to preset the same shared window.
 */
package oracle.dbtools.raptor.oviewer.search;

import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.navigator.db.DBNavigatorManager;
import oracle.dbtools.raptor.view.AbstractDockableFactory;
import oracle.ide.Ide;
import oracle.ide.docking.DockStation;
import oracle.ide.docking.Dockable;
import oracle.ide.docking.DockableView;
import oracle.ide.docking.DockingParam;
import oracle.ide.explorer.ExplorerManager;
import oracle.ide.layout.ViewId;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;

public class NavSearchDockableFactory extends AbstractDockableFactory {
    /**
     * Also used by SearchWindow as the prefix of its view id, so the two must stay in step.
     */
    static final String VIEW_TYPE  = "SEARCH_VIEW_TYPE";

    public DockableView getDockableImpl() {
        return getSearchWindow(null, null);
    }

    protected DockingParam createDockingParam() {
        // Prefers the database navigator window as the anchor. Otherwise it looks up the dockable
        // for the explorer's default view, and the anchor stays null when there is no explorer
        // manager.
        DockingParam dockingParam = new DockingParam();
        DBNavigatorManager navMgr = DBNavigatorManager.getInstance();
        if (navMgr.getNavigatorWindow() != null) {
            dockingParam.setPosition(navMgr.getNavigatorWindow(), 3, 0);
        } else {
            ExplorerManager explorerMgr = ExplorerManager.getExplorerManager();
            Dockable navigator = null;
            if (explorerMgr != null) {
                ViewId defaultViewId = explorerMgr.getDefaultViewId();
                navigator = DockStation.getDockStation().findDockable(defaultViewId);
            }
            dockingParam.setPosition(navigator, 4, 0);
        }
        return dockingParam;
    }

    protected ViewId getDefaultViewId() {
        return new ViewId(SearchWindow.getDefaultViewId());
    }

    /**
     * Static and created lazily, so every caller gets the same window instance.
     */
    private static SearchWindow s_searchWindow;
    public static SearchWindow getSearchWindow(String conn, String input) {
        if (s_searchWindow == null) {
            s_searchWindow = new SearchWindow();
        }
        // A null connection leaves the window's current connection and input as they are.
        if (conn != null) {
            try {
                s_searchWindow.setConnectionAndInput(conn, input);
            } catch (DBException ex) {
                MessageDialog.error(Ide.getMainWindow(), ex.getMessage(), ControlsArb.getString("ErrorEncountered"), null); //$NON-NLS-1$
                // After showing the error, the window is reset with an empty connection and null
                // input, and any failure during that reset is ignored so the window is still
                // returned.
                try {
                    // throw things away
                    s_searchWindow.setConnectionAndInput("", null);
                } catch (DBException e1) {
                }
            }
        }
        return s_searchWindow;
    }

}
