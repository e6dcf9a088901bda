// Stand-in for the IDE host API (not rebuilt here): a toolbar button for a checkable action, pressed while the action's state is on.
package oracle.ide.controls;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JToggleButton;

public class ToggleToolButton extends JToggleButton
{
  public ToggleToolButton(Action action)
  {
    super(action);
    setFocusable(false);
    if (getIcon() != null)
      setHideActionText(true);
    Object tip = action.getValue(Action.SHORT_DESCRIPTION);
    if (tip == null)
      tip = action.getValue(Action.NAME);
    if (tip != null)
      setToolTipText(tip.toString());
    setSelected(action instanceof ToggleAction ? ((ToggleAction) action).getState()
                                               : Boolean.TRUE.equals(action.getValue(ToggleAction.STATE)));
    action.addPropertyChangeListener(new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent evt)
      {
        if (ToggleAction.STATE.equals(evt.getPropertyName()))
          setSelected(Boolean.TRUE.equals(evt.getNewValue()));
      }
    });
  }
}
