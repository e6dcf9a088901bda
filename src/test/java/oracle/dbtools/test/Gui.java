package oracle.dbtools.test;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;

/** Generic steps of the tests that drive the program as a user does. */
public final class Gui
{
  private Gui()
  {
  }

  /**
   * Clicks the middle of the component with the left mouse button, the press and release going through the event
   * queue as the system's do: a window that a modal dialog blocks takes none.
   */
  public static void click(Component c) throws Exception
  {
    AtomicReference<Point> at = new AtomicReference<Point>();
    SwingUtilities.invokeAndWait(() -> at.set(new Point(c.getWidth() / 2, c.getHeight() / 2)));
    EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
    long now = System.currentTimeMillis();
    int x = at.get().x;
    int y = at.get().y;
    queue.postEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
    queue.postEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
    queue.postEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
  }

  /** The node at the end of the label path below the given node, each expanded as a click on its handle does (60 s at most). */
  public static NavigatorTreeNode treePath(NavigatorTree tree, NavigatorTreeNode from, String... labels) throws Exception
  {
    NavigatorTreeNode node = from;
    for (String label : labels)
    {
      NavigatorTreeNode parent = node;
      AtomicReference<NavigatorTreeNode> found = new AtomicReference<NavigatorTreeNode>();
      SwingUtilities.invokeAndWait(() -> tree.expand(parent, false));
      long end = System.currentTimeMillis() + 60000;
      while (found.get() == null)
      {
        if (System.currentTimeMillis() > end)
        {
          throw new AssertionError("timed out waiting for " + label + " under " + parent);
        }
        Thread.sleep(50);
        SwingUtilities.invokeAndWait(() -> {
          for (int i = 0; i < parent.getChildCount(); i++)
          {
            if (label.equals(((NavigatorTreeNode) parent.getChildAt(i)).getShortLabel()))
            {
              found.set((NavigatorTreeNode) parent.getChildAt(i));
            }
          }
        });
      }
      node = found.get();
    }
    return node;
  }
}
