// Stand-in for the IDE host API (not rebuilt here): finds the element behind a tree node.
package oracle.ide.db.model;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import oracle.ide.model.Element;

public final class DBObjectNodeUtil
{
  private DBObjectNodeUtil()
  {
  }

  /** The element a tree node (or tree path) shows, or null. */
  public static Element getTreeNodeElement(Object treeNode)
  {
    Object o = treeNode instanceof TreePath ? ((TreePath) treeNode).getLastPathComponent() : treeNode;
    if (o instanceof DefaultMutableTreeNode)
      o = ((DefaultMutableTreeNode) o).getUserObject();
    return o instanceof Element ? (Element) o : null;
  }
}
