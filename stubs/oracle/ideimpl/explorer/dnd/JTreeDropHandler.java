// Stand-in for the IDE host (not rebuilt here): takes drops on a tree's nodes and hands them to the drop helpers registered for the node's element
// (those that take the drop, in turn, until one transfers it; under the user's action first, then under the others that
// the drag offers), without the part that carries the drag's trigger event.
package oracle.ideimpl.explorer.dnd;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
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

  /** The actions to offer a drop with: the user's, then the others the drag offers (a plain drag may copy). */
  private static int[] actions(int action, int offered)
  {
    return new int[] { action, offered & ~action & DnDConstants.ACTION_COPY, offered & ~action & DnDConstants.ACTION_MOVE,
                       offered & ~action & DnDConstants.ACTION_LINK };
  }

  /** The first of the actions that a helper takes the drop with, or 0. */
  private int actionFor(Object target, DataFlavor[] flavors, int action, int offered)
  {
    for (int a : actions(action, offered))
    {
      if (!helpersFor(target, flavors, a).isEmpty())
      {
        return a;
      }
    }
    return 0;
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
    int action = actionFor(targetAt(e.getLocation()), e.getCurrentDataFlavors(), e.getDropAction(), e.getSourceActions());
    if (action != 0)
    {
      e.acceptDrag(action);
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
    int action = actionFor(target, e.getCurrentDataFlavors(), e.getDropAction(), e.getSourceActions());
    if (action == 0)
    {
      e.rejectDrop();
      return;
    }
    e.acceptDrop(action);
    // A drag from a tree of this JVM hands over its own transferables; another arrives as one.
    Transferable[] parts = JTreeDragHandler.currentDrag();
    // the drag's trigger event is the host's own; the helpers get the dragged objects (one part for one object)
    parts = parts == null ? new Transferable[] { e.getTransferable() } : java.util.Arrays.stream(parts)
      .filter(t -> !t.isDataFlavorSupported(oracle.javatools.dnd.DndUtils.FLAVOR_TRIGGER_EVENT)).toArray(Transferable[]::new);
    // the helpers that take it are tried in turn until one transfers it, with the user's action first
    boolean done = false;
    for (int a : actions(e.getDropAction(), e.getSourceActions()))
    {
      List<DropHelper> helpers = helpersFor(target, e.getCurrentDataFlavors(), a);
      for (int i = 0; i < helpers.size() && !done; i++)
      {
        done = helpers.get(i).transferData(target, parts, a);
      }
    }
    e.dropComplete(done);
  }
}
