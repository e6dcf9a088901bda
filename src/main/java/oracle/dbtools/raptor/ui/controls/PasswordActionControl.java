/*
 * Wraps a Swing password field as an action control. Each key released fires the control's
 * property-change listeners, and getValue turns the typed characters into one string inside a
 * Value.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JPasswordField;

import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * A password field; its value is the password typed (empty after a reset).
 */
public class PasswordActionControl extends ActionControl
{
  private final JPasswordField _field = new JPasswordField();

  public PasswordActionControl(String name, String prompt)
  {
    super(name, prompt);
    _field.setName(name);
    // Only key releases drive the listeners, so text put in through set() or reset() notifies
    // nobody.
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
    v.set(new String(_field.getPassword()));
    return v;
  }

  public Component getUI()
  {
    return _field;
  }

  public void set(String password)
  {
    _field.setText(password == null ? "" : password);
  }

  @Override
  public void reset()
  {
    set(null);
  }

  public void setEditable(boolean editable)
  {
    _field.setEditable(editable);
  }
}
