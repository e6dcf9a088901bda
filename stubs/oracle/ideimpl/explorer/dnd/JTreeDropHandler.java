// Stand-in for the IDE host (not rebuilt here): takes drops on a tree's nodes and hands them to the drop helpers registered for the node's element.
package oracle.ideimpl.explorer.dnd;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import oracle.ide.util.dnd.DragDropManager;
import oracle.ide.util.dnd.DropHelper;

public class JTreeDropHandler extends DropTargetAdapter
{
  private final JTree _tree;
  private final int _actions;

  public JTreeDropHandler(JTree tree, int actions)
  {
    _tree = tree;
    _actions = actions;
    new DropTarget(tree, actions, this, true);
  }

  private Object targetAt(Point p)
  {
    TreePath path = _tree.getPathForLocation(p.x, p.y);
    return path == null ? null : path.getLastPathComponent();
  }

  private DropHelper helperFor(Object target, DataFlavor[] flavors, int action)
  {
    if (target != null && (action & _actions) != 0)
    {
      // Helpers are registered for the element a node shows (a tree node's user object).
      Object element = target instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) target).getUserObject() : target;
      for (DropHelper h : DragDropManager.getInstance().findDropHelpers(element))
      {
        if (h.canTransferData(target, flavors, action))
        {
          return h;
        }
      }
    }
    return null;
  }

  @Override
  public void dragOver(DropTargetDragEvent e)
  {
    Object target = targetAt(e.getLocation());
    if (helperFor(target, e.getCurrentDataFlavors(), e.getDropAction()) != null)
    {
      e.acceptDrag(e.getDropAction());
    }
    else
    {
      e.rejectDrag();
    }
  }

  @Override
  public void drop(DropTargetDropEvent e)
  {
    Object target = targetAt(e.getLocation());
    DropHelper helper = helperFor(target, e.getCurrentDataFlavors(), e.getDropAction());
    if (helper == null)
    {
      e.rejectDrop();
      return;
    }
    e.acceptDrop(e.getDropAction());
    // A drag from a tree of this JVM hands over its own transferables; another arrives as one.
    Transferable[] parts = JTreeDragHandler.currentDrag();
    if (parts == null)
    {
      parts = new Transferable[] { e.getTransferable() };
    }
    e.dropComplete(helper.transferData(target, parts, e.getDropAction()));
  }
}
