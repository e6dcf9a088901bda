/*
 * Lazily creates one shared manager that builds the test navigator window and names its view; the
 * window is constructed with the same view id this manager reports.
 */
package oracle.dbtools.raptor.navigator.sample;

import oracle.dbtools.raptor.navigator.core.NavigatorManager;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.ide.layout.ViewId;

/**
 * The TestNavigatorManager class is responsible for managing the display of
 * the Test Navigator window.
 *
 */
public class TestNavigatorManager extends NavigatorManager
{
    final static String VIEW_ID = "TestNavWindow";
    final static String VIEW_NAME = "Default";

    private static TestNavigatorManager INSTANCE;

    /**
     * Synchronized so that two threads calling this at the same time cannot each create an
     * instance.
     */
    public static synchronized TestNavigatorManager getInstance()
    {
        if (INSTANCE == null)
            INSTANCE = new TestNavigatorManager();
        return INSTANCE;
    }

    private TestNavigatorManager()
    {
    }

    @Override
    protected NavigatorWindow createNavigatorWindow()
    {
        return new TestNavigatorWindow(getViewId());
    }

    @Override
    public ViewId getViewId()
    {
        // A new ViewId object is built on every call, always from the same two constants.
        return new ViewId(VIEW_ID, VIEW_NAME);
    }
}
