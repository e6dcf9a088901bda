// Stand-in for the IDE host API (not rebuilt here): a small floating panel shown over a component, with a title.
package oracle.javatools.ui.ghost;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class GhostPalette extends JPanel
{
  private final JComponent _owner;
  private final JLabel _title = new JLabel();
  private final JPanel _content = new JPanel(new BorderLayout());
  private JWindow _window;
  private Point _location;
  private boolean _hideOnLoseFocus;

  public GhostPalette(JComponent owner)
  {
    super(new BorderLayout());
    _owner = owner;
    setBorder(BorderFactory.createLineBorder(java.awt.Color.GRAY));
    super.add(_title, BorderLayout.NORTH);
    super.add(_content, BorderLayout.CENTER);
  }

  public void setTitle(String title)
  {
    _title.setText(title);
  }

  /** The content of the palette. */
  @Override
  public java.awt.Component add(java.awt.Component c)
  {
    return _content.add(c);
  }

  @Override
  public void remove(java.awt.Component c)
  {
    _content.remove(c);
  }

  /** Where to show it, relative to the owner. */
  @Override
  public void setLocation(Point p)
  {
    _location = p;
  }

  public void setHideOnLoseFocus(boolean hide)
  {
    _hideOnLoseFocus = hide;
  }

  /** Whether it fades; here it just appears and disappears. */
  public void fadeInOut(boolean fade)
  {
  }

  @Override
  public void show()
  {
    show(_owner);
  }

  /** Shows it at the location, taken relative to the origin. */
  private void show(java.awt.Component origin)
  {
    hidePanel();
    Window w = SwingUtilities.getWindowAncestor(_owner);
    _window = new JWindow(w);
    _window.setFocusableWindowState(true);
    java.awt.Dimension size = getSize();
    _window.setContentPane(this);
    _window.pack();
    if (size.width > 0 && size.height > 0)
    {
      _window.setSize(size);
    }
    Point p = origin.getLocationOnScreen();
    Point at = _location == null ? new Point(0, _owner.getHeight()) : _location;
    _window.setLocation(p.x + at.x, p.y + at.y);
    _window.setVisible(true);
    if (_hideOnLoseFocus)
    {
      // armed once the click that opened it (a menu's, which gives the focus back to the window it came from) is done
      final JWindow window = _window;
      SwingUtilities.invokeLater(() -> window.addWindowFocusListener(new WindowAdapter()
      {
        @Override
        public void windowLostFocus(WindowEvent e)
        {
          hidePanel();
        }
      }));
    }
  }

  /** Shows it over the layered pane of a window (which holds it in the host), at the location in the pane; focus: take the keyboard focus. */
  public void show(javax.swing.JLayeredPane layer, boolean fade, boolean focus)
  {
    show(layer);
    if (focus && _window != null)
    {
      final JWindow window = _window;
      SwingUtilities.invokeLater(window::requestFocus);
    }
  }

  public void hidePanel()
  {
    if (_window != null)
    {
      _window.dispose();
      _window = null;
    }
  }
}
