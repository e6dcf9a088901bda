// Stand-in for the IDE host API (not rebuilt here): a table whose tree column draws a JTree, so rows expand and collapse like tree nodes.
package oracle.ide.controls;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

public class JFastTreeTable extends JTable
{
  /** The tree that draws the tree column. */
  protected TreeTableCellRenderer tree;

  public JFastTreeTable(TreeTableModel model)
  {
    tree = new TreeTableCellRenderer(model);
    super.setModel(new Adapter(model, tree));
    DefaultTreeSelectionModel sel = new DefaultTreeSelectionModel();
    sel.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.setSelectionModel(sel);
    getSelectionModel().addListSelectionListener(e -> {
      int row = getSelectedRow();
      if (row >= 0)
        tree.setSelectionRow(row);
      else
        tree.clearSelection();
    });
    setDefaultRenderer(TreeTableModel.class, tree);
    setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());
    setShowGrid(false);
    setIntercellSpacing(new java.awt.Dimension(0, 0));
    tree.setRowHeight(getRowHeight());
  }

  public JTree getTree()
  {
    return tree;
  }

  @Override
  public void setRowHeight(int rowHeight)
  {
    super.setRowHeight(rowHeight);
    if (tree != null && tree.getRowHeight() != rowHeight)
      tree.setRowHeight(rowHeight);
  }

  /** Draws the rows of the tree, shifted so that the cell's row shows. */
  protected class TreeTableCellRenderer extends JTree implements TableCellRenderer
  {
    private int _visibleRow;

    TreeTableCellRenderer(TreeTableModel model)
    {
      super(model);
    }

    @Override
    public void setBounds(int x, int y, int w, int h)
    {
      super.setBounds(x, 0, w, JFastTreeTable.this.getHeight());
    }

    @Override
    public void paint(Graphics g)
    {
      g.translate(0, -_visibleRow * getRowHeight());
      super.paint(g);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                                                   int column)
    {
      setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
      _visibleRow = row;
      return this;
    }
  }

  /** Passes clicks in the tree column to the tree, so nodes open and close. */
  private class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor
  {
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
      return tree;
    }

    public Object getCellEditorValue()
    {
      return null;
    }

    @Override
    public boolean isCellEditable(EventObject e)
    {
      if (e instanceof MouseEvent)
      {
        MouseEvent me = (MouseEvent) e;
        for (int c = 0; c < getColumnCount(); c++)
        {
          if (getColumnClass(c) == TreeTableModel.class)
          {
            java.awt.Rectangle r = getCellRect(0, c, true);
            MouseEvent te = new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiersEx(), me.getX() - r.x, me.getY(),
                                           me.getClickCount(), me.isPopupTrigger());
            tree.dispatchEvent(te);
            break;
          }
        }
      }
      return false;
    }
  }

  /** The table face of the tree: one row per visible tree row. */
  private static final class Adapter extends AbstractTableModel
  {
    private final TreeTableModel _model;
    private final JTree _tree;

    Adapter(TreeTableModel model, JTree tree)
    {
      _model = model;
      _tree = tree;
      tree.addTreeExpansionListener(new TreeExpansionListener()
      {
        public void treeExpanded(TreeExpansionEvent event)
        {
          fireTableDataChanged();
        }

        public void treeCollapsed(TreeExpansionEvent event)
        {
          fireTableDataChanged();
        }
      });
      model.addTreeModelListener(new TreeModelListener()
      {
        public void treeNodesChanged(TreeModelEvent e)
        {
          later();
        }

        public void treeNodesInserted(TreeModelEvent e)
        {
          later();
        }

        public void treeNodesRemoved(TreeModelEvent e)
        {
          later();
        }

        public void treeStructureChanged(TreeModelEvent e)
        {
          later();
        }
      });
    }

    private void later()
    {
      SwingUtilities.invokeLater(this::fireTableDataChanged);
    }

    public int getColumnCount()
    {
      return _model.getColumnCount();
    }

    @Override
    public String getColumnName(int column)
    {
      return _model.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column)
    {
      return _model.getColumnClass(column);
    }

    public int getRowCount()
    {
      return _tree.getRowCount();
    }

    private Object nodeForRow(int row)
    {
      TreePath p = _tree.getPathForRow(row);
      return p != null ? p.getLastPathComponent() : null;
    }

    public Object getValueAt(int row, int column)
    {
      return _model.getValueAt(nodeForRow(row), column);
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
      return _model.isCellEditable(nodeForRow(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
      _model.setValueAt(value, nodeForRow(row), column);
    }
  }
}
