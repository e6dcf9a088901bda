package oracle.dbtools.raptor.controls.treetable;

import javax.swing.JTable;
import javax.swing.JTree;

import oracle.javatools.ui.treetable.JTreeTable;

/**
 * Sizing of tree tables: as any table (each column fits its header and first cells), with the
 * tree column wide enough for the tree's indentation.
 */
public final class SerializedData
{
  private static final int MAX_TREE_COLUMN = 400;

  private SerializedData()
  {
  }

  public static void initColumnWidths(JTable table)
  {
    oracle.dbtools.raptor.SerializedData.initColumnWidths(table);
    if (table instanceof JTreeTable && table.getColumnCount() > 0)
    {
      JTree tree = ((JTreeTable) table).getTree();
      int width = Math.min(MAX_TREE_COLUMN, tree.getPreferredSize().width + table.getIntercellSpacing().width + 4);
      if (width > table.getColumnModel().getColumn(0).getPreferredWidth())
      {
        table.getColumnModel().getColumn(0).setPreferredWidth(width);
      }
    }
  }
}
