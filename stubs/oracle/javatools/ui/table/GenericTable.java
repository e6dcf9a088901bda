// Stand-in for the IDE host API (not rebuilt here): a table with a row header (row numbers).
package oracle.javatools.ui.table;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;

public class GenericTable extends JTable
{
  private JList<String> _rowHeader;
  private boolean _columnSelector = true;

  /** A list of row numbers to put beside the table. */
  public JList<String> getRowHeader()
  {
    if (_rowHeader == null)
    {
      _rowHeader = new JList<String>();
      _rowHeader.setFixedCellWidth(40);
      _rowHeader.setFixedCellHeight(getRowHeight());
      final ListCellRenderer<? super String> base = _rowHeader.getCellRenderer();
      _rowHeader.setCellRenderer((list, value, index, selected, focus) -> {
        Component c = base.getListCellRendererComponent(list, value, index, false, false);
        c.setBackground(UIManager.getColor("TableHeader.background"));
        return c;
      });
      updateRowHeader();
    }
    return _rowHeader;
  }

  private void updateRowHeader()
  {
    if (_rowHeader != null)
    {
      String[] rows = new String[getRowCount()];
      for (int i = 0; i < rows.length; i++)
      {
        rows[i] = String.valueOf(i + 1);
      }
      _rowHeader.setListData(rows);
    }
  }

  @Override
  public void tableChanged(TableModelEvent e)
  {
    super.tableChanged(e);
    updateRowHeader();
  }

  /** Whether the header offers a menu to show and hide columns. */
  public void setColumnSelectorAvailable(boolean available)
  {
    _columnSelector = available;
  }
}
