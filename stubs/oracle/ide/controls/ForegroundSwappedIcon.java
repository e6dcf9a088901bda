// Stand-in for the IDE host API (not rebuilt here): an icon painted in a given foreground colour (its opaque pixels take the colour).
package oracle.ide.controls;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

public class ForegroundSwappedIcon implements Icon
{
  private final Icon _base;
  private final Color _foreground;

  public ForegroundSwappedIcon(Icon base, Color foreground)
  {
    _base = base;
    _foreground = foreground;
  }

  public Icon getBaseIcon()
  {
    return _base;
  }

  public Color getForeground()
  {
    return _foreground;
  }

  public void paintIcon(Component c, Graphics g, int x, int y)
  {
    int w = getIconWidth();
    int h = getIconHeight();
    if (w <= 0 || h <= 0)
      return;
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    Graphics2D ig = img.createGraphics();
    _base.paintIcon(c, ig, 0, 0);
    if (_foreground != null)
    {
      ig.setComposite(AlphaComposite.SrcIn);
      ig.setColor(_foreground);
      ig.fillRect(0, 0, w, h);
    }
    ig.dispose();
    g.drawImage(img, x, y, null);
  }

  public int getIconWidth()
  {
    return _base.getIconWidth();
  }

  public int getIconHeight()
  {
    return _base.getIconHeight();
  }
}
