/*
 * Shows a modal dialog that lists each sortable, non-skipped column of a grid's model, where the
 * user picks a direction and a nulls placement for each. On OK it writes new sort parameters onto
 * the columns, ranked from 1 in the dialog's row order among those that have a direction. For a
 * ResultSetTableModel the resulting sort string is persisted under the model's unique name. Then
 * the header repaints and the model refreshes. sort does nothing until setGrid has given it a grid
 * with columns.
 */
package oracle.dbtools.raptor.controls.grid.contextmenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import oracle.dbtools.raptor.controls.grid.AbstractRaptorGridModel;
import oracle.dbtools.raptor.controls.grid.GridColumn;
import oracle.dbtools.raptor.controls.grid.GridColumnSortParameter;
import oracle.dbtools.raptor.controls.grid.RaptorGridPersistedSettings;
import oracle.dbtools.raptor.controls.grid.RaptorGridTable;
import oracle.dbtools.raptor.controls.grid.ResultSetTableModel;

/**
 * The "Sort" dialog of a grid: for each sortable column its direction and where its nulls go;
 * columns sort in the order the rows of the dialog list them. The chosen sort is kept for the
 * grid's content and the rows are fetched again.
 */
public class GridSorter
{
  private static GridSorter s_instance;

  /**
   * The grid the next sort call works on, shared by every caller because the sorter is a single
   * instance.
   */
  private RaptorGridTable m_grid;

  public static synchronized GridSorter getInstance()
  {
    if (s_instance == null)
    {
      s_instance = new GridSorter();
    }
    return s_instance;
  }

  public void setGrid(RaptorGridTable grid)
  {
    m_grid = grid;
  }

  public void sort()
  {
    AbstractRaptorGridModel model = m_grid != null ? m_grid.getGridModel() : null;
    if (model == null || model.getGridColumns() == null)
    {
      return;
    }
    List<GridColumn> columns = new ArrayList<GridColumn>();
    for (GridColumn column : model.getGridColumns())
    {
      if (column.isSortable() && !column.isSkiped())
      {
        columns.add(column);
      }
    }
    // sorted columns first, in their rank
    List<GridColumn> ordered = new ArrayList<GridColumn>(columns);
    java.util.Collections.sort(ordered);

    String none = RSTCMMessages.getString("GridSorter.NONE");
    String[] dirs = { none, GridColumnSortParameter.SortDir.ASCENDING.toString(), GridColumnSortParameter.SortDir.DESCENDING.toString() };
    String[] nulls = { none, GridColumnSortParameter.NullsOption.FIRST.toString(), GridColumnSortParameter.NullsOption.LAST.toString() };
    DefaultTableModel table = new DefaultTableModel(new Object[] { RSTCMMessages.getString("GridSorter.COLUMN"),
        RSTCMMessages.getString("GridSorter.DIRECTION"), RSTCMMessages.getString("GridSorter.NULLS") }, 0)
    {
      @Override
      public boolean isCellEditable(int row, int column)
      {
        // Only the direction and nulls cells can be edited; the first cell holds the GridColumn
        // itself, which is read back by cast after OK.
        return column > 0;
      }
    };
    for (GridColumn column : ordered)
    {
      GridColumnSortParameter p = column.getSortParameter();
      // An unsorted column shows the none label in both choice cells, and a NONE nulls option also
      // shows as none.
      table.addRow(new Object[] { column, p != null ? p.getSortDir().toString() : none,
          p != null && p.getNullsOption() != GridColumnSortParameter.NullsOption.NONE ? p.getNullsOption().toString() : none });
    }
    JTable editor = new JTable(table);
    editor.getColumnModel().getColumn(1).setCellEditor(new DefaultCellEditor(new JComboBox(dirs)));
    editor.getColumnModel().getColumn(2).setCellEditor(new DefaultCellEditor(new JComboBox(nulls)));
    int answer = JOptionPane.showConfirmDialog(m_grid, new JScrollPane(editor), RSTCMMessages.getString("GridSorter.TITLE"),
                                               JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    if (answer != JOptionPane.OK_OPTION)
    {
      return;
    }
    // A combo edit still open when OK is pressed hasn't reached the table model yet; stopping it
    // commits the value before the rows are read.
    if (editor.isEditing())
    {
      editor.getCellEditor().stopCellEditing();
    }
    int rank = 0;
    for (int row = 0; row < table.getRowCount(); row++)
    {
      GridColumn column = (GridColumn) table.getValueAt(row, 0);
      String dir = (String) table.getValueAt(row, 1);
      String nullsOption = (String) table.getValueAt(row, 2);
      // A direction of none clears the column's sort whatever its nulls cell says, and that row
      // takes no rank.
      if (none.equals(dir))
      {
        column.setSortParameter(null);
        continue;
      }
      // Any label other than the descending one maps to ascending.
      GridColumnSortParameter.SortDir sortDir = GridColumnSortParameter.SortDir.DESCENDING.toString().equals(dir)
        ? GridColumnSortParameter.SortDir.DESCENDING : GridColumnSortParameter.SortDir.ASCENDING;
      GridColumnSortParameter.NullsOption option = GridColumnSortParameter.NullsOption.FIRST.toString().equals(nullsOption)
        ? GridColumnSortParameter.NullsOption.FIRST
        : GridColumnSortParameter.NullsOption.LAST.toString().equals(nullsOption) ? GridColumnSortParameter.NullsOption.LAST
        : GridColumnSortParameter.NullsOption.NONE;
      // Ranks count only the sorted rows: for rows A (ascending), B (none), C (descending), A gets
      // 1 and C gets 2.
      column.setSortParameter(new GridColumnSortParameter(++rank, sortDir, option));
    }
    if (model instanceof ResultSetTableModel)
    {
      // Loads this model's stored settings or creates them, then stores getSortString's result,
      // read after the parameters above were set.
      RaptorGridPersistedSettings settings = RaptorGridPersistedSettings.loadPersistedSettings(model.getModelUniqueName());
      if (settings == null)
      {
        settings = RaptorGridPersistedSettings.createPersistedSettings(model.getModelUniqueName());
      }
      settings.setSortClause(((ResultSetTableModel) model).getSortString());
      settings.persist();
    }
    m_grid.getTableHeader().repaint();
    try
    {
      // A failed refresh is only logged; the new sort parameters and the stored settings stay as
      // set.
      model.refresh();
    }
    catch (ExecutionException e)
    {
      Logger.getLogger(GridSorter.class.getName()).log(Level.WARNING, e.getMessage(), e);
    }
  }
}
