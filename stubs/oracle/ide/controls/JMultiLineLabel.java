// Stand-in for the IDE host API (not rebuilt here): a label that wraps its text over several lines.
package oracle.ide.controls;

import javax.swing.JTextArea;
import javax.swing.UIManager;

public class JMultiLineLabel extends JTextArea
{
  public JMultiLineLabel()
  {
    this(null);
  }

  public JMultiLineLabel(String text)
  {
    super(text);
    setEditable(false);
    setFocusable(false);
    setLineWrap(true);
    setWrapStyleWord(true);
    setOpaque(false);
    setFont(UIManager.getFont("Label.font"));
    setBorder(null);
  }
}
