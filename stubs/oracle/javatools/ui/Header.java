// Stand-in for the IDE host API (not rebuilt here): a section title, with controls on its right; an
// expandable header shows or hides what lies under it.
package oracle.javatools.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Header extends JPanel
{
  public enum Level
  {
    DIALOG, SECTION, SUB
  }

  private final JLabel _title = new JLabel();
  private final JPanel _controls = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
  private boolean _expandable = true;
  private boolean _expanded = true;

  public Header()
  {
    super(new BorderLayout());
    _controls.setOpaque(false);
    add(_title, BorderLayout.CENTER);
    add(_controls, BorderLayout.EAST);
    setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
    setLevel(Level.SECTION);
  }

  public void setText(String text)
  {
    _title.setText(text);
  }

  public String getText()
  {
    return _title.getText();
  }

  public void setLevel(Level level)
  {
    Font f = _title.getFont();
    if (f != null)
    {
      _title.setFont(f.deriveFont(level == Level.SUB ? Font.PLAIN : Font.BOLD,
                                  level == Level.DIALOG ? f.getSize2D() + 2 : f.getSize2D()));
    }
  }

  public void addActionControl(JComponent control)
  {
    _controls.add(control);
    revalidate();
  }

  public void setExpandable(boolean expandable)
  {
    _expandable = expandable;
  }

  public boolean isExpanded()
  {
    return _expanded;
  }

  /** Shows or hides the component the header stands above. */
  public void setExpanded(boolean expanded)
  {
    boolean old = _expanded;
    _expanded = expanded || !_expandable;
    firePropertyChange("expanded", old, _expanded);
  }
}
