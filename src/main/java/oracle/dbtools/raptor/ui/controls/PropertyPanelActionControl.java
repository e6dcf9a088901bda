/*
 * Builds a two-column GridBag page from a copy of the controls on the first getUI call, then keeps
 * and reuses that panel, so changes made later are not laid out again. layOut walks the controls
 * in order and gives each one a row. hasOwnLabel decides whether the prompt goes in a label cell
 * on the left or the control spans both columns. The same list is handed back as the children that
 * reset, editable and enabled are passed on to.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.ide.util.ResourceUtils;

/**
 * A page of controls, one a row: each control's prompt as a label on the left and the control
 * on the right (controls that show their own text, such as messages and check boxes, take the
 * whole row). Controls that fill vertical space get the spare height.
 */
public class PropertyPanelActionControl extends JComponentActionControl
{
  private final List<ActionControl> _controls;
  private JPanel _panel;

  public PropertyPanelActionControl(List<ActionControl> controls)
  {
    super(null, null);
    // The list is copied so that later changes to the caller's list don't alter the rows. A null
    // list gives an empty page.
    _controls = controls == null ? new ArrayList<ActionControl>() : new ArrayList<ActionControl>(controls);
  }

  @Override
  public JComponent getUI()
  {
    if (_panel == null)
    {
      _panel = layOut();
    }
    return _panel;
  }

  @Override
  public List<ActionControl> getChildControls()
  {
    return _controls;
  }

  private JPanel layOut()
  {
    JPanel panel = GBC.createPanel();
    int row = 0;
    boolean filled = false;
    for (ActionControl control : _controls)
    {
      Component ui = control.getUI();
      if (ui == null)
      {
        // A control with no component takes no row, so row counts only the controls shown.
        continue;
      }
      GBC.Fill fill = control.fillVertical() ? GBC.Fill.XY : GBC.Fill.X;
      GBC.Spring spring = control.fillVertical() || control.springVertical() ? GBC.Spring.XY : GBC.Spring.X;
      // Records whether any row may grow vertically. If none may, a spring added after the last
      // row takes the spare height, so the rows stay packed at the top.
      filled |= control.fillVertical() || control.springVertical();
      GBC.Inset inset = row == 0 ? GBC.Inset.FIRST_LINE_START_COMP : GBC.Inset.LINE_START_COMP;
      if (hasOwnLabel(control))
      {
        JLabel label = new JLabel();
        ResourceUtils.resLabel(label, ui, control.getPrompt());
        panel.add(label, GBC.gbc(0, row, 1, 1, inset, GBC.Fill.NONE, GBC.Spring.NONE, GBC.Anchor.FIRST_LINE_START));
        panel.add(ui, GBC.gbc(1, row, 1, 1, row == 0 ? GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP : GBC.Inset.LINE_LABEL2CONTROL_COMP,
                              fill, spring, GBC.Anchor.FIRST_LINE_START));
      }
      else
      {
        panel.add(ui, GBC.gbc(0, row, 2, 1, inset, fill, spring, GBC.Anchor.FIRST_LINE_START));
      }
      row++;
    }
    if (!filled)
    {
      GBC.addVSpring(panel, row);
    }
    return panel;
  }

  private static boolean hasOwnLabel(ActionControl control)
  {
    // A control with no prompt, or a message, spans both columns. A check box follows its own
    // prompt-as-label setting.
    if (control.getPrompt() == null || control instanceof LabelActionControl)
    {
      return false;
    }
    if (control instanceof BooleanCheckBoxActionControl)
    {
      return ((BooleanCheckBoxActionControl) control).isPromptAsLabel();
    }
    return true;
  }
}
