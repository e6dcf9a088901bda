// Stand-in for the IDE host API (not rebuilt here): a tree of tri-state nodes shown with check boxes; a click
// on a box or the space bar flips the node.
package oracle.javatools.ui.checktree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class CheckboxTree extends JTree
{
  public CheckboxTree()
  {
    this(new DefaultTreeModel(new TriStateNode("root")));
  }

  public CheckboxTree(TreeModel model)
  {
    super(model);
    setCellRenderer(new Renderer());
    addMouseListener(new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent e)
      {
        TreePath path = getPathForLocation(e.getX(), e.getY());
        if (path != null && e.getX() < getPathBounds(path).x + 20)
        {
          toggle(path);
        }
      }
    });
    addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyPressed(KeyEvent e)
      {
        if (e.getKeyCode() == KeyEvent.VK_SPACE && getSelectionPath() != null)
        {
          toggle(getSelectionPath());
        }
      }
    });
  }

  private void toggle(TreePath path)
  {
    Object last = path.getLastPathComponent();
    if (last instanceof TriStateNode && !((TriStateNode) last).isReadOnly())
    {
      TriStateNode node = (TriStateNode) last;
      node.setNodeState(node.getNodeState() == TriStateNode.NodeState.YES ? TriStateNode.NodeState.NO
                                                                          : TriStateNode.NodeState.YES);
      repaint();
    }
  }

  private static final class Renderer extends JPanel implements TreeCellRenderer
  {
    private final JCheckBox _box = new JCheckBox();
    private final JLabel _label = new JLabel();

    Renderer()
    {
      super(new BorderLayout(2, 0));
      setOpaque(false);
      _box.setOpaque(false);
      add(_box, BorderLayout.WEST);
      add(_label, BorderLayout.CENTER);
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus)
    {
      if (value instanceof TriStateNode)
      {
        TriStateNode node = (TriStateNode) value;
        _box.setVisible(true);
        _box.setSelected(node.getNodeState() != TriStateNode.NodeState.NO);
        _box.setEnabled(node.getNodeState() != TriStateNode.NodeState.PARTIAL && !node.isReadOnly());
        _label.setText(node.getLabel());
        _label.setIcon(node.getIcon());
        setToolTipText(node.getToolTipText());
      }
      else
      {
        _box.setVisible(false);
        _label.setText(String.valueOf(value));
        _label.setIcon(null);
      }
      _label.setOpaque(selected);
      _label.setBackground(javax.swing.UIManager.getColor("Tree.selectionBackground"));
      return this;
    }
  }
}
