package oracle.dbtools.raptor.navigator.core;

import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockStation;

/**
 * Handles Navigator commands.  Commands may include:
 * <ul>
 *   <li>Show Navigator (e.g. when View-Navigator is picked)</li>
 *   <li>Toggle Navigator toolbar</li>
 * </ul>
 *
  */
public  abstract class NavigatorMenuController implements Controller
{
    protected static int NO_TOOLBAR_CMD_ID = -1;
    
    private final int m_navCmd;
    private final int m_toolbarCmd;

    /**
     * Construct a new controller using the indicated command Ids.
     * Use NO_TOOLBAR_CMD_ID for Navigators that do not have a toolbar.
     */
    protected NavigatorMenuController( int navigatorCommandId, int toolbarCommandId )
    {
        // This is checked only when assertions are enabled. Otherwise a non-positive id is
        // accepted.
        assert ( navigatorCommandId > 0 );

        m_navCmd = navigatorCommandId;
        m_toolbarCmd = toolbarCommandId;
    }
    
    protected abstract NavigatorManager getNavMgr();

    public boolean handleEvent(IdeAction action, Context context)
    {
        final int cmdId = action.getCommandId();

        // The navigator id is tested first, so if both ids were equal the toolbar toggle would
        // never run.
        if( cmdId == m_navCmd )
        {
                showNavigatorWindow();
            return true;
        }

        if( cmdId == m_toolbarCmd )
        {
            // Toggle the current toolbar visibility
            NavigatorManager nm = getNavMgr();
            // Saves the flipped flag to the IDE property and updates the window if one has been
            // created.
            nm.setToolbarVisible( !nm.isToolbarVisible() );
            return true;
        }

        return false;
    }

    public boolean update(IdeAction action, Context context)
    {
        final int id = action.getCommandId();

        if( id == m_navCmd)
        {
            // Always show navigator window
            action.setEnabled( true );
            // Returns false for other ids, so this controller claims only its two commands.
            return true;
        }

        if( id == m_toolbarCmd )
        {
            // The check state mirrors the stored toolbar flag.
            action.setState( getNavMgr().isToolbarVisible() );
            action.setEnabled( true );
            return true;
        }

        return false;
    }
    private NavigatorWindow getNavigatorWindow()
    {
      return getNavMgr().getNavigatorWindow();
    }
    
    private void showNavigatorWindow()
    {
        DockStation ds = DockStation.getDockStation();
        // Creates the window on first use, then makes it visible and activates it.
        NavigatorWindow nav = getNavigatorWindow();
        ds.setDockableVisible( nav, true );
        ds.activateDockable( nav );
    }


    private void toggleToolbarVisibility( boolean enabled)
    {
    }

    
}
