/*
 * Keeps an object action and its menu item enabled only while EPGHelper.epgOff reports true for
 * the connection named in the context. The update method does not decide at once: it queues a
 * deferred task through RaptorTaskManager, and the enabled state is set later when that task runs
 * invokeLater.
 */
package oracle.dbtools.raptor.apex.epg;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.utils.DeferUIOperationTask;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;

public class EPGOffController implements Controller {
  
  public EPGOffController() {
    super();
  }

  @Override
  public boolean handleEvent(IdeAction action, final Context context) {
    // Returning false leaves the action's event to other handlers; this controller only manages
    // enablement.
    return false;
  }

  @Override
  public boolean update(final IdeAction action, final Context context) {
    
      DeferUIOperationTask t =
          new DeferUIOperationTask("EPG OFF Controller") {
              
              @Override
              public String getConnectionName() {
                  return (String)context.getProperty("ObjectAction.CONN_NAME");
              }

            @Override
            protected void invokeLater() {
              ObjectAction oa = (ObjectAction) action.getValue("ObjectAction.KEY");
              oa.getAction().setEnabled(EPGHelper.epgOff(getConnectionName()));
              oa.getMenuItem().setEnabled(EPGHelper.epgOff(getConnectionName()));
            }
          };
      RaptorTaskManager.getInstance().addTask(t);
      // Returns true straight away, before the queued task has applied the real enabled state.
      return true;
  }
}
