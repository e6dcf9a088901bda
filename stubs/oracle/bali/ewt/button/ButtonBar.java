// Stand-in for the maker's EWT widget library (not rebuilt here): a row of buttons.
package oracle.bali.ewt.button;

import java.awt.FlowLayout;

import javax.swing.JPanel;

public class ButtonBar extends JPanel
{
  public ButtonBar()
  {
    super(new FlowLayout(FlowLayout.RIGHT, 6, 0));
  }
}
