// Stand-in for the IDE host API (not rebuilt here): the model of a tree table: a tree whose nodes have column values.
package oracle.javatools.ui.treetable;

import javax.swing.tree.TreeModel;

public interface TreeTableModel extends TreeModel
{
  int getColumnCount();

  String getColumnName(int column);

  Class<?> getColumnClass(int column);

  Object getValueAt(Object node, int column);

  boolean isCellEditable(Object node, int column);

  void setValueAt(Object value, Object node, int column);
}
