/*
 * Gives the docking system the navigator window and its default view id, both taken from the
 * shared DBNavigatorManager instance.
 */
package oracle.dbtools.raptor.navigator.db;

import oracle.dbtools.raptor.view.AbstractDockableFactory;
import oracle.ide.docking.DockableView;
import oracle.ide.layout.ViewId;

/**
 * Factory to provide a DockableView for DBNav
 */
public class DBNavDockableFactory
  extends AbstractDockableFactory
{
  protected DockableView getDockableImpl()
  {
    return DBNavigatorManager.getInstance().getNavigatorWindow();
  }
  
  protected ViewId getDefaultViewId()
  {
    return DBNavigatorManager.getInstance().getViewId();
  }
}
