/*
 * Supplies the IDE with the one metrics console dockable. It is created lazily on the first
 * request and shared with MetricsConsoleController, and it is docked at position 3.
 */
package oracle.dbtools.raptor.metrics.viewer;

import oracle.dbtools.raptor.view.AbstractDockableFactory;
import oracle.ide.docking.DockableView;
import oracle.ide.docking.DockingParam;
import oracle.ide.layout.ViewId;

/**
 * Factory for the metrics console singleton dockable.
 */
public class MetricsConsoleDockableFactory extends AbstractDockableFactory {

  private static MetricsConsoleDockable dockable;
  
  protected DockingParam createDockingParam() {
    DockingParam dockingParam = new DockingParam();
    dockingParam.setPosition(3);
    return dockingParam;
  }

  protected DockableView getDockableImpl() {
    return getDockable();
  }

  /**
   * Get or create the singleton dockable
   * 
   * @return {@code MetricsConsoleDockable}
   */
  static DockableView getDockable() {
    if (dockable == null) {
      dockable = new MetricsConsoleDockable();
    }
    return dockable;
  }

  protected ViewId getDefaultViewId() {
    // Only VIEW_ID is used here, while the dockable itself is built with the combined type and id.
    return new ViewId(MetricsConsoleDockable.VIEW_ID);
  }

}
