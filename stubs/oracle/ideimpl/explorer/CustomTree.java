// Stand-in for the IDE host (not rebuilt here): the tree of a navigator window; a view may see its key and mouse events before (pre) or after (post) the tree; a drag from a row of a multi-selection carries the whole selection.
package oracle.ideimpl.explorer;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.dnd.DragSource;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class CustomTree extends JTree
{
  private KeyListener _preKey;
  private KeyListener _postKey;
  private MouseListener _preMouse;
  /** The row of a multi-selection that a plain press landed on, until a drag starts or the button is released. */
  private TreePath _pressedInSelection;
  private Point _pressPoint;

  public CustomTree(TreeModel model)
  {
    super(model);
  }

  /** The band along the visible edges where a drag scrolls the tree. */
  public Insets getAutoscrollInsets()
  {
    Rectangle r = getVisibleRect();
    int m = 16;
    return new Insets(r.y + m, r.x + m, getHeight() - r.y - r.height + m, getWidth() - r.x - r.width + m);
  }

  /** Scrolls one row towards the cursor near an edge during a drag. */
  public void autoscroll(Point p)
  {
    int row = getClosestRowForLocation(p.x, p.y);
    if (row >= 0)
    {
      Rectangle r = getVisibleRect();
      int next = p.y < r.y + r.height / 2 ? Math.max(row - 1, 0) : Math.min(row + 1, getRowCount() - 1);
      scrollRowToVisible(next);
    }
  }

  public void setPreKeyListener(KeyListener l)
  {
    _preKey = l;
  }

  public void setPostKeyListener(KeyListener l)
  {
    _postKey = l;
  }

  public void setPreMouseListener(MouseListener l)
  {
    _preMouse = l;
  }

  @Override
  protected void processKeyEvent(KeyEvent e)
  {
    dispatch(_preKey, e);
    if (!e.isConsumed())
    {
      super.processKeyEvent(e);
    }
    if (!e.isConsumed())
    {
      dispatch(_postKey, e);
    }
  }

  private static void dispatch(KeyListener l, KeyEvent e)
  {
    if (l == null)
    {
      return;
    }
    switch (e.getID())
    {
      case KeyEvent.KEY_PRESSED:
        l.keyPressed(e);
        break;
      case KeyEvent.KEY_RELEASED:
        l.keyReleased(e);
        break;
      default:
        l.keyTyped(e);
    }
  }

  @Override
  protected void processMouseEvent(MouseEvent e)
  {
    if (_preMouse != null)
    {
      switch (e.getID())
      {
        case MouseEvent.MOUSE_PRESSED:
          _preMouse.mousePressed(e);
          break;
        case MouseEvent.MOUSE_RELEASED:
          _preMouse.mouseReleased(e);
          break;
        case MouseEvent.MOUSE_CLICKED:
          _preMouse.mouseClicked(e);
          break;
        case MouseEvent.MOUSE_ENTERED:
          _preMouse.mouseEntered(e);
          break;
        default:
          _preMouse.mouseExited(e);
      }
    }
    if (!e.isConsumed())
    {
      keepSelectionForDrag(e);
      super.processMouseEvent(e);
    }
  }

  /**
   * A plain press on a row of a multi-selection leaves the selection as it is (the tree's own handler skips the
   * consumed press; the drag recognizer still sees it), so that a drag from there carries every selected row; a
   * release without a drag then selects that row alone, as the press would have.
   */
  private void keepSelectionForDrag(MouseEvent e)
  {
    if (e.getID() == MouseEvent.MOUSE_PRESSED)
    {
      TreePath path = getPathForLocation(e.getX(), e.getY());
      boolean plain = SwingUtilities.isLeftMouseButton(e) && e.getModifiersEx() == MouseEvent.BUTTON1_DOWN_MASK;
      _pressedInSelection = plain && getSelectionCount() > 1 && isPathSelected(path) ? path : null;
      _pressPoint = e.getPoint();
      if (_pressedInSelection != null)
      {
        requestFocusInWindow();
        e.consume();
      }
    }
    else if (e.getID() == MouseEvent.MOUSE_RELEASED && _pressedInSelection != null)
    {
      setSelectionPath(_pressedInSelection);
      _pressedInSelection = null;
    }
  }

  @Override
  protected void processMouseMotionEvent(MouseEvent e)
  {
    if (_pressedInSelection != null && e.getID() == MouseEvent.MOUSE_DRAGGED
        && e.getPoint().distance(_pressPoint) > DragSource.getDragThreshold())
    {
      _pressedInSelection = null;
    }
    super.processMouseMotionEvent(e);
  }
}
