package oracle.dbtools.raptor.controls.grid;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Copies the selected cells of a grid to the clipboard as tab-separated lines, cuts them (copy,
 * then empty the editable cells) and pastes such text into the grid from the selected cell on.
 */
public class RaptorGridCopyAdapter
{
  private final RaptorGridTable m_table;

  public RaptorGridCopyAdapter(RaptorGridTable table)
  {
    m_table = table;
  }

  public boolean canCopy()
  {
    return m_table.getSelectedRowCount() > 0 && m_table.getSelectedColumnCount() > 0;
  }

  public boolean canCut()
  {
    return canCopy() && m_table.isEditable();
  }

  public boolean canPaste()
  {
    if (!m_table.isEditable() || m_table.getSelectedRow() < 0 || m_table.getSelectedColumn() < 0)
    {
      return false;
    }
    try
    {
      return getClipboard().isDataFlavorAvailable(DataFlavor.stringFlavor);
    }
    catch (IllegalStateException e)
    {
      return false;
    }
  }

  public void copyToClipboard()
  {
    copyToClipboard(false);
  }

  /**
   * @param cut whether the copied cells are emptied afterwards
   */
  public void copyToClipboard(boolean cut)
  {
    int[] rows = m_table.getSelectedRows();
    int[] cols = m_table.getSelectedColumns();
    StringBuilder text = new StringBuilder();
    for (int r = 0; r < rows.length; r++)
    {
      for (int c = 0; c < cols.length; c++)
      {
        if (c > 0)
        {
          text.append('\t');
        }
        text.append(cellText(rows[r], cols[c]));
      }
      text.append('\n');
    }
    StringSelection selection = new StringSelection(text.toString());
    getClipboard().setContents(selection, selection);
    if (cut)
    {
      for (int row : rows)
      {
        for (int col : cols)
        {
          if (valueCanBePasted(row, col))
          {
            m_table.setValueAt(null, row, col);
          }
        }
      }
    }
  }

  /**
   * Pastes the clipboard text: lines go to the rows, tab-separated values to the columns, starting
   * at the selected cell. Cells that take no value are left as they are.
   */
  public void pasteToJTable()
  {
    String text;
    try
    {
      text = (String) getClipboard().getData(DataFlavor.stringFlavor);
    }
    catch (Exception e)
    {
      Logger.getLogger(RaptorGridCopyAdapter.class.getName()).log(Level.FINE, e.getMessage(), e);
      return;
    }
    if (text == null)
    {
      return;
    }
    int startRow = m_table.getSelectedRow();
    int startCol = m_table.getSelectedColumn();
    String[] lines = text.split("\r?\n", -1);
    int lineCount = lines.length > 1 && lines[lines.length - 1].isEmpty() ? lines.length - 1 : lines.length;
    for (int i = 0; i < lineCount && startRow + i < m_table.getRowCount(); i++)
    {
      String[] values = lines[i].split("\t", -1);
      for (int j = 0; j < values.length && startCol + j < m_table.getColumnCount(); j++)
      {
        if (valueCanBePasted(startRow + i, startCol + j))
        {
          m_table.setValueAt(values[j], startRow + i, startCol + j);
        }
      }
    }
  }

  /**
   * @return whether the cell (view indexes) takes a pasted value
   */
  protected boolean valueCanBePasted(int row, int col)
  {
    AbstractRaptorGridModel model = m_table.getGridModel();
    return m_table.isEditable() && model != null
      && model.isCellEditorEditable(m_table.convertRowIndexToModel(row), m_table.convertColumnIndexToModel(col));
  }

  private String cellText(int row, int col)
  {
    AbstractRaptorGridModel model = m_table.getGridModel();
    if (model != null)
    {
      return model.getDisplayValueAt(m_table.convertRowIndexToModel(row), m_table.convertColumnIndexToModel(col), Integer.MAX_VALUE);
    }
    Object value = m_table.getValueAt(row, col);
    return value != null ? value.toString() : "";
  }

  private static Clipboard getClipboard()
  {
    return Toolkit.getDefaultToolkit().getSystemClipboard();
  }
}
