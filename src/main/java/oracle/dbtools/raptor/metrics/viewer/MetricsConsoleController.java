/*
 * Opens the metrics console when the show-console command fires: the command id comes from the
 * dockable's command name, and handleEvent shows the shared dockable from the factory.
 */
package oracle.dbtools.raptor.metrics.viewer;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockUtil;

/**
 * Controller for the {@code MetricsConsoleDockable} singleton.
 */
public class MetricsConsoleController implements Controller {

  /**
   * Looked up once, when the class loads, from the same command name MetricsConsoleDockable
   * declares, so action ids can be compared directly.
   */
  static private final int SHOW_CONSOLE_ID = Ide.findOrCreateCmdID(MetricsConsoleDockable.SHOW_CONSOLE_CMD);

  @Override
  public boolean update(IdeAction action, Context context) {
    return false;
  }

  @Override
  public boolean handleEvent(IdeAction action, Context context) {
    boolean handled = false;
    
    if (action.getCommandId() == SHOW_CONSOLE_ID) {
      DockUtil.showDockableWindow(MetricsConsoleDockableFactory.getDockable());
      handled = true;
    }
    
    return handled;
  }

}
