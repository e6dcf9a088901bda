// Stand-in for the IDE host API (not rebuilt here): a toolbar whose buttons follow their actions.
package oracle.ide.controls;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

import oracle.ide.Context;
import oracle.ide.controller.IdeAction;

public class Toolbar extends JToolBar
{
  public Toolbar()
  {
    setFloatable(false);
    setRollover(true);
  }

  /** Adds a button for the action: a toggle button when the action is checkable. */
  public ToolButton add(ToggleAction action)
  {
    ToolButton b = new ToolButton(action);
    add((Component) b);
    return b;
  }

  @Override
  public JButton add(Action action)
  {
    ToolButton b = new ToolButton(action);
    add((Component) b);
    return b;
  }

  /** Asks the IDE actions of the toolbar's buttons to update their state for the context. */
  public void updateActions(Context context)
  {
    for (Component c : getComponents())
    {
      if (c instanceof AbstractButton && ((AbstractButton) c).getAction() instanceof IdeAction)
        ((IdeAction) ((AbstractButton) c).getAction()).updateAction(context);
    }
  }
}
