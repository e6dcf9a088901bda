// Stand-in for the IDE host API (not rebuilt here): table cell editor for tri-state values.
package oracle.javatools.ui;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class TriStateCellEditor extends AbstractCellEditor implements TableCellEditor
{
  private final TriStateCheckBox _box = new TriStateCheckBox();

  public TriStateCellEditor()
  {
    _box.addActionListener(e -> stopCellEditing());
  }

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
  {
    _box.setState(value instanceof TriStateCheckBox.State ? (TriStateCheckBox.State) value : TriStateCheckBox.State.FALSE);
    return _box;
  }

  public Object getCellEditorValue()
  {
    return _box.getState();
  }
}
