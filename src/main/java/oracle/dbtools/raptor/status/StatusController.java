/*
 * Enables the status command only on a database connection node and, when the command runs, opens
 * a status editor for the selected element; any other command id is refused by returning false.
 */
package oracle.dbtools.raptor.status;

import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;

/**
 * Handles the status command (StatusPanel.STATUS_NAME) on a connection node: opens the database
 * status page of that connection.
 */
public class StatusController implements Controller
{
  public boolean handleEvent(IdeAction action, Context context)
  {
    if (action.getCommandId() != StatusPanel.STATUS_ACTION)
    {
      return false;
    }
    StatusEditor.openNewEditor(new DBObject(context.getElement()));
    return true;
  }

  public boolean update(IdeAction action, Context context)
  {
    if (action.getCommandId() != StatusPanel.STATUS_ACTION)
    {
      return false;
    }
    // Any element other than a database connection disables the command.
    action.setEnabled(context.getElement() instanceof DatabaseConnection);
    return true;
  }
}
