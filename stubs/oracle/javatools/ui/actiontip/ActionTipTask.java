// Stand-in for the IDE host API (not rebuilt here): a tip to show near a component.
package oracle.javatools.ui.actiontip;

import java.awt.Rectangle;

import javax.swing.JComponent;

public interface ActionTipTask
{
  JComponent getActionTipContent();

  Rectangle getLocation();

  JComponent getParentComponent();

  boolean isCancelable();

  void actionTipResult(ActionTipManager.TaskResult result);
}
