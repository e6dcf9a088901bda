package oracle.dbtools.raptor.dbdiff.ui;

import oracle.dbtools.raptor.extract.ui.wizard.ExtractWizObjectShuttlePanel;

/**
 * Step used to choose the objects to compare, then on to the summary.
 */
public class DBDiffWizObjShuttlePanel extends ExtractWizObjectShuttlePanel
{
  private static final long serialVersionUID = 1L;

  @Override
  public Object getExitTransition()
  {
    return DBDiffWizMain.TRANSITION_FIN;
  }
}
