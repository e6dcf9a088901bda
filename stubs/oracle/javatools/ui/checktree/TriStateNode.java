// Stand-in for the IDE host API (not rebuilt here): a tree node with a check state; setting it passes the
// state down to the children and recomputes the parents.
package oracle.javatools.ui.checktree;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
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

  /** The property that changes when the check state does. */
  public static final String PROP_STATE_CHANGE = "PROP_STATE_CHANGE";

  private NodeState _state = NodeState.NO;
  private final PropertyChangeSupport _changes = new PropertyChangeSupport(this);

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

  /** propagate: children take the state and the parents are recomputed; fire: tell the property change listeners. */
  public void setNodeState(NodeState state, boolean propagate, boolean fire)
  {
    NodeState old = _state;
    _state = state;
    if (propagate && state != NodeState.PARTIAL)
    {
      for (Enumeration<TreeNode> e = children(); e.hasMoreElements();)
      {
        TreeNode child = e.nextElement();
        if (child instanceof TriStateNode)
        {
          ((TriStateNode) child).setNodeState(state, true, fire);
        }
      }
    }
    if (propagate && getParent() instanceof TriStateNode)
    {
      ((TriStateNode) getParent()).childChanged();
    }
    if (fire)
    {
      _changes.firePropertyChange(PROP_STATE_CHANGE, old, state);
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

  public void addPropertyChangeListener(PropertyChangeListener l)
  {
    _changes.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l)
  {
    _changes.removePropertyChangeListener(l);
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
