package oracle.dbtools.raptor.navigator.db;

import oracle.dbtools.raptor.navigator.core.NavigatorManager;
import oracle.dbtools.raptor.navigator.core.NavigatorMenuController;
import oracle.ide.Ide;

/**
 * An IDE Controller is an event handler that handles an IDE Command. An IDE
 * Command is a specific event, and one or more IDE Controllers can handle that
 * event. The Menu is a graphical representation of that event, and its menu
 * items map to an IDE Command.
 * 
 */
public final class DBController extends NavigatorMenuController
{
  /**
   * Holder defers the Ide.findCmdID lookups until the first DBController is constructed. Both IDs
   * are then shared by all instances.
   */
  private static final class Holder
  {
    private static final int SHOW_CMD =
      Ide.findCmdID("DBNav.SHOW");
    private static final int TOGGLE_TOOLBAR_CMD =
      Ide.findCmdID("DBNav.TOGGLE_TOOLBAR");
  }
  
  public DBController()
  {
    super(Holder.SHOW_CMD, Holder.TOGGLE_TOOLBAR_CMD);
  }
  
  @Override
  protected NavigatorManager getNavMgr()
  {
    return DBNavigatorManager.getInstance();
  }
}
