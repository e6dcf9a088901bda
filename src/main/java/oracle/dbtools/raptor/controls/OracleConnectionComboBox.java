package oracle.dbtools.raptor.controls;

import oracle.dbtools.raptor.utils.Connections;

/**
 * A connection list that shows only connections to Oracle databases.
 */
public class OracleConnectionComboBox extends DBConnectionComboBox
{
  public OracleConnectionComboBox()
  {
    super();
  }

  /**
   * Adds the connection only when it is an Oracle one.
   */
  @Override
  public void addConnection(String name, boolean force)
  {
    if (name != null && Connections.getInstance().isOracle(name))
    {
      super.addConnection(name, force);
    }
  }
}
