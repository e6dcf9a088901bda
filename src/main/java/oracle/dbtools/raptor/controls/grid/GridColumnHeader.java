/*
 * Builds the grid's column header and handles its mouse input. A single left click on a column
 * header cycles that column's sort and then refreshes the model so the rows are fetched in the new
 * order. A popup trigger selects the column and shows a menu built from the grid's registered
 * header menu items. Clicks landing on a filterable column's filter button are left to that button
 * and do not sort.
 */
package oracle.dbtools.raptor.controls.grid;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import oracle.dbtools.raptor.controls.grid.contextmenu.GridHeaderContextMenuItem;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;

/**
 * The column header of a grid. A click on a column sorts the rows on it (ascending, then
 * descending, then unsorted); the right button shows the header menu items for the column.
 */
public class GridColumnHeader extends JTableHeader
{
  private static final long serialVersionUID = 1L;

  private final RaptorGridTable m_grid;

  public GridColumnHeader(RaptorGridTable grid, TableColumnModel columnModel)
  {
    super(columnModel);
    m_grid = grid;
    addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        // Only single left clicks sort, and none while a column is being resized, so ending a
        // resize drag does not change the sort.
        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1 && getResizingColumn() == null)
        {
          int column = columnAtPoint(e.getPoint());
          if (column >= 0 && !inFilterArea(column, e))
          {
            toggleSort(column);
          }
        }
      }

      @Override
      public void mousePressed(MouseEvent e)
      {
        showMenu(e);
      }

      @Override
      public void mouseReleased(MouseEvent e)
      {
        showMenu(e);
      }
    });
  }

  /**
   * The square at the right end of a filterable column is its filter button.
   */
  private boolean inFilterArea(int column, MouseEvent e)
  {
    Rectangle r = getHeaderRect(column);
    // The button is a square as wide as the header is tall, at its right end: for a rect with x
    // 100, width 80 and height 20, clicks at x 160 or more hit it.
    return m_grid.canAutoFilter(column) && e.getX() >= r.x + r.width - r.height;
  }

  private void toggleSort(int viewColumn)
  {
    AbstractRaptorGridModel model = m_grid.getGridModel();
    // Nothing happens while the grid says sorting is not allowed now.
    if (model == null || !m_grid.canSortNow())
    {
      return;
    }
    int modelColumn = m_grid.convertColumnIndexToModel(viewColumn);
    List<? extends GridColumn> columns = model.getGridColumns();
    if (columns == null || modelColumn < 0 || modelColumn >= columns.size() || !columns.get(modelColumn).isSortable())
    {
      return;
    }
    GridColumn column = columns.get(modelColumn);
    GridColumnSortParameter old = column.getSortParameter();
    // All sort parameters are cleared first, so a click always leaves the clicked column as the
    // only sort column, with rank 1, dropping any multi-column sort.
    for (GridColumn c : columns)
    {
      c.setSortParameter(null);
    }
    // Cycle: unsorted becomes ascending, ascending becomes descending, and descending falls
    // through with the parameter left null, i.e. unsorted.
    if (old == null)
    {
      column.setSortParameter(new GridColumnSortParameter(1, GridColumnSortParameter.SortDir.ASCENDING, GridColumnSortParameter.NullsOption.NONE));
    }
    else if (old.getSortDir() == GridColumnSortParameter.SortDir.ASCENDING)
    {
      column.setSortParameter(new GridColumnSortParameter(1, GridColumnSortParameter.SortDir.DESCENDING, GridColumnSortParameter.NullsOption.NONE));
    }
    // Repainting before the refresh shows the new arrow even while the rows are still being
    // fetched.
    repaint();
    try
    {
      model.refresh();
    }
    catch (ExecutionException ex)
    {
      // A failed refresh is only logged; the new sort parameters stay on the columns.
      Logger.getLogger(GridColumnHeader.class.getName()).log(Level.WARNING, ex.getMessage(), ex);
    }
  }

  private void showMenu(MouseEvent e)
  {
    // Whether press or release is the popup trigger depends on the platform, which is why both
    // listeners call this method.
    if (!e.isPopupTrigger())
    {
      return;
    }
    int column = columnAtPoint(e.getPoint());
    if (column < 0)
    {
      return;
    }
    // Selecting the column, and the first row when none is selected, lets the menu items act on
    // the clicked column.
    m_grid.setColumnSelectionInterval(column, column);
    if (m_grid.getRowCount() > 0 && m_grid.getSelectedRow() < 0)
    {
      m_grid.setRowSelectionInterval(0, 0);
    }
    ContextMenu menu = new ContextMenu();
    Context context = m_grid.getView() != null ? Context.newIdeContext(m_grid.getView(), e) : new Context();
    // The event is re-targeted at the grid so the menu's context sees the table rather than the
    // header as its source.
    context.setEvent(new MouseEvent(m_grid, e.getID(), e.getWhen(), e.getModifiersEx(), e.getX(), e.getY(), e.getClickCount(), true));
    menu.prepareShow(context);
    JPopupMenu popup = new JPopupMenu();
    for (GridHeaderContextMenuItem item : RaptorGridTable.getColumnHeaderContextMenus())
    {
      item.setTable(m_grid);
      if (item.isShownInHeader(menu))
      {
        for (JMenuItem mi : item.getJMenuItems(menu))
        {
          popup.add(mi);
        }
      }
    }
    // An empty menu is not shown.
    if (popup.getComponentCount() > 0)
    {
      popup.show(this, e.getX(), e.getY());
    }
  }
}
