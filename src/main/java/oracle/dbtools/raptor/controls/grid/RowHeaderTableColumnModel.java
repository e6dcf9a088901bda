package oracle.dbtools.raptor.controls.grid;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * The one column of a grid's row header: the row numbers, wide enough for five digits.
 */
public class RowHeaderTableColumnModel extends DefaultTableColumnModel
{
  private static final long serialVersionUID = 1L;

  protected final RaptorGridTable _grid;

  public RowHeaderTableColumnModel(RaptorGridTable grid)
  {
    _grid = grid;
    TableColumn column = new TableColumn(0);
    int width = grid.getFontMetrics(grid.getFont()).stringWidth("000000") + 8;
    column.setPreferredWidth(width);
    column.setMaxWidth(width);
    column.setCellRenderer(new RowHeaderCellRenderer());
    addColumn(column);
  }
}
