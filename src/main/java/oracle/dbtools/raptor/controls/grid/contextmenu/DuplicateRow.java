/*
 * One shared menu entry whose action asks an EditableResultSetTable to duplicate its selected row.
 * It is shown and enabled only when the grid is editable and exactly one row is selected.
 */
package oracle.dbtools.raptor.controls.grid.contextmenu;

import oracle.dbtools.raptor.controls.grid.EditableResultSetTable;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;

/**
 * "Duplicate Row" in an editable grid's menu: adds a new row with the values of the selected
 * one.
 */
public class DuplicateRow extends GridContextMenuItem
{
  private static final int CMD_ID = Ide.findOrCreateCmdID("cmdDuplicateGridRow");
  private static DuplicateRow s_instance;

  private final IdeAction m_action;

  private DuplicateRow()
  {
    m_action = createAction(CMD_ID, RSTCMMessages.getString("DuplicateRow.0"), null);
  }

  public static synchronized DuplicateRow getInstance()
  {
    if (s_instance == null)
    {
      s_instance = new DuplicateRow();
    }
    return s_instance;
  }

  @Override
  protected boolean canShow(ContextMenu menu)
  {
    // These are the same three checks that update makes, so whether the item is shown matches
    // whether it is enabled.
    return _table instanceof EditableResultSetTable && _table.isEditable() && _table.getSelectedRowCount() == 1;
  }

  @Override
  protected void createAndShowMenu(ContextMenu menu)
  {
    menu.add(menu.createMenuItem(m_action));
  }

  public boolean handleEvent(IdeAction action, Context context)
  {
    // Only the command and the grid's type are checked here; editability and the selection are
    // left to canShow and update.
    if (action.getCommandId() != CMD_ID || !(_table instanceof EditableResultSetTable))
    {
      return false;
    }
    ((EditableResultSetTable) _table).duplicateRow();
    return true;
  }

  public boolean update(IdeAction action, Context context)
  {
    action.setEnabled(_table instanceof EditableResultSetTable && _table.isEditable() && _table.getSelectedRowCount() == 1);
    return true;
  }
}
