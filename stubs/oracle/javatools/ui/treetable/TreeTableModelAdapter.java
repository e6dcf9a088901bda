// Stand-in for the IDE host API (not rebuilt here): shows a tree table model's visible rows as a table model.
package oracle.javatools.ui.treetable;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.TreePath;

public class TreeTableModelAdapter extends AbstractTableModel
{
  private final TreeTableModel _model;
  private final JTree _tree;

  public TreeTableModelAdapter(TreeTableModel model, JTree tree)
  {
    _model = model;
    _tree = tree;
    tree.addTreeExpansionListener(new TreeExpansionListener()
    {
      public void treeExpanded(TreeExpansionEvent e)
      {
        fireTableDataChanged();
      }

      public void treeCollapsed(TreeExpansionEvent e)
      {
        fireTableDataChanged();
      }
    });
    model.addTreeModelListener(new javax.swing.event.TreeModelListener()
    {
      private void later()
      {
        SwingUtilities.invokeLater(() -> fireTableDataChanged());
      }

      public void treeNodesChanged(javax.swing.event.TreeModelEvent e)
      {
        later();
      }

      public void treeNodesInserted(javax.swing.event.TreeModelEvent e)
      {
        later();
      }

      public void treeNodesRemoved(javax.swing.event.TreeModelEvent e)
      {
        later();
      }

      public void treeStructureChanged(javax.swing.event.TreeModelEvent e)
      {
        later();
      }
    });
  }

  public TreeTableModel getTreeTableModel()
  {
    return _model;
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
    TreePath path = _tree.getPathForRow(row);
    return path == null ? null : path.getLastPathComponent();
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
