// Stand-in for the IDE host API (not rebuilt here): a button drawn as a hyperlink.
package oracle.ide.webbrowser;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.JButton;

public class URLHyperlinkButton extends JButton
{
  public URLHyperlinkButton()
  {
    setBorderPainted(false);
    setContentAreaFilled(false);
    setFocusPainted(false);
    setForeground(Color.BLUE);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
  }

  @Override
  public void setText(String text)
  {
    super.setText(text != null ? "<html><u>" + text + "</u></html>" : null);
  }
}
