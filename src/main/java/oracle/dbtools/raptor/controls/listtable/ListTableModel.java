/*
 * Keeps a list of row objects behind a table model and hands each cell's read, write and
 * editability to per-object methods. A JTable attached with setTable supplies the selection that
 * the insert and remove actions use, and after an insert its selection moves to the new rows. Cell
 * edits and every action depend on the editable flag. A ListAction computes its enabled state only
 * when its update is called.
 */
package oracle.dbtools.raptor.controls.listtable;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.controls.ControlsArb;

/**
 * A table model over a list of objects, one row each; subclasses give a row's cells. Its actions
 * add rows (from add and addAll, which subclasses with a source of rows override) after the
 * selected row, and remove the selected rows or all rows.
 */
public abstract class ListTableModel<T> extends AbstractTableModel
{
  private static final long serialVersionUID = 1L;

  private final String[] _columnNames;
  private final String[] _columnTips;
  private List<T> _rows = new ArrayList<T>();
  private JTable _table;
  private boolean _editable = true;

  protected ListTableModel(String[] columnNames, String[] columnTips)
  {
    // The arrays are cloned, so later changes to the caller's arrays don't alter the names or
    // tips; null gives no columns or no tips.
    _columnNames = columnNames == null ? new String[0] : columnNames.clone();
    _columnTips = columnTips == null ? new String[0] : columnTips.clone();
  }

  // --- what subclasses give ---

  protected abstract Object getValueAt(T object, int columnIndex);

  protected abstract boolean isCellEditable(T object, int columnIndex);

  protected abstract void setValueAt(Object value, T object, int columnIndex);

  /**
   * @return the rows the add action puts in (none for a model without a source of rows)
   */
  protected List<T> add()
  {
    return new ArrayList<T>();
  }

  /**
   * @return the rows the add all action puts in (none for a model without a source of rows)
   */
  protected List<T> addAll()
  {
    return new ArrayList<T>();
  }

  protected void removeSelected()
  {
    if (_table == null)
    {
      return;
    }
    int[] selected = _table.getSelectedRows();
    Arrays.sort(selected);
    // Works from the last selected view row back to the first; on an unsorted table with rows 1
    // and 3 selected, row 3 goes first, so index 1 still holds.
    for (int i = selected.length - 1; i >= 0; i--)
    {
      int row = _table.convertRowIndexToModel(selected[i]);
      // Indexes outside the list are skipped rather than throwing.
      if (row >= 0 && row < _rows.size())
      {
        _rows.remove(row);
      }
    }
    // Fires one data-changed event after all the removals rather than one per row.
    fireTableDataChanged();
  }

  protected void removeAll()
  {
    _rows.clear();
    fireTableDataChanged();
  }

  // --- rows and table ---

  /**
   * @return the rows (the model's own list)
   */
  public List<T> getRowList()
  {
    return _rows;
  }

  public void setRowList(List<T> rows)
  {
    // Passing the model's own list only fires the event; any other list is copied, so the actions
    // never change the caller's list, and null gives an empty one.
    if (rows != _rows)
    {
      _rows = rows == null ? new ArrayList<T>() : new ArrayList<T>(rows);
    }
    fireTableDataChanged();
  }

  /**
   * Shows the model in the table.
   */
  public void setTable(JTable table)
  {
    _table = table;
    // Also installs this model in the table, replacing its previous model.
    table.setModel(this);
  }

  public JTable getTable()
  {
    return _table;
  }

  public void setEditable(boolean editable)
  {
    _editable = editable;
  }

  public boolean isEditable()
  {
    return _editable;
  }

  /**
   * @return the tool tip of the column's header, or null
   */
  public String getColumnTip(int column)
  {
    return column >= 0 && column < _columnTips.length ? _columnTips[column] : null;
  }

  @Override
  public String getColumnName(int column)
  {
    return column >= 0 && column < _columnNames.length ? _columnNames[column] : super.getColumnName(column);
  }

  public int getColumnCount()
  {
    return _columnNames.length;
  }

  public int getRowCount()
  {
    return _rows.size();
  }

  @Override
  public Class<?> getColumnClass(int column)
  {
    // The class comes from the column's first non-null value, row by row; an empty model or an
    // all-null column gives Object, so the class can change as rows change.
    for (T row : _rows)
    {
      Object value = getValueAt(row, column);
      if (value != null)
      {
        return value.getClass();
      }
    }
    return Object.class;
  }

  public Object getValueAt(int rowIndex, int columnIndex)
  {
    return getValueAt(_rows.get(rowIndex), columnIndex);
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex)
  {
    // A cell is editable only when the whole model is editable and the subclass allows that cell.
    return _editable && isCellEditable(_rows.get(rowIndex), columnIndex);
  }

  @Override
  public void setValueAt(Object value, int rowIndex, int columnIndex)
  {
    setValueAt(value, _rows.get(rowIndex), columnIndex);
    fireTableCellUpdated(rowIndex, columnIndex);
  }

  // --- actions ---

  public AbstractAction getAddAfterSelectedAction(Icon icon)
  {
    return new ListAction("LIST_TABLE_ADD", icon)
    {
      private static final long serialVersionUID = 1L;

      public void actionPerformed(ActionEvent e)
      {
        insertAfterSelection(add());
      }

      @Override
      boolean canRun()
      {
        return _editable;
      }
    };
  }

  public AbstractAction getAddAllAfterSelectedAction(Icon icon)
  {
    return new ListAction("LIST_TABLE_ADD_ALL", icon)
    {
      private static final long serialVersionUID = 1L;

      public void actionPerformed(ActionEvent e)
      {
        insertAfterSelection(addAll());
      }

      @Override
      boolean canRun()
      {
        return _editable;
      }
    };
  }

  public AbstractAction getRemoveSelectedAction(Icon icon)
  {
    return new ListAction("LIST_TABLE_REMOVE", icon)
    {
      private static final long serialVersionUID = 1L;

      public void actionPerformed(ActionEvent e)
      {
        removeSelected();
      }

      @Override
      boolean canRun()
      {
        return _editable && _table != null && _table.getSelectedRowCount() > 0;
      }
    };
  }

  public AbstractAction getRemoveAllAction(Icon icon)
  {
    return new ListAction("LIST_TABLE_REMOVE_ALL", icon)
    {
      private static final long serialVersionUID = 1L;

      public void actionPerformed(ActionEvent e)
      {
        removeAll();
      }

      @Override
      boolean canRun()
      {
        return _editable && !_rows.isEmpty();
      }
    };
  }

  private void insertAfterSelection(List<T> added)
  {
    if (added == null || added.isEmpty())
    {
      return;
    }
    // Without a table or a selection, the new rows go at the end.
    int at = _rows.size();
    if (_table != null && _table.getSelectedRowCount() > 0)
    {
      int[] selected = _table.getSelectedRows();
      // Rows go after the last selected row in model terms, capped at the list size; e.g. with 5
      // rows and view row 2 last selected on an unsorted table, they go in at index 3.
      at = Math.min(_rows.size(), _table.convertRowIndexToModel(selected[selected.length - 1]) + 1);
    }
    _rows.addAll(at, added);
    fireTableDataChanged();
    if (_table != null)
    {
      // Selects the new block by mapping its first and last model index back to view rows.
      _table.getSelectionModel().setSelectionInterval(_table.convertRowIndexToView(at),
                                                      _table.convertRowIndexToView(at + added.size() - 1));
    }
  }

  /**
   * An action of the model whose enabled state follows the rows and the selection.
   */
  abstract static class ListAction extends AbstractAction
  {
    private static final long serialVersionUID = 1L;

    ListAction(String tipKey, Icon icon)
    {
      // With an icon the action has no text and shows the looked-up tip only as its tooltip;
      // without an icon the tip is also its text.
      super(icon == null ? ControlsArb.getString(tipKey) : null, icon);
      putValue(Action.SHORT_DESCRIPTION, ControlsArb.getString(tipKey));
    }

    abstract boolean canRun();

    /**
     * The enabled state changes only here, when canRun is evaluated, not when the rows or the
     * selection change.
     */
    void update()
    {
      setEnabled(canRun());
    }
  }
}
