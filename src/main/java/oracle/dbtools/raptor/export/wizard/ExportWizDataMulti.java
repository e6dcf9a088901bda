package oracle.dbtools.raptor.export.wizard;

import oracle.dbtools.raptor.extract.ui.wizard.ExtractWizDataMulti;

/**
 * Step used to set the columns and filters of the objects whose data is exported, then on to the
 * summary.
 */
public class ExportWizDataMulti extends ExtractWizDataMulti
{
  private static final long serialVersionUID = 1L;

  @Override
  public Object getExitTransition()
  {
    return ExportWizMain.TRANSITION_FIN;
  }
}
