package oracle.dbtools.raptor.controls.grid.contextmenu;

import javax.swing.JMenuItem;

import oracle.ide.controller.ContextMenu;

/**
 * An entry of the context menu of a grid's column header; it acts on the selected column.
 */
public abstract class GridHeaderContextMenuItem extends GridContextMenuItem
{
  /**
   * @return the items the header menu shows for the grid in _table
   */
  public abstract JMenuItem[] getJMenuItems(ContextMenu menu);

  /**
   * @return whether the header menu shows the entry: the grid in _table has a selected column
   *         and the entry applies to it
   */
  public boolean isShownInHeader(ContextMenu menu)
  {
    return _table != null && _table.getSelectedColumn() >= 0 && canShow(menu);
  }
}
