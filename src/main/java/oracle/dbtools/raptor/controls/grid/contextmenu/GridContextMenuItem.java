package oracle.dbtools.raptor.controls.grid.contextmenu;

import java.util.EventObject;

import javax.swing.Icon;

import oracle.dbtools.raptor.controls.grid.RaptorGridTable;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;

/**
 * An entry of a grid's context menu. When a menu shows for a grid (the source of the menu's
 * event), the grid becomes _table and the entry adds its items if canShow allows; the entry is
 * the controller of the actions it makes.
 */
public abstract class GridContextMenuItem implements ContextMenuListener, Controller
{
  /** The grid the menu was opened on. */
  protected RaptorGridTable _table;

  /**
   * @return whether the entry has items for the grid in _table
   */
  protected abstract boolean canShow(ContextMenu menu);

  /**
   * Adds the entry's items to the menu.
   */
  protected abstract void createAndShowMenu(ContextMenu menu);

  public void setTable(RaptorGridTable table)
  {
    _table = table;
  }

  public RaptorGridTable getTable()
  {
    return _table;
  }

  public void menuWillShow(ContextMenu menu)
  {
    Context context = menu.getContext();
    EventObject event = context != null ? context.getEvent() : null;
    Object source = event != null ? event.getSource() : null;
    _table = source instanceof RaptorGridTable ? (RaptorGridTable) source : null;
    if (_table != null && canShow(menu))
    {
      createAndShowMenu(menu);
    }
  }

  public void menuWillHide(ContextMenu menu)
  {
    // the grid stays in _table, so the chosen item's controller still finds it
  }

  public boolean handleDefaultAction(Context context)
  {
    return false;
  }

  /**
   * @return the action of the command, with this entry as its controller
   */
  protected IdeAction createAction(int cmdId, String name, Icon icon)
  {
    IdeAction action = IdeAction.get(cmdId, null, name, null, null, icon, null, true);
    action.addController(this);
    return action;
  }
}
