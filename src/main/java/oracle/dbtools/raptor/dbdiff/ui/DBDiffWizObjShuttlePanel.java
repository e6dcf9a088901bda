package oracle.dbtools.raptor.dbdiff.ui;

import oracle.dbtools.raptor.extract.ui.wizard.ExtractWizObjectShuttlePanel;

/**
 * Step used to choose the objects to compare, then on to the summary.
 */
public class DBDiffWizObjShuttlePanel extends ExtractWizObjectShuttlePanel
{
  private static final long serialVersionUID = 1L;

  /** The objects are listed from the source connection that the connections page stored. */
  @Override
  protected String getConnectionName()
  {
    return (String) _dataContext.get("SOURCE_CONNECTION_NAME");
  }

  @Override
  public Object getExitTransition()
  {
    return DBDiffWizMain.TRANSITION_FIN;
  }
}
