package oracle.dbtools.raptor.view;

import oracle.ide.docking.DockStation;
import oracle.ide.docking.Dockable;
import oracle.ide.docking.DockableFactory;
import oracle.ide.docking.DockableView;
import oracle.ide.docking.DockingParam;
import oracle.ide.layout.ViewId;

/**
 * A factory of one dockable window: it hands out the window for its view id and docks it where
 * {@link #createDockingParam()} says.
 */
public abstract class AbstractDockableFactory implements DockableFactory
{
  /**
   * @return the dockable (made on first request by the subclass)
   */
  protected abstract DockableView getDockableImpl();

  protected abstract ViewId getDefaultViewId();

  /**
   * @return where the dockable goes; this one leaves the place to the dock station
   */
  protected DockingParam createDockingParam()
  {
    return new DockingParam();
  }

  @Override
  public Dockable getDockable(ViewId viewId)
  {
    ViewId id = getDefaultViewId();
    if (viewId == null || id == null || viewId.getId().equals(id.getId()))
    {
      return getDockableImpl();
    }
    return null;
  }

  @Override
  public void install()
  {
    DockableView view = getDockableImpl();
    if (view != null)
    {
      DockStation.getDockStation().dock(view, createDockingParam());
    }
  }
}
