// Stand-in for the IDE host API (not rebuilt here): a table whose first column draws the rows of a tree;
// clicking that column opens and closes nodes.
package oracle.javatools.ui.treetable;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;

public class JTreeTable extends JTable
{
  private final TreeRenderer _tree;

  public JTreeTable(TreeTableModel model)
  {
    _tree = new TreeRenderer(model);
    super.setModel(new TreeTableModelAdapter(model, _tree));
    _tree.setRowHeight(getRowHeight());
    addMouseListener(new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent e)
      {
        int column = columnAtPoint(e.getPoint());
        int row = rowAtPoint(e.getPoint());
        if (row >= 0 && column == 0)
        {
          if (_tree.isExpanded(row))
          {
            _tree.collapseRow(row);
          }
          else
          {
            _tree.expandRow(row);
          }
        }
      }
    });
  }

  /** The tree draws the model's first column, whatever columns the table has made (none before a query). */
  @Override
  public TableCellRenderer getCellRenderer(int row, int column)
  {
    return convertColumnIndexToModel(column) == 0 ? _tree : super.getCellRenderer(row, column);
  }

  public JTree getTree()
  {
    return _tree;
  }

  private final class TreeRenderer extends JTree implements TableCellRenderer
  {
    private int _row;

    TreeRenderer(TreeTableModel model)
    {
      super(model);
    }

    @Override
    public void setBounds(int x, int y, int w, int h)
    {
      super.setBounds(x, 0, w, JTreeTable.this.getHeight());
    }

    @Override
    public void paint(Graphics g)
    {
      g.translate(0, -_row * getRowHeight());
      super.paint(g);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                                   int row, int column)
    {
      setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
      _row = row;
      return this;
    }
  }
}
