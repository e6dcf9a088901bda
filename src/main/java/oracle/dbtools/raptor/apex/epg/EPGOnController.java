/*
 * Enables an object action and its menu item only while EPGHelper.epgOn reports true for the
 * connection named by the context's ObjectAction.CONN_NAME property. The check runs in a deferred
 * task queued on RaptorTaskManager, so update returns before the state is known.
 */
package oracle.dbtools.raptor.apex.epg;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.utils.DeferUIOperationTask;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;

public class EPGOnController implements Controller {
  
  public EPGOnController() {
    super();
  }
  
  @Override
    public boolean handleEvent(IdeAction action, final Context context) {
    return false;
  }

  @Override
  public boolean update(final IdeAction action, final Context context) {
      DeferUIOperationTask t =
          new DeferUIOperationTask("EPG OFF ") {

              @Override
              public String getConnectionName() {
                  return (String)context.getProperty("ObjectAction.CONN_NAME");
              }
            @Override
            protected void invokeLater() {
              ObjectAction oa = (ObjectAction) action.getValue("ObjectAction.KEY");
              // Computed once and applied to both the action and the menu item, so the two cannot
              // disagree.
              boolean on = EPGHelper.epgOn(getConnectionName());
              oa.getAction().setEnabled(on);
              oa.getMenuItem().setEnabled(on);
            }
          };
      RaptorTaskManager.getInstance().addTask(t);
      return true;
  }
}
