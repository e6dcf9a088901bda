package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.ide.controls.JWrappedLabel;

/**
 * A message shown across the page (wrapped to its width); its value is the message.
 */
public class LabelActionControl extends ActionControl
{
  private final JWrappedLabel _label = new JWrappedLabel();
  private final String _text;

  public LabelActionControl(String name, String text)
  {
    super(name, null);
    _text = text;
    _label.setText(text);
    _label.setName(name);
  }

  public Value getValue()
  {
    Value v = new Value();
    v.set(_text);
    return v;
  }

  public Component getUI()
  {
    return _label;
  }

  /**
   * A message is never edited; read-only shows it greyed.
   */
  public void setEditable(boolean editable)
  {
    _label.setEnabled(editable);
  }
}
