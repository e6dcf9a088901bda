// Stand-in for the IDE host API (not rebuilt here): what a CustomJTree row shows: an optional check box, an icon and a text.
package oracle.ide.controls.tree;

import javax.swing.Icon;

import oracle.ide.util.TriStateBoolean;

public class JTreeCellData
{
  private String _text;
  private Icon _icon;
  private boolean _hasCheckBox;
  private boolean _checkBoxEnabled = true;
  private boolean _textEnabled = true;
  private TriStateBoolean _state = TriStateBoolean.FALSE;

  public JTreeCellData(String text)
  {
    _text = text;
  }

  public String getText()
  {
    return _text;
  }

  public void setText(String text)
  {
    _text = text;
  }

  public Icon getIcon()
  {
    return _icon;
  }

  public void setIcon(Icon icon)
  {
    _icon = icon;
  }

  public boolean hasCheckBox()
  {
    return _hasCheckBox;
  }

  public void setHasCheckBox(boolean has)
  {
    _hasCheckBox = has;
  }

  public boolean isCheckBoxEnabled()
  {
    return _checkBoxEnabled;
  }

  public void setCheckBoxEnabled(boolean enabled)
  {
    _checkBoxEnabled = enabled;
  }

  public boolean isTextEnabled()
  {
    return _textEnabled;
  }

  public void setTextEnabled(boolean enabled)
  {
    _textEnabled = enabled;
  }

  /** Enabled when its check box (if any) can be used. */
  public boolean isEnabled()
  {
    return _checkBoxEnabled && _textEnabled;
  }

  public TriStateBoolean getCheckBoxState()
  {
    return _state;
  }

  public void setCheckBoxState(TriStateBoolean state)
  {
    _state = state;
  }

  @Override
  public String toString()
  {
    return _text;
  }
}
