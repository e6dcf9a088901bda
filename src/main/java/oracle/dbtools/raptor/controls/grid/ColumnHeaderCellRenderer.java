/*
 * Renders a grid's header cell by letting the default label renderer set the value, then restyling
 * it with the header's colours, font and border and adding a sort arrow from the column's sort
 * parameter. getGridColumn maps the view column to the model's GridColumn, and sortedColumnCount
 * decides whether the sort rank is appended to the text. One component is reconfigured and
 * returned for every header cell, so each call sets the icon and text again rather than keeping
 * the last cell's.
 */
package oracle.dbtools.raptor.controls.grid;

import java.awt.Component;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Draws a grid column's header: its name, and an arrow when the rows are sorted on it (with the
 * column's rank when several columns are sorted).
 */
public class ColumnHeaderCellRenderer extends DefaultTableCellRenderer
{
  private static final long serialVersionUID = 1L;

  public ColumnHeaderCellRenderer()
  {
    setHorizontalAlignment(SwingConstants.LEFT);
    setHorizontalTextPosition(SwingConstants.LEFT);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    // Selection and focus are passed as false so header cells never take the table's selection or
    // focus look.
    super.getTableCellRendererComponent(table, value, false, false, row, column);
    JTableHeader header = table != null ? table.getTableHeader() : null;
    if (header != null)
    {
      setForeground(header.getForeground());
      setBackground(header.getBackground());
      setFont(header.getFont());
    }
    setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    GridColumn gridColumn = getGridColumn(table, column);
    GridColumnSortParameter sort = gridColumn != null ? gridColumn.getSortParameter() : null;
    // A column without a sort parameter gets a null icon, clearing any arrow left from the
    // previous cell.
    setIcon(sort != null ? getSortIcon(sort.getSortDir(), gridColumn) : null);
    String text = value != null ? value.toString() : "";
    // The rank is shown only when more than one column is sorted, e.g. "ENAME (2)" for the second
    // of two sort columns.
    if (sort != null && sortedColumnCount(table) > 1)
    {
      text = text + " (" + sort.getSortOrder() + ")";
    }
    setText(text);
    return this;
  }

  /**
   * @return the arrow for the sort direction, or null
   */
  protected Icon getSortIcon(GridColumnSortParameter.SortDir dir, GridColumn column)
  {
    if (dir == GridColumnSortParameter.SortDir.ASCENDING)
    {
      return UIManager.getIcon("Table.ascendingSortIcon");
    }
    if (dir == GridColumnSortParameter.SortDir.DESCENDING)
    {
      return UIManager.getIcon("Table.descendingSortIcon");
    }
    return null;
  }

  private static GridColumn getGridColumn(JTable table, int viewColumn)
  {
    // Only a RaptorGridTable has a grid model; for other tables, or a negative index, no column is
    // found and no arrow is drawn.
    if (!(table instanceof RaptorGridTable) || viewColumn < 0)
    {
      return null;
    }
    AbstractRaptorGridModel model = ((RaptorGridTable) table).getGridModel();
    List<? extends GridColumn> columns = model != null ? model.getGridColumns() : null;
    // The view index is converted because columns can be moved; an index outside the model's
    // column list yields null.
    int modelColumn = table.convertColumnIndexToModel(viewColumn);
    return columns != null && modelColumn >= 0 && modelColumn < columns.size() ? columns.get(modelColumn) : null;
  }

  private static int sortedColumnCount(JTable table)
  {
    // Reached only after getGridColumn found a column, so the table is a RaptorGridTable whose
    // model and column list are present.
    AbstractRaptorGridModel model = ((RaptorGridTable) table).getGridModel();
    int count = 0;
    for (GridColumn column : model.getGridColumns())
    {
      if (column.getSortParameter() != null)
      {
        count++;
      }
    }
    return count;
  }
}
