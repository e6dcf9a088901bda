// Stand-in for the IDE host API (not rebuilt here): a small square button, usually with only an icon.
package oracle.ide.controls;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;

public class SmallSquareButton extends JButton
{
  public SmallSquareButton()
  {
    setMargin(new Insets(1, 1, 1, 1));
  }

  public SmallSquareButton(Icon icon, String toolTip)
  {
    super(icon);
    setToolTipText(toolTip);
    setMargin(new Insets(1, 1, 1, 1));
  }

  @Override
  public Dimension getPreferredSize()
  {
    Dimension d = super.getPreferredSize();
    int s = Math.max(d.width, d.height);
    return new Dimension(s, s);
  }
}
