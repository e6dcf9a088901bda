/*
 * Registers one shared menu entry that counts the rows of a ResultSetTable's model on a new
 * thread. It then shows the count, or the failure's message, in an information dialog on the event
 * thread. The entry is shown and enabled only when the menu's grid is a ResultSetTable.
 */
package oracle.dbtools.raptor.controls.grid.contextmenu;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.controls.grid.AbstractRaptorGridModel;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.javatools.dialogs.MessageDialog;

/**
 * "Count Rows..." in a result grid's menu: counts the rows of the grid's query, with its filters, in
 * the background and shows the number.
 */
public class CountRowsGrid extends GridContextMenuItem
{
  private static final int CMD_ID = Ide.findOrCreateCmdID("cmdCountGridRows");
  private static CountRowsGrid s_instance;

  private final IdeAction m_action;

  private CountRowsGrid()
  {
    m_action = createAction(CMD_ID, ControlsArb.getString(ControlsArb.COUNT_ROWS_MENUITEM), null);
  }

  public static synchronized CountRowsGrid getInstance()
  {
    if (s_instance == null)
    {
      s_instance = new CountRowsGrid();
    }
    return s_instance;
  }

  @Override
  protected boolean canShow(ContextMenu menu)
  {
    return _table instanceof ResultSetTable;
  }

  @Override
  protected void createAndShowMenu(ContextMenu menu)
  {
    menu.add(menu.createMenuItem(m_action));
  }

  public boolean handleEvent(IdeAction action, Context context)
  {
    if (action.getCommandId() != CMD_ID || !(_table instanceof ResultSetTable))
    {
      return false;
    }
    ResultSetTable table = (ResultSetTable) _table;
    AbstractRaptorGridModel model = table.getGridModel();
    // The grid and its model are read before the thread starts, so a later change of _table
    // doesn't affect this count; the handler returns at once while the count runs.
    new Thread(() -> {
      String count;
      try
      {
        count = String.valueOf(model.countRows());
      }
      catch (RuntimeException e)
      {
        Logger.getLogger(CountRowsGrid.class.getName()).log(Level.WARNING, e.getMessage(), e);
        // On a runtime failure the exception is logged as a warning and its localized message is
        // shown in place of a number.
        count = e.getLocalizedMessage();
      }
      // The lambda below needs an effectively final copy, because count is assigned in both the
      // try and the catch branch.
      String shown = count;
      SwingUtilities.invokeLater(() -> MessageDialog.information(table, shown, ControlsArb.getString(ControlsArb.COUNT_ROWS_DIALOG_TITLE), null));
    }, "Count Rows").start();
    return true;
  }

  public boolean update(IdeAction action, Context context)
  {
    action.setEnabled(_table instanceof ResultSetTable);
    return true;
  }
}
