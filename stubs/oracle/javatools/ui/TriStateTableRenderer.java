// Stand-in for the IDE host API (not rebuilt here): renders tri-state values in a table.
package oracle.javatools.ui;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class TriStateTableRenderer extends TriStateCheckBox implements TableCellRenderer
{
  public TriStateTableRenderer()
  {
    setHorizontalAlignment(SwingConstants.CENTER);
  }

  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                 int row, int column)
  {
    setState(value instanceof State ? (State) value : State.FALSE);
    setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
    setForeground(value == State.PARTIAL ? java.awt.Color.RED : table.getForeground());
    return this;
  }
}
