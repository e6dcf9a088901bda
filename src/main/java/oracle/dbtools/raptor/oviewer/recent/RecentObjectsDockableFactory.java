/*
 * Provides the Recent Objects dock window to the IDE, handing out one shared RecentObjectsWindow
 * and choosing where it docks: beside the database navigator window when that exists, otherwise
 * beside the explorer's default view.
 */
package oracle.dbtools.raptor.oviewer.recent;

import oracle.dbtools.raptor.navigator.db.DBNavigatorManager;
import oracle.dbtools.raptor.view.AbstractDockableFactory;
import oracle.ide.docking.DockStation;
import oracle.ide.docking.Dockable;
import oracle.ide.docking.DockableView;
import oracle.ide.docking.DockingParam;
import oracle.ide.explorer.ExplorerManager;
import oracle.ide.layout.ViewId;

public class RecentObjectsDockableFactory extends AbstractDockableFactory
{
  /**
   * Created on first use by getRecentObjectsWindow and reused for every later request, including
   * getDockableImpl.
   */
  private static RecentObjectsWindow s_recentObjectsWindow;
    
  @Override
  public DockableView getDockableImpl()
  {
    return getRecentObjectsWindow();
  }

  @Override
  protected DockingParam createDockingParam()
  {
    DockingParam dp = new DockingParam();
    DBNavigatorManager dnm = DBNavigatorManager.getInstance();
    // The navigator window is the anchor when it exists; otherwise the explorer's default view is
    // looked up in the DockStation.
    if (dnm.getNavigatorWindow() != null) {
      dp.setPosition(dnm.getNavigatorWindow(), 3, 0);
    } else {
      ExplorerManager explorerManager = ExplorerManager.getExplorerManager();
      Dockable dockable = null;
      if(explorerManager!=null){
          ViewId viewId = explorerManager.getDefaultViewId();
          dockable = DockStation.getDockStation().findDockable(viewId);
      }
      // When there is no ExplorerManager, dockable stays null and is passed as the anchor as is.
      dp.setPosition(dockable, 4, 0);
  
    }
    return dp;
  }

  static RecentObjectsWindow getRecentObjectsWindow()
  {
    if (s_recentObjectsWindow == null) {
      s_recentObjectsWindow = new RecentObjectsWindow();
    }
    return s_recentObjectsWindow;
  }

  @Override
  protected ViewId getDefaultViewId()
  {
    return new ViewId(RecentObjectsWindow.VIEW_ID);
  }

}
