// Stand-in for the IDE host API (not rebuilt here): a toolbar button for an action, showing its icon and tooltip.
package oracle.ide.controls;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class ToolButton extends JButton
{
  public ToolButton()
  {
    setFocusable(false);
  }

  public ToolButton(Action action)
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
  }

  public ToolButton(Icon icon)
  {
    super(icon);
    setFocusable(false);
  }
}
