// Stand-in for the IDE host API (not rebuilt here): a tip with a title and a message.
package oracle.javatools.ui.actiontip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class DefaultActionTipComponent extends JPanel
{
  public DefaultActionTipComponent(ActionTipTask task, String title, String message)
  {
    super(new BorderLayout(0, 4));
    setBackground(new Color(0xFFFFE1));
    setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                                                 BorderFactory.createEmptyBorder(4, 6, 4, 6)));
    JLabel t = new JLabel(title);
    t.setFont(t.getFont().deriveFont(Font.BOLD));
    JTextArea m = new JTextArea(message);
    m.setEditable(false);
    m.setOpaque(false);
    add(t, BorderLayout.NORTH);
    add(m, BorderLayout.CENTER);
  }
}
