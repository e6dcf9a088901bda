/*
 * Gives composite controls a component that the subclass sets later through setUI, and passes
 * reset, setEditable and enableUI down to each child from getChildControls. A null child list is
 * treated as having no children.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.util.List;

import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * A control whose component (set by the subclass once it is built) holds child controls;
 * editable and enabled pass on to the children.
 */
public abstract class ContainerActionControl extends ActionControl
{
  private Component _ui;

  protected ContainerActionControl(String name, String prompt)
  {
    super(name, prompt);
  }

  protected void setUI(Component ui)
  {
    _ui = ui;
  }

  @Override
  public Component getUI()
  {
    // This is null until the subclass calls setUI.
    return _ui;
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
    // The inherited handling runs first, then each child in list order.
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
