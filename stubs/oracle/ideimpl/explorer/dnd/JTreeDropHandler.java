// Stand-in for the IDE host (not rebuilt here): takes drops on a tree's nodes and hands them to the drop helpers registered for the node's element
// (those that take the drop, in turn, until one transfers it).
package oracle.ideimpl.explorer.dnd;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.ArrayList;
import java.util.List;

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
    List<DropHelper> helpers = helpersFor(target, flavors, action);
    return helpers.isEmpty() ? null : helpers.get(0);
  }

  /** The helpers that take the drop, the weightiest first. */
  private List<DropHelper> helpersFor(Object target, DataFlavor[] flavors, int action)
  {
    List<DropHelper> helpers = new ArrayList<DropHelper>();
    if (target != null && (action & _actions) != 0)
    {
      // Helpers are registered for the element a node shows (a tree node's user object).
      Object element = target instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) target).getUserObject() : target;
      for (DropHelper h : DragDropManager.getInstance().findDropHelpers(element))
      {
        if (h.canTransferData(target, flavors, action))
        {
          helpers.add(h);
        }
      }
    }
    return helpers;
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
    List<DropHelper> helpers = helpersFor(target, e.getCurrentDataFlavors(), e.getDropAction());
    if (helpers.isEmpty())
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
    // the helpers that take it are tried in turn until one transfers it
    boolean done = false;
    for (int i = 0; i < helpers.size() && !done; i++)
    {
      done = helpers.get(i).transferData(target, parts, e.getDropAction());
    }
    e.dropComplete(done);
  }
}
