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

  /** Adds space that pushes the following items to the far end. */
  public void addFiller()
  {
    add(javax.swing.Box.createHorizontalGlue());
  }

  public javax.swing.JSeparator newSeparator()
  {
    return new JToolBar.Separator();
  }

  /** Adds a toggle button for the action, pressed while its state is on. */
  public ToggleToolButton addToggleButton(IdeAction action)
  {
    ToggleToolButton b = new ToggleToolButton(action);
    add(b);
    return b;
  }

  /** The actions of the toolbar's buttons, in order. */
  public Action[] getActions()
  {
    java.util.List<Action> l = new java.util.ArrayList<Action>();
    for (Component c : getComponents())
    {
      if (c instanceof AbstractButton && ((AbstractButton) c).getAction() != null)
        l.add(((AbstractButton) c).getAction());
    }
    return l.toArray(new Action[0]);
  }

  /** Lets go of the buttons and their actions. */
  public void dispose()
  {
    for (Component c : getComponents())
    {
      if (c instanceof AbstractButton)
        ((AbstractButton) c).setAction(null);
    }
    removeAll();
  }
}
