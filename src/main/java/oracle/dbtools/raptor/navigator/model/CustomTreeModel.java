package oracle.dbtools.raptor.navigator.model;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * The model behind a navigator tree. A node counts as a leaf only when it allows no children, so
 * folders whose children are not loaded yet still show an expand handle.
 */
public class CustomTreeModel extends DefaultTreeModel
{
  private static final long serialVersionUID = 1L;

  public CustomTreeModel(TreeNode root)
  {
    super(root, true);
  }
}
