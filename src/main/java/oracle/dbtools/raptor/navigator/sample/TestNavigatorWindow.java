/*
 * The test navigator window: it sets its title, shows the search area and displays a sample tree
 * whose root node stays visible.
 */
package oracle.dbtools.raptor.navigator.sample;

import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.ide.controller.Controller;
import oracle.ide.layout.ViewId;
import oracle.ide.model.Element;

public class TestNavigatorWindow extends NavigatorWindow
{
    protected TestNavigatorWindow(ViewId viewId)
    {
        super(viewId);
        setSearchAreaVisible(true);
    }

    @Override
    public String getTitleName()
    {
        return "Test Nav";
    }

    @Override
    protected Element getRootElement()
    {
        // Each call builds a new SampleRoot, and with it new stores and connections.
        return new SampleRoot();
    }

    @Override
    protected boolean isRootVisible()
    {
        return true;
    }

    @Override
    protected Controller createController()
    {
        return null;
    }
}
