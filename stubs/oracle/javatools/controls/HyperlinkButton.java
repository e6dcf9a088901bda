// Stand-in for the IDE host API (not rebuilt here): a button drawn as a link.
package oracle.javatools.controls;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.JButton;

public class HyperlinkButton extends JButton
{
  public HyperlinkButton()
  {
    this(null);
  }

  public HyperlinkButton(String text)
  {
    super(text);
    setBorderPainted(false);
    setContentAreaFilled(false);
    setFocusPainted(false);
    setForeground(new Color(0x0645AD));
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }
}
