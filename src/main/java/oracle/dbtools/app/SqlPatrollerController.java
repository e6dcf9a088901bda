/*
 * Handles the IDE action behind the patrol menu entry: when the command id matches
 * SqlPatrollerMenu.SQL_PATROLER_ID, it wraps the context in a SqlPatrollerCommand and runs it
 * through the CommandProcessor under a wait cursor.
 */
package oracle.dbtools.app;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.CommandProcessor;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.WaitCursor;

/**
 * Menu-controller: maps the IDE action
 * to the SQL patrol command.
 */
public class SqlPatrollerController implements Controller {

  @Override
  public boolean handleEvent(IdeAction action, Context context) {
    WaitCursor waitCursor = Ide.getWaitCursor();

    int commandId = action.getCommandId();
    // Any other command id returns false, leaving the action to other controllers.
    if (SqlPatrollerMenu.SQL_PATROLER_ID == commandId) {
      waitCursor.show();
      SqlPatrollerCommand command = new SqlPatrollerCommand(context);
      CommandProcessor cp = CommandProcessor.getInstance();
      try {
        cp.invoke(command);
      } catch (Exception exception) {
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, exception.getStackTrace()[0].toString(), exception);
      }
      // The command only queues a background task, so the cursor is hidden right after queuing,
      // not when the analysis finishes.
      waitCursor.hide();
      return true;
    }
    return false;
  }

  @Override
  public boolean update(IdeAction ideAction, Context context) {
    // Always enabled; whether the entry appears is decided by SqlPatrollerMenu.isMenuAvailable
    // when the menu is built.
    return true;
  }

}
