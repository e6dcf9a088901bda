// Stand-in for the IDE host API (not rebuilt here): icons painted on top of each other.
package oracle.ide.controls;

import java.awt.Component;
import java.awt.Graphics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

public class OverlayIcon implements Icon
{
  private final List<Icon> _icons;

  /** The icons, bottom first (nulls allowed). */
  public OverlayIcon(Collection<? extends Icon> icons)
  {
    _icons = new ArrayList<Icon>(icons);
  }

  public List<Icon> getIcons()
  {
    return new ArrayList<Icon>(_icons);
  }

  public void paintIcon(Component c, Graphics g, int x, int y)
  {
    for (Icon i : _icons)
    {
      if (i != null)
        i.paintIcon(c, g, x, y);
    }
  }

  public int getIconWidth()
  {
    int w = 0;
    for (Icon i : _icons)
      w = i != null ? Math.max(w, i.getIconWidth()) : w;
    return w;
  }

  public int getIconHeight()
  {
    int h = 0;
    for (Icon i : _icons)
      h = i != null ? Math.max(h, i.getIconHeight()) : h;
    return h;
  }
}
