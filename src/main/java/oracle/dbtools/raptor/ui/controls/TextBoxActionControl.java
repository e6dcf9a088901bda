/*
 * Wraps a JTextField as an action control that starts with its default value, which reset
 * restores. Each key released fires the property-change listeners, and getValue returns the
 * field's current text.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * A one-line text field; its value is the text. Listeners hear each key the user types.
 */
public class TextBoxActionControl extends ActionControl
{
  private final JTextField _field = new JTextField();
  private final String _defaultValue;

  public TextBoxActionControl(String name, String prompt, String defaultValue)
  {
    super(name, prompt);
    _defaultValue = defaultValue;
    _field.setName(name);
    // This runs before the key listener is added, and setText raises no key event, so the initial
    // default notifies nobody.
    reset();
    _field.addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyReleased(KeyEvent e)
      {
        firePropertyChangeListeners();
      }
    });
  }

  public Value getValue()
  {
    Value v = new Value();
    v.set(_field.getText());
    return v;
  }

  public Component getUI()
  {
    return _field;
  }

  public void set(String value)
  {
    _field.setText(value == null ? "" : value);
  }

  @Override
  public void reset()
  {
    set(_defaultValue);
  }

  public void setEditable(boolean editable)
  {
    _field.setEditable(editable);
  }
}
