// Stand-in for the IDE host (not rebuilt here): starts drags from a tree; the listener supplies what is dragged.
package oracle.ideimpl.explorer.dnd;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.InvalidDnDOperationException;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class JTreeDragHandler implements DragGestureListener
{
  private static volatile Transferable[] s_dragged;

  private final JTree _tree;
  private final DragDropListener _listener;

  /** What the drag that is running in this JVM carries, or null. */
  static Transferable[] currentDrag()
  {
    return s_dragged;
  }

  public JTreeDragHandler(JTree tree, int actions, DragDropListener listener)
  {
    _tree = tree;
    _listener = listener;
    DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(tree, actions, this);
  }

  @Override
  public void dragGestureRecognized(DragGestureEvent dge)
  {
    Point p = dge.getDragOrigin();
    TreePath path = _tree.getPathForLocation(p.x, p.y);
    Transferable[] parts = _listener.dragStarted(dge);
    if (path == null || parts == null || parts.length == 0)
    {
      return;
    }
    final Object userData = path.getLastPathComponent();
    Transferable t = parts.length == 1 ? parts[0] : new MultiTransferable(parts);
    s_dragged = parts;
    try
    {
      dge.startDrag((dge.getDragAction() & DnDConstants.ACTION_MOVE) != 0 ? DragSource.DefaultMoveDrop : DragSource.DefaultCopyDrop,
                    t, new DragSourceAdapter()
      {
        @Override
        public void dragDropEnd(DragSourceDropEvent dsde)
        {
          s_dragged = null;
          _listener.dropOccurred(dsde, userData);
        }
      });
    }
    catch (InvalidDnDOperationException e)
    {
      // Another drag is still running; this gesture is dropped.
      s_dragged = null;
    }
  }
}
