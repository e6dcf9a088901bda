// Stand-in for the IDE host API (not rebuilt here): a small window that shows a piece of code beside a component.
package oracle.ide.peek;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

public class CodePeek
{
  private final Component _owner;
  private final String _text;
  private final Rectangle _rect;
  private final GhostPointingPalette _palette = new GhostPointingPalette();
  private JWindow _window;

  CodePeek(Component owner, String text, Rectangle rect)
  {
    _owner = owner;
    _text = text;
    _rect = rect != null ? rect : new Rectangle(0, 0, 0, 0);
  }

  public GhostPointingPalette getGhostPointingPalette()
  {
    return _palette;
  }

  public void showPeek()
  {
    if (_owner == null || !_owner.isShowing())
      return;
    hidePeek();
    _window = new JWindow(SwingUtilities.getWindowAncestor(_owner));
    JTextArea area = new JTextArea(_text);
    area.setEditable(false);
    area.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, area.getFont().getSize()));
    JScrollPane sp = new JScrollPane(area);
    sp.setBorder(BorderFactory.createLineBorder(java.awt.Color.GRAY));
    _window.getContentPane().add(sp, BorderLayout.CENTER);
    _window.setSize(Math.min(600, area.getPreferredSize().width + 20), Math.min(300, area.getPreferredSize().height + 20));
    Point p = new Point(_rect.x, _rect.y + _rect.height);
    SwingUtilities.convertPointToScreen(p, _owner);
    _window.setLocation(p);
    _window.setVisible(true);
  }

  public void hidePeek()
  {
    if (_window != null)
    {
      _window.dispose();
      _window = null;
    }
  }

  /** How the peek points at its place. */
  public static class GhostPointingPalette
  {
    private boolean _showRectangle = true;

    public void setShowRectangle(boolean show)
    {
      _showRectangle = show;
    }

    public boolean isShowRectangle()
    {
      return _showRectangle;
    }
  }
}
