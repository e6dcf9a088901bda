package oracle.dbtools.raptor.controls.grid;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Sets the widths of a table's columns from what they show.
 */
public class ColumnAutoSizer
{
  /** Each column as wide as its widest value. */
  public static final int AUTO_FIT_ON_DATA = 1;
  /** Each column as wide as its header or its widest value, up to a limit. */
  public static final int AUTO_FIT_OPTIMUM = 2;

  private static final int MAX_ROWS_MEASURED = 500;
  private static final int MIN_WIDTH = 15;
  private static final int MAX_OPTIMUM_WIDTH = 300;
  private static final int MARGIN = 6;

  private ColumnAutoSizer()
  {
  }

  /**
   * Sizes every column of the table; only the first rows are measured.
   *
   * @param mode AUTO_FIT_ON_DATA or AUTO_FIT_OPTIMUM
   */
  public static void autoResizeTable(JTable table, int mode)
  {
    if (table == null)
    {
      return;
    }
    int rows = Math.min(table.getRowCount(), MAX_ROWS_MEASURED);
    for (int col = 0; col < table.getColumnCount(); col++)
    {
      TableColumn column = table.getColumnModel().getColumn(col);
      int width = MIN_WIDTH;
      for (int row = 0; row < rows; row++)
      {
        TableCellRenderer renderer = table.getCellRenderer(row, col);
        Component c = table.prepareRenderer(renderer, row, col);
        width = Math.max(width, c.getPreferredSize().width + MARGIN);
      }
      if (mode == AUTO_FIT_OPTIMUM)
      {
        width = Math.max(width, headerWidth(table, column, col));
        width = Math.min(width, MAX_OPTIMUM_WIDTH);
      }
      column.setPreferredWidth(width);
      if (table.getAutoResizeMode() == JTable.AUTO_RESIZE_OFF)
      {
        column.setWidth(width);
      }
    }
    table.doLayout();
  }

  private static int headerWidth(JTable table, TableColumn column, int col)
  {
    JTableHeader header = table.getTableHeader();
    TableCellRenderer renderer = column.getHeaderRenderer();
    if (renderer == null && header != null)
    {
      renderer = header.getDefaultRenderer();
    }
    if (renderer == null)
    {
      return MIN_WIDTH;
    }
    Component c = renderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col);
    return c.getPreferredSize().width + MARGIN;
  }
}
