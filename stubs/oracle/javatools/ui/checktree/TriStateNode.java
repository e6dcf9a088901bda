// Stand-in for the IDE host API (not rebuilt here): a tree node with a check state; setting it passes the
// state down to the children and recomputes the parents.
package oracle.javatools.ui.checktree;

import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class TriStateNode extends DefaultMutableTreeNode
{
  public enum NodeState
  {
    YES, NO, PARTIAL
  }

  private NodeState _state = NodeState.NO;

  public TriStateNode(Object userObject)
  {
    super(userObject);
  }

  public NodeState getNodeState()
  {
    return _state;
  }

  public void setNodeState(NodeState state)
  {
    setNodeState(state, true, true);
  }

  /** propagate: children take the state and the parents are recomputed; fire is kept for callers. */
  public void setNodeState(NodeState state, boolean propagate, boolean fire)
  {
    _state = state;
    if (propagate && state != NodeState.PARTIAL)
    {
      for (Enumeration<TreeNode> e = children(); e.hasMoreElements();)
      {
        TreeNode child = e.nextElement();
        if (child instanceof TriStateNode)
        {
          ((TriStateNode) child).setNodeState(state, true, false);
        }
      }
    }
    if (propagate && getParent() instanceof TriStateNode)
    {
      ((TriStateNode) getParent()).childChanged();
    }
  }

  private void childChanged()
  {
    boolean yes = false;
    boolean no = false;
    for (Enumeration<TreeNode> e = children(); e.hasMoreElements();)
    {
      TreeNode child = e.nextElement();
      if (child instanceof TriStateNode)
      {
        NodeState s = ((TriStateNode) child)._state;
        yes |= s != NodeState.NO;
        no |= s != NodeState.YES;
      }
    }
    _state = yes && no ? NodeState.PARTIAL : yes ? NodeState.YES : NodeState.NO;
    if (getParent() instanceof TriStateNode)
    {
      ((TriStateNode) getParent()).childChanged();
    }
  }

  public String getLabel()
  {
    return String.valueOf(getUserObject());
  }

  public Icon getIcon()
  {
    return null;
  }

  public String getToolTipText()
  {
    return null;
  }

  /** Whether the user may not change the state. */
  public boolean isReadOnly()
  {
    return false;
  }
}
