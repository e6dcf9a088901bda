package oracle.dbtools.raptor.dbdiff.ui;

import oracle.dbtools.raptor.extract.ui.wizard.ExtractWizTypesPanel;

/**
 * Step used to choose the object types to compare; on to the object shuttle, or to the summary
 * when asked.
 */
public class DBDiffWizTypesPanel extends ExtractWizTypesPanel
{
  private static final long serialVersionUID = 1L;

  @Override
  public Object getExitTransition()
  {
    return cbGoToSummary.isSelected() ? DBDiffWizMain.TRANSITION_FIN : DBDiffWizMain.TRANSITION_B;
  }
}
