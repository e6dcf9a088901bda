// Stand-in for the IDE host API (not rebuilt here): lays components out top to bottom.
package oracle.javatools.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class VerticalFlowLayout implements LayoutManager
{
  private final int _hgap;
  private final int _vgap;
  private final boolean _fillWidth;

  public VerticalFlowLayout()
  {
    this(0, 5, 5, true, false);
  }

  /** align is unused here; fillWidth stretches each component to the width; fillHeight is unused. */
  public VerticalFlowLayout(int align, int hgap, int vgap, boolean fillWidth, boolean fillHeight)
  {
    _hgap = hgap;
    _vgap = vgap;
    _fillWidth = fillWidth;
  }

  public void addLayoutComponent(String name, Component comp)
  {
  }

  public void removeLayoutComponent(Component comp)
  {
  }

  private Dimension size(Container parent, boolean preferred)
  {
    Insets in = parent.getInsets();
    int w = 0;
    int h = 0;
    for (Component c : parent.getComponents())
    {
      if (c.isVisible())
      {
        Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
        w = Math.max(w, d.width);
        h += d.height + _vgap;
      }
    }
    return new Dimension(w + in.left + in.right + 2 * _hgap, h + _vgap + in.top + in.bottom);
  }

  public Dimension preferredLayoutSize(Container parent)
  {
    return size(parent, true);
  }

  public Dimension minimumLayoutSize(Container parent)
  {
    return size(parent, false);
  }

  public void layoutContainer(Container parent)
  {
    Insets in = parent.getInsets();
    int y = in.top + _vgap;
    int width = parent.getWidth() - in.left - in.right - 2 * _hgap;
    for (Component c : parent.getComponents())
    {
      if (c.isVisible())
      {
        Dimension d = c.getPreferredSize();
        c.setBounds(in.left + _hgap, y, _fillWidth ? width : Math.min(width, d.width), d.height);
        y += d.height + _vgap;
      }
    }
  }
}
