// Stand-in for the IDE host API (not rebuilt here): a button that shows a colour and lets the user pick another.
package oracle.ide.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;

public class CustomColorChoice extends JButton
{
  private Color _color;
  private boolean _transparentAllowed;
  private boolean _transparentLabelUsed = true;

  public CustomColorChoice()
  {
    setIcon(new Icon()
    {
      public void paintIcon(Component c, Graphics g, int x, int y)
      {
        g.setColor(Color.GRAY);
        g.drawRect(x, y, 29, 13);
        if (_color != null)
        {
          g.setColor(_color);
          g.fillRect(x + 1, y + 1, 28, 12);
        }
      }

      public int getIconWidth()
      {
        return 30;
      }

      public int getIconHeight()
      {
        return 14;
      }
    });
    addActionListener(e -> {
      Color c = JColorChooser.showDialog(this, null, _color);
      if (c != null)
        setSelectedColor(c);
    });
  }

  public Color getSelectedColor()
  {
    return _color;
  }

  public void setSelectedColor(Color color)
  {
    Color old = _color;
    _color = color;
    repaint();
    firePropertyChange("selectedColor", old, color);
  }

  /** Selects the given colour (this chooser offers every colour, so it is the closest). */
  public void setClosestSelectedColor(Color color)
  {
    setSelectedColor(color);
  }

  public void setTransparentAllowed(boolean allowed)
  {
    _transparentAllowed = allowed;
  }

  public boolean isTransparentAllowed()
  {
    return _transparentAllowed;
  }

  public void setTransparentLabelUsed(boolean used)
  {
    _transparentLabelUsed = used;
  }
}
