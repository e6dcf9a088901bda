// Stand-in for the IDE host API (not rebuilt here): the border of small square icon buttons.
package oracle.javatools.ui.border;

import java.awt.Color;

import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class SmallSquareButtonBorder extends CompoundBorder
{
  public SmallSquareButtonBorder()
  {
    super(new LineBorder(new Color(0xA0A0A0)), new EmptyBorder(1, 1, 1, 1));
  }
}
