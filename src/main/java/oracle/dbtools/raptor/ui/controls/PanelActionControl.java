package oracle.dbtools.raptor.ui.controls;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * A control shown by a panel that subclasses lay their child controls out in.
 */
public class PanelActionControl extends JComponentActionControl
{
  private final JPanel _panel;

  public PanelActionControl(String name, String prompt, JPanel panel)
  {
    super(name, prompt);
    _panel = panel;
  }

  @Override
  public JPanel getUI()
  {
    return _panel;
  }

  /**
   * @return the child controls (none for a plain panel)
   */
  @Override
  public List<ActionControl> getChildControls()
  {
    return new ArrayList<ActionControl>();
  }
}
