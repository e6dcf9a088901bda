// Stand-in for the IDE host API (not rebuilt here): a tree node whose user object is usually a JTreeCellData.
package oracle.ide.controls.tree;

import javax.swing.tree.DefaultMutableTreeNode;

public class JMutableTreeNode extends DefaultMutableTreeNode
{
  public JMutableTreeNode()
  {
  }

  public JMutableTreeNode(Object userObject)
  {
    super(userObject);
  }
}
