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
  private final int _overlayWidth;
  private final int _overlayHeight;

  public IconWithSmallOverlay(Icon base, Icon overlay)
  {
    this(base, overlay, base != null ? base.getIconWidth() : 16, base != null ? base.getIconHeight() : 16, 8, 8);
  }

  /** An icon of the given size with the overlay scaled to overlayWidth x overlayHeight in the lower left corner. */
  public IconWithSmallOverlay(Icon base, Icon overlay, int width, int height, int overlayWidth, int overlayHeight)
  {
    _base = base;
    _overlay = overlay;
    _width = width;
    _height = height;
    _overlayWidth = overlayWidth;
    _overlayHeight = overlayHeight;
  }

  public void paintIcon(Component c, Graphics g, int x, int y)
  {
    if (_base != null)
      _base.paintIcon(c, g, x, y);
    if (_overlay != null)
    {
      Graphics2D g2 = (Graphics2D) g.create();
      g2.translate(x, y + _height - _overlayHeight);
      g2.scale(_overlayWidth / (double) Math.max(1, _overlay.getIconWidth()), _overlayHeight / (double) Math.max(1, _overlay.getIconHeight()));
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
