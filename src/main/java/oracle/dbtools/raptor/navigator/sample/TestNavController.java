package oracle.dbtools.raptor.navigator.sample;

import oracle.dbtools.raptor.navigator.core.NavigatorManager;
import oracle.dbtools.raptor.navigator.core.NavigatorMenuController;
import oracle.ide.Ide;

/**
 * Menu controller that shows the Test Navigator window; it has no
 * toolbar command.
 */
public class TestNavController extends NavigatorMenuController
{
    /**
     * Looked up by name once, when the class loads; the superclass receives it as the show
     * command.
     */
    public final static int SHOW_CMD = Ide.findCmdID("TestNav.SHOW");

    public TestNavController()
    {
        // Passes the no-toolbar id, so this controller adds only the show command.
        super(SHOW_CMD, NavigatorMenuController.NO_TOOLBAR_CMD_ID);
    }

    /**
     * Provides access to a singleton instance of the class representing the
     * Navigator view.
     * @return The singleton navigator manager instance.
     */
    @Override
    protected NavigatorManager getNavMgr()
    {
        return TestNavigatorManager.getInstance();
    }
}
