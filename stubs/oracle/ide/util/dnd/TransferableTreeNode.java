// Stand-in for the IDE host API (not rebuilt here): a dragged tree node.
package oracle.ide.util.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

public class TransferableTreeNode implements Transferable
{
  public static final DataFlavor TREE_NODE_FLAVOR =
      new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + "; class=javax.swing.tree.TreeNode", "Tree Node");

  private final Object _node;

  public TransferableTreeNode(Object node)
  {
    _node = node;
  }

  public DataFlavor[] getTransferDataFlavors()
  {
    return new DataFlavor[] { TREE_NODE_FLAVOR };
  }

  public boolean isDataFlavorSupported(DataFlavor flavor)
  {
    return TREE_NODE_FLAVOR.equals(flavor);
  }

  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
  {
    if (!isDataFlavorSupported(flavor))
    {
      throw new UnsupportedFlavorException(flavor);
    }
    return _node;
  }
}
