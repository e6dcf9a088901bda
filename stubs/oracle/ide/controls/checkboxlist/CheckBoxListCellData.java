// Stand-in for the IDE host API (not rebuilt here): one item of a CheckBoxListModel: the user object, its icon, text, check state and group.
package oracle.ide.controls.checkboxlist;

import javax.swing.Icon;

import oracle.ide.util.TriStateBoolean;

public class CheckBoxListCellData
{
  private final CheckBoxListModel _model;
  private final Object _userObject;
  private final Icon _icon;
  private final String _text;
  private final boolean _enabled;
  private boolean _checkBoxVisible = true;
  private TriStateBoolean _state;
  private Object _groupId;

  CheckBoxListCellData(CheckBoxListModel model, Object userObject, Icon icon, boolean checked, boolean enabled, String text)
  {
    _model = model;
    _userObject = userObject;
    _icon = icon;
    _state = checked ? TriStateBoolean.TRUE : TriStateBoolean.FALSE;
    _enabled = enabled;
    _text = text;
  }

  public Object getUserObject()
  {
    return _userObject;
  }

  public Icon getIcon()
  {
    return _icon;
  }

  public String getText()
  {
    return _text;
  }

  public boolean isEnabled()
  {
    return _enabled;
  }

  public boolean isCheckBoxVisible()
  {
    return _checkBoxVisible;
  }

  void setCheckBoxVisible(boolean visible)
  {
    _checkBoxVisible = visible;
  }

  public Object getGroupId()
  {
    return _groupId;
  }

  public void setGroupId(Object groupId)
  {
    _groupId = groupId;
  }

  public TriStateBoolean getCheckBoxState()
  {
    return _state;
  }

  public boolean isSelected()
  {
    return _state == TriStateBoolean.TRUE;
  }

  /** Sets the state and tells the model's listeners. */
  public void setCheckBoxState(TriStateBoolean state)
  {
    _state = state;
    _model.fireStateChanged(this);
  }

  public void setCheckBoxStateWithoutFiring(TriStateBoolean state)
  {
    _state = state;
  }

  @Override
  public String toString()
  {
    return _text;
  }
}
