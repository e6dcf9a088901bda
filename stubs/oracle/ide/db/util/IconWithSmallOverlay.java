// Stand-in for the IDE host API (not rebuilt here): an icon with a small icon painted over its lower left corner.
package oracle.ide.db.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

public class IconWithSmallOverlay implements Icon
{
  private final Icon _base;
  private final Icon _overlay;
  private final int _width;
  private final int _height;

  public IconWithSmallOverlay(Icon base, Icon overlay)
  {
    this(base, overlay, base != null ? base.getIconWidth() : 16, base != null ? base.getIconHeight() : 16);
  }

  public IconWithSmallOverlay(Icon base, Icon overlay, int width, int height)
  {
    _base = base;
    _overlay = overlay;
    _width = width;
    _height = height;
  }

  public void paintIcon(Component c, Graphics g, int x, int y)
  {
    if (_base != null)
      _base.paintIcon(c, g, x, y);
    if (_overlay != null)
    {
      Graphics2D g2 = (Graphics2D) g.create();
      g2.translate(x, y + _height / 2);
      g2.scale(0.5, 0.5);
      _overlay.paintIcon(c, g2, 0, 0);
      g2.dispose();
    }
  }

  public int getIconWidth()
  {
    return _width;
  }

  public int getIconHeight()
  {
    return _height;
  }
}
