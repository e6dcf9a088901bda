// Stand-in for the IDE host API (not rebuilt here): a tree that draws JTreeCellData rows with check boxes; a click on a check box flips it, sets the children to match and updates the parents.
package oracle.ide.controls.tree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import oracle.ide.util.TriStateBoolean;

/**
 * Draws each row whose node, or that node's DefaultMutableTreeNode user object, is a
 * JTreeCellData, with one shared check box to the left of a DefaultTreeCellRenderer label. A press
 * within the box's width on an enabled box flips that row, and a mixed row becomes checked. It
 * then sets every enabled descendant that has a box to match. It recomputes the ancestors nearest
 * first from their children: checked when all are, including when none has a box. Last, it tells
 * the listeners, with the node as source.
 */
public class CustomJTree extends JTree
{
  private final List<TreeCellCheckedListener> _listeners = new ArrayList<TreeCellCheckedListener>();
  private final JCheckBox _box = new JCheckBox();

  public CustomJTree(TreeModel model)
  {
    super(model);
    final DefaultTreeCellRenderer labels = new DefaultTreeCellRenderer();
    final JPanel cell = new JPanel(new BorderLayout());
    cell.setOpaque(false);
    _box.setOpaque(false);
    setCellRenderer((tree, value, sel, expanded, leaf, row, hasFocus) -> {
      Component label = labels.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
      JTreeCellData data = data(value);
      if (data == null)
        return label;
      labels.setIcon(data.getIcon());
      labels.setEnabled(data.isTextEnabled());
      cell.removeAll();
      if (data.hasCheckBox())
      {
        _box.setSelected(data.getCheckBoxState() == TriStateBoolean.TRUE);
        _box.setEnabled(data.isCheckBoxEnabled());
        cell.add(_box, BorderLayout.WEST);
      }
      cell.add(label, BorderLayout.CENTER);
      return cell;
    });
    addMouseListener(new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent e)
      {
        TreePath path = getPathForLocation(e.getX(), e.getY());
        if (path == null)
          return;
        JTreeCellData data = data(path.getLastPathComponent());
        Rectangle r = getPathBounds(path);
        if (data == null || !data.hasCheckBox() || !data.isCheckBoxEnabled() || r == null
            || e.getX() > r.x + _box.getPreferredSize().width)
          return;
        toggle(path);
      }
    });
  }

  private static JTreeCellData data(Object value)
  {
    Object o = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : value;
    return o instanceof JTreeCellData ? (JTreeCellData) o : null;
  }

  private void toggle(TreePath path)
  {
    Object node = path.getLastPathComponent();
    JTreeCellData data = data(node);
    TriStateBoolean state = data.getCheckBoxState() == TriStateBoolean.TRUE ? TriStateBoolean.FALSE : TriStateBoolean.TRUE;
    setDown(node, state);
    for (int i = path.getPathCount() - 2; i >= 0; i--)
      updateUp(path.getPathComponent(i));
    if (getModel() instanceof DefaultTreeModel)
      ((DefaultTreeModel) getModel()).nodeChanged((TreeNode) node);
    repaint();
    EventObject event = new EventObject(node);
    for (TreeCellCheckedListener l : new ArrayList<TreeCellCheckedListener>(_listeners))
      l.cellChecked(event);
  }

  private void setDown(Object node, TriStateBoolean state)
  {
    JTreeCellData data = data(node);
    if (data != null && data.hasCheckBox() && data.isCheckBoxEnabled())
      data.setCheckBoxState(state);
    for (int i = 0; i < getModel().getChildCount(node); i++)
      setDown(getModel().getChild(node, i), state);
  }

  /** A parent is checked when all its checked children are, unchecked when none are, else mixed. */
  private void updateUp(Object node)
  {
    JTreeCellData data = data(node);
    if (data == null || !data.hasCheckBox())
      return;
    boolean any = false;
    boolean all = true;
    for (int i = 0; i < getModel().getChildCount(node); i++)
    {
      JTreeCellData c = data(getModel().getChild(node, i));
      if (c == null || !c.hasCheckBox())
        continue;
      boolean on = c.getCheckBoxState() == TriStateBoolean.TRUE;
      any |= on || c.getCheckBoxState() == TriStateBoolean.TRI_STATE;
      all &= on;
    }
    data.setCheckBoxState(all ? TriStateBoolean.TRUE : any ? TriStateBoolean.TRI_STATE : TriStateBoolean.FALSE);
  }

  public void addTreeCellCheckedListener(TreeCellCheckedListener l)
  {
    _listeners.add(l);
  }

  public void removeTreeCellCheckedListener(TreeCellCheckedListener l)
  {
    _listeners.remove(l);
  }
}
