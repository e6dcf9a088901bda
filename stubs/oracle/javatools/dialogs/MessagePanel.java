// Stand-in for the IDE host API (not rebuilt here): a message with the icon of its type.
package oracle.javatools.dialogs;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class MessagePanel extends JPanel
{
  private final JLabel _icon = new JLabel();
  private final JLabel _text = new JLabel();

  public MessagePanel()
  {
    super(new BorderLayout(8, 0));
    _icon.setVerticalAlignment(JLabel.TOP);
    _text.setVerticalAlignment(JLabel.TOP);
    _text.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
    add(_icon, BorderLayout.WEST);
    add(_text, BorderLayout.CENTER);
  }

  public void setMessageText(String text)
  {
    _text.setText(text);
  }

  /** One of the JOptionPane message types. */
  public void setMessageType(int type)
  {
    String key = type == JOptionPane.ERROR_MESSAGE ? "OptionPane.errorIcon"
      : type == JOptionPane.WARNING_MESSAGE ? "OptionPane.warningIcon"
      : type == JOptionPane.QUESTION_MESSAGE ? "OptionPane.questionIcon" : "OptionPane.informationIcon";
    _icon.setIcon((Icon) UIManager.get(key));
  }
}
