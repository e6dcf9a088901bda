// Stand-in for the IDE host API (not rebuilt here): one message with its severity and the actions that fix it.
package oracle.javatools.ui.infotip.templates;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import oracle.javatools.ui.infotip.InfoTipHover;
import oracle.javatools.ui.infotip.InfoTipStyles;

public class SingleItemTemplate implements ItemTemplate
{
  public enum Severity
  {
    ERROR, WARNING, INCOMPLETE
  }

  private final JPanel _panel = new JPanel(new BorderLayout(4, 2));
  private final JLabel _text;
  private int _width;

  /** actions: what the tip offers to do (Swing actions are shown as buttons). */
  public SingleItemTemplate(Severity severity, String text, String description, List<?> actions,
                            InfoTipStyles styles, int widthLimit)
  {
    _panel.setOpaque(false);
    _width = widthLimit;
    _text = new JLabel(text);
    _text.setFont(styles.getItemTitleFont());
    _text.setIcon(UIManager.getIcon(severity == Severity.ERROR ? "OptionPane.errorIcon" : "OptionPane.warningIcon"));
    _panel.add(_text, BorderLayout.NORTH);
    if (description != null)
    {
      JLabel d = new JLabel(description);
      d.setFont(styles.getDescriptionFont());
      _panel.add(d, BorderLayout.CENTER);
    }
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
    buttons.setOpaque(false);
    if (actions != null)
    {
      for (Object a : actions)
      {
        if (a instanceof Action)
        {
          buttons.add(new JButton((Action) a));
        }
      }
    }
    _panel.add(buttons, BorderLayout.SOUTH);
  }

  public JComponent getComponent()
  {
    return _panel;
  }

  public void setHover(InfoTipHover hover)
  {
  }

  public int getPreferredWidth()
  {
    return Math.min(_width > 0 ? _width : Integer.MAX_VALUE, _panel.getPreferredSize().width);
  }

  public void setPreferredWidth(int width)
  {
    _width = width;
  }
}
