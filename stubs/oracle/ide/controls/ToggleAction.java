// Stand-in for the IDE host API (not rebuilt here): a Swing action that may carry a checked state (the IDE's actions extend it).
package oracle.ide.controls;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class ToggleAction extends AbstractAction
{
  /** The key of the checked state (Swing's selected key, which toggle buttons follow). */
  public static final String STATE = javax.swing.Action.SELECTED_KEY;

  public ToggleAction()
  {
  }

  public ToggleAction(String name)
  {
    super(name);
  }

  public ToggleAction(String name, Icon icon)
  {
    super(name, icon);
  }

  public boolean getState()
  {
    return Boolean.TRUE.equals(getValue(STATE));
  }

  public void setState(boolean state)
  {
    putValue(STATE, Boolean.valueOf(state));
  }

  /** Subclasses say what the action does. */
  public void actionPerformed(ActionEvent e)
  {
  }
}
