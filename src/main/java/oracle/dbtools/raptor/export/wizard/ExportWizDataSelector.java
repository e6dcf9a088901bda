package oracle.dbtools.raptor.export.wizard;

import oracle.dbtools.raptor.extract.ui.wizard.ExtractWizDataSelector;

/**
 * Step used to choose the tables and views whose data is exported, then on to the summary.
 */
public class ExportWizDataSelector extends ExtractWizDataSelector
{
  private static final long serialVersionUID = 1L;

  @Override
  public Object getExitTransition()
  {
    return ExportWizMain.TRANSITION_FIN;
  }
}
