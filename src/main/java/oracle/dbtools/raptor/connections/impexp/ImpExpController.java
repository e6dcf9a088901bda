/*
 * Routes the import and export connection commands to wizard engines and decides when each menu
 * action is enabled. Both methods branch on the command id. handleEvent resolves the
 * "IdeConnections" store through getStore and runs the matching engine's wizard. update enables
 * import unconditionally, and enables export only when that store holds at least one connection. A
 * store is found only when exactly one item is selected.
 */
package oracle.dbtools.raptor.connections.impexp;

import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.jdeveloper.db.DatabaseConnectionStores;
import oracle.jdeveloper.db.DatabaseConnections;

public final class ImpExpController implements Controller
  {
    @Override
    public boolean handleEvent(IdeAction action, Context context)
    {
      boolean handled = false;
      
      final int cmdId = action.getCommandId();
      if (cmdId == ImpExpEngine.IMPORT_CMD_ID) {
        DatabaseConnections store = getStore(context);
        if (store != null)
          ImpExpEngine.createImportEngine(store).invoke();
        // The command counts as handled even when no store was found and no wizard ran.
        handled = true;

      } else if (cmdId == ImpExpEngine.EXPORT_CMD_ID) {
        DatabaseConnections store = getStore(context);
        if (store != null)
          ImpExpEngine.createExportEngine(store).invoke();
        handled = true;
      }
      return handled;
    }

    @Override
    public boolean update(IdeAction action, Context context)
    {
      boolean handled = false;
      final int cmdId = action.getCommandId();
      if (cmdId == ImpExpEngine.IMPORT_CMD_ID) {
        action.setEnabled(true);
        handled = true;

      } else if (cmdId == ImpExpEngine.EXPORT_CMD_ID) {
        boolean enabled = false;
        DatabaseConnections store = getStore(context);
        if (store != null)
          enabled = store.listConnections().size() > 0;
        action.setEnabled(enabled);
        handled = true;
      }
      return handled;
    }
    
    private static DatabaseConnections getStore(Context context) {
      DatabaseConnections store = null;
      // With zero or several selected items the result is null, which skips the wizard in
      // handleEvent and disables export in update.
      if (context.getSelection().length == 1)
        store = DatabaseConnectionStores.getInstance().getStore("IdeConnections");
      return store;
    }
  }
