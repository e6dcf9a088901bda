// Stand-in for the IDE host API (not rebuilt here): the status square above an overview margin.
package oracle.javatools.ui.overview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public class OverviewStatus extends JComponent
{
  public static final Color OK = new Color(0x4CAF50);
  public static final Color WARNING = Color.ORANGE;
  public static final Color ERROR = Color.RED;

  private Color _color = OK;

  public OverviewStatus()
  {
    setPreferredSize(new Dimension(12, 12));
  }

  public Color getColor()
  {
    return _color;
  }

  public void setColor(Color color)
  {
    _color = color;
    repaint();
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    g.setColor(_color);
    g.fillRect(2, 2, getWidth() - 4, getHeight() - 4);
  }
}
