// Stand-in for the IDE host API (not rebuilt here): a dragged Context (what was selected where the drag began); a drag
// from a tree also offers the dragged tree node (one) or the list of them (several), each a MultiTransferable.
package oracle.ide.datatransfer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import oracle.ide.Context;
import oracle.ide.util.dnd.TransferableTreeNode;
import oracle.ide.util.dnd.TransferablesList;
import oracle.ideimpl.explorer.dnd.MultiTransferable;

public class TransferableContext implements Transferable
{
  public static final DataFlavor CONTEXT_FLAVOR =
      new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + "; class=oracle.ide.Context", "IDE Context");

  private final Context _context;
  private final TransferablesList _nodes = new TransferablesList();

  public TransferableContext(Context context)
  {
    _context = context;
    DragGestureEvent drag = context != null && context.getEvent() instanceof DragGestureEvent ? (DragGestureEvent) context.getEvent() : null;
    JTree tree = drag != null && drag.getComponent() instanceof JTree ? (JTree) drag.getComponent() : null;
    // the selected rows; the row the drag began on when it is not one of them
    TreePath origin = tree != null ? tree.getPathForLocation(drag.getDragOrigin().x, drag.getDragOrigin().y) : null;
    TreePath[] paths = origin != null && !tree.isPathSelected(origin) ? new TreePath[] { origin } : tree != null ? tree.getSelectionPaths() : null;
    for (TreePath p : paths != null ? paths : new TreePath[0])
    {
      _nodes.add(new MultiTransferable(new Transferable[] { new TransferableTreeNode(p.getLastPathComponent()) }));
    }
  }

  public DataFlavor[] getTransferDataFlavors()
  {
    return _nodes.isEmpty() ? new DataFlavor[] { CONTEXT_FLAVOR }
      : new DataFlavor[] { CONTEXT_FLAVOR, _nodes.size() == 1 ? TransferableTreeNode.TREE_NODE_FLAVOR : TransferablesList.TRANSFERABLE_LIST_FLAVOR };
  }

  public boolean isDataFlavorSupported(DataFlavor flavor)
  {
    return java.util.Arrays.asList(getTransferDataFlavors()).contains(flavor);
  }

  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, java.io.IOException
  {
    if (!isDataFlavorSupported(flavor))
    {
      throw new UnsupportedFlavorException(flavor);
    }
    return CONTEXT_FLAVOR.equals(flavor) ? _context : TransferablesList.TRANSFERABLE_LIST_FLAVOR.equals(flavor) ? _nodes
      : _nodes.get(0).getTransferData(flavor);
  }
}
