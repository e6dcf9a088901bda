/*
 * Menu action whose launch does nothing. isEnabled ignores the context and returns true only when
 * the selected object's element is a database connection that is currently open, and false when
 * nothing is selected.
 */
package oracle.dbtools.raptor.runner.debug;

import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.model.Element;

public class DebugOtherSession extends AbstractMenuAction {
  @Override
  public void launch() {
  }

  @Override
  public boolean isEnabled(Context context) {
    boolean enabled = false;
    DBObject db = getDBObject();
    if (db != null) {
      Element el = db.getElement();
      if (el instanceof DatabaseConnection)
        enabled = ((DatabaseConnection)el).isConnectionOpen();
    }
    return enabled;
  }
}
