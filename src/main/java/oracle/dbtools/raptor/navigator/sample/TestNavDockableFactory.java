package oracle.dbtools.raptor.navigator.sample;

import oracle.dbtools.raptor.view.AbstractDockableFactory;
import oracle.ide.docking.DockableView;
import oracle.ide.layout.ViewId;

/**
 * The TestNavDockableFactory is responsible for docking the Test Navigator
 * Manager window in the IDE so the appropriate view is shown in the IDE.
 *
 */
public class TestNavDockableFactory extends AbstractDockableFactory
{
    /**
     * Return the dockable window ID for the given dockable view. In this
     * case return the ID for the Test Navigator Manager window.
     * @return The default view ID.
     */
    @Override
    protected ViewId getDefaultViewId()
    {
        // Read through the same singleton as getDockableImpl, so the view id and the window come
        // from one manager.
        return TestNavigatorManager.getInstance().getViewId();
    }

    /**
     * Return the dockable view. In this case return the Test Navigator Manager
     * window implementation.
     * @return The dockable view.
     */
    @Override
    protected DockableView getDockableImpl()
    {
        return TestNavigatorManager.getInstance().getNavigatorWindow();
    }

}
