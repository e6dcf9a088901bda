// Stand-in for the IDE host API (not rebuilt here): tells listeners when the mouse rests over a component for a while.
package oracle.javatools.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.Timer;

public class MouseHoverSupport
{
  private final List<MouseHoverListener> _listeners = new CopyOnWriteArrayList<MouseHoverListener>();
  private MouseEvent _last;
  private final Timer _timer;

  /** delay in ms; repeat: whether a longer rest tells again. */
  public MouseHoverSupport(JComponent component, int delay, boolean repeat)
  {
    _timer = new Timer(delay, e -> {
      if (_last != null)
      {
        for (MouseHoverListener l : _listeners)
        {
          l.mouseHovered(_last);
        }
      }
    });
    _timer.setRepeats(repeat);
    MouseAdapter mouse = new MouseAdapter()
    {
      @Override
      public void mouseMoved(MouseEvent e)
      {
        _last = e;
        _timer.restart();
      }

      @Override
      public void mouseExited(MouseEvent e)
      {
        _last = null;
        _timer.stop();
      }
    };
    component.addMouseListener(mouse);
    component.addMouseMotionListener(mouse);
  }

  public void addMouseHoverListener(MouseHoverListener listener)
  {
    _listeners.add(listener);
  }

  public void removeMouseHoverListener(MouseHoverListener listener)
  {
    _listeners.remove(listener);
  }
}
