/*
 * Shows a query's binds in a three-column table whose model reads and writes the Bind objects
 * directly, so edits need no separate save step; the panel's height follows the bind count and the
 * first value cell starts selected.
 */
package oracle.dbtools.raptor.controls;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Query;

/**
 * The panel where the values of a query's bind variables are entered: one row a bind, with its
 * name, its value and whether it is NULL. Entries go straight into the query's binds.
 */
public class BindInfo extends JPanel
{
  private static final long serialVersionUID = 1L;

  private final List<Bind> _binds;
  private final JTable _table;

  public BindInfo(Query query)
  {
    super(new BorderLayout(0, 6));
    _binds = query.getBinds();
    _table = new JTable(new BindTableModel());
    // Commits a cell edit when focus leaves the table, so a value typed but not confirmed still
    // reaches its bind.
    _table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    _table.setSurrendersFocusOnKeystroke(true);
    _table.getColumnModel().getColumn(0).setPreferredWidth(120);
    _table.getColumnModel().getColumn(1).setPreferredWidth(280);
    _table.getColumnModel().getColumn(2).setPreferredWidth(50);
    _table.getColumnModel().getColumn(2).setMaxWidth(80);
    setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    add(new JLabel(ControlsArb.getString("BIND_PROMPT")), BorderLayout.NORTH);
    add(new JScrollPane(_table), BorderLayout.CENTER);
    // Sizes the panel for 3 to 12 rows plus 80 pixels: 1 bind gets room for 3 rows, 20 binds for
    // 12.
    int height = Math.min(Math.max(_binds.size(), 3), 12) * _table.getRowHeight() + 80;
    setPreferredSize(new Dimension(500, height));
    if (!_binds.isEmpty())
    {
      // Starts on the value cell of the first row; skipped when there is no row to select.
      _table.changeSelection(0, 1, false, false);
    }
  }

  /** Bind rows: name (read only), value, NULL. */
  private class BindTableModel extends AbstractTableModel
  {
    private static final long serialVersionUID = 1L;

    public int getRowCount()
    {
      return _binds.size();
    }

    public int getColumnCount()
    {
      return 3;
    }

    @Override
    public String getColumnName(int column)
    {
      switch (column)
      {
        case 0:
          return ControlsArb.getString("BIND_NAME");
        case 1:
          return ControlsArb.getString("BIND_VALUE");
        default:
          return ControlsArb.getString("BIND_NULL");
      }
    }

    @Override
    public Class<?> getColumnClass(int column)
    {
      return column == 2 ? Boolean.class : String.class;
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
      return column > 0;
    }

    public Object getValueAt(int row, int column)
    {
      Bind bind = _binds.get(row);
      switch (column)
      {
        case 0:
          return bind.getPrompt() != null && bind.getPrompt().length() > 0 ? bind.getPrompt() : bind.getName();
        case 1:
          return bind.getValue();
        default:
          // The NULL box is derived, not stored: it is ticked exactly when the value is null.
          return Boolean.valueOf(bind.getValue() == null);
      }
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
      Bind bind = _binds.get(row);
      if (column == 1)
      {
        // A typed value, even an empty one, is never null, so typing also clears the NULL box.
        bind.setValue(value == null ? "" : value.toString());
      }
      else if (column == 2)
      {
        // Ticking NULL sets the value to null; unticking keeps a non-null value and turns null
        // into an empty string, so the box then reads unticked.
        bind.setValue(Boolean.TRUE.equals(value) ? null : bind.getValue() == null ? "" : bind.getValue());
      }
      // Refreshes the whole row because a value edit also changes the derived NULL column.
      fireTableRowsUpdated(row, row);
    }
  }
}
