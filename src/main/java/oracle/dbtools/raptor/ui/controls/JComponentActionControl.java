package oracle.dbtools.raptor.ui.controls;

import java.util.List;

import javax.swing.JComponent;

import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * A control shown by a Swing component that holds other controls: what is asked of it (reset,
 * editable, enabled) is passed on to them. It has no value of its own; its children's values
 * are collected by their names.
 */
public abstract class JComponentActionControl extends ActionControl
{
  protected JComponentActionControl(String name, String prompt)
  {
    super(name, prompt);
  }

  @Override
  public abstract JComponent getUI();

  @Override
  public abstract List<ActionControl> getChildControls();

  /**
   * @return null: the control holds no value of its own
   */
  public Value getValue()
  {
    return null;
  }

  @Override
  public void reset()
  {
    List<ActionControl> children = getChildControls();
    if (children != null)
    {
      for (ActionControl child : children)
      {
        child.reset();
      }
    }
  }

  public void setEditable(boolean editable)
  {
    List<ActionControl> children = getChildControls();
    if (children != null)
    {
      for (ActionControl child : children)
      {
        child.setEditable(editable);
      }
    }
  }

  @Override
  public void enableUI(boolean enable)
  {
    super.enableUI(enable);
    List<ActionControl> children = getChildControls();
    if (children != null)
    {
      for (ActionControl child : children)
      {
        child.enableUI(enable);
      }
    }
  }
}
