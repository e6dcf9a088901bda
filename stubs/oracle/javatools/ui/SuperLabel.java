// Stand-in for the IDE host API (not rebuilt here): a label that wraps its text.
package oracle.javatools.ui;

import javax.swing.JLabel;

public class SuperLabel extends JLabel
{
  private boolean _override;
  private int _wrapWidth;

  public SuperLabel()
  {
  }

  public SuperLabel(String text)
  {
    super(text);
  }

  /** Whether the label keeps the colors and font set on it over those of its look. */
  public void setLabelOverride(boolean override)
  {
    _override = override;
  }

  public void setPreferredWrapWidth(int width)
  {
    _wrapWidth = width;
    setText(getText());
  }

  @Override
  public void setText(String text)
  {
    if (_wrapWidth > 0 && text != null && !text.startsWith("<html>"))
    {
      text = "<html><div style='width:" + _wrapWidth + "px'>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</div></html>";
    }
    super.setText(text);
  }
}
