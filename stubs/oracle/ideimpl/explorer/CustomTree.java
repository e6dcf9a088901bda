// Stand-in for the IDE host (not rebuilt here): the tree of a navigator window; a view may see its key and mouse events before (pre) or after (post) the tree.
package oracle.ideimpl.explorer;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

public class CustomTree extends JTree
{
  private KeyListener _preKey;
  private KeyListener _postKey;
  private MouseListener _preMouse;

  public CustomTree(TreeModel model)
  {
    super(model);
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
      super.processMouseEvent(e);
    }
  }
}
