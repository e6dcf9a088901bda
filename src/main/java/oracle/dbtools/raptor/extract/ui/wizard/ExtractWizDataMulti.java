/*
 * Wizard step that fills its whole area with a MultiDataPanel. On entry it loads the shared
 * ExtractListModel from the wizard context into the panel, sets the wizard's button state and
 * focuses the panel's initial component. Subclasses supply the exit transition.
 */
package oracle.dbtools.raptor.extract.ui.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.ui.panels.MultiDataPanel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;

public abstract class ExtractWizDataMulti extends DefaultTraversablePanel
{
    private static final long serialVersionUID = 1;
    private MultiDataPanel dp = null;
    
  public ExtractWizDataMulti()
  {
    super();
    this.setLayout(new GridBagLayout());
    dp = new MultiDataPanel();
    // Builds the panel once in the constructor, so getPanel runs before any setDataObjects call in
    // onEntry.
    this.add(dp.getPanel(),new GridBagConstraints(0,0, 1,1, 1.0,1.0,GridBagConstraints.WEST     ,GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
  }

  /**
   * Writes nothing back to the model when the user leaves this step.
   */
  public void onExit(TraversableContext traversableContext)
  {
  }
  
  public abstract Object getExitTransition();
  
  public void onEntry(TraversableContext traversableContext)
  {
      dp.setDataObjects((ExtractListModel)traversableContext.get("EXTRACT_LIST_MODEL"));
      traversableContext.getWizardCallbacks().wizardEnableButtons(true, true, false);
      traversableContext.getWizardCallbacks().wizardSetInitialFocus(dp.getInitialFocus());
  }
  
}
