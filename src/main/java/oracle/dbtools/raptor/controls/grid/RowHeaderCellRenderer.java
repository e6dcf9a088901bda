/*
 * Renders each row-header cell as right-aligned text in the table header's colours, and keeps the
 * normal selection colours when the row is selected.
 */
package oracle.dbtools.raptor.controls.grid;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws a row number beside the grid, in the look of a header.
 */
public class RowHeaderCellRenderer extends DefaultTableCellRenderer
{
  private static final long serialVersionUID = 1L;

  public RowHeaderCellRenderer()
  {
    setHorizontalAlignment(SwingConstants.RIGHT);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
  {
    // Passes false for hasFocus, so a header cell never draws a focus border; this call also sets
    // the text and the selection colours.
    super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
    if (!isSelected)
    {
      setBackground(UIManager.getColor("TableHeader.background"));
      setForeground(UIManager.getColor("TableHeader.foreground"));
    }
    return this;
  }
}
