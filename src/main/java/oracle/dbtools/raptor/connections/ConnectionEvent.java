package oracle.dbtools.raptor.connections;

/**
 * A change to a saved or open connection. The id tells which: 0 opened, 1 closed, 2 added,
 * 3 removed, 5 modified (a rename carries the old name).
 */
public class ConnectionEvent
{
  private final int m_id;
  private final String m_connectionName;
  private final String m_oldName;
  private boolean m_selectorOpened;

  public ConnectionEvent(int id, String connectionName)
  {
    this(id, connectionName, connectionName);
  }

  public ConnectionEvent(int id, String connectionName, String oldName)
  {
    m_id = id;
    m_connectionName = connectionName;
    m_oldName = oldName;
  }

  public int getID()
  {
    return m_id;
  }

  /**
   * @return the qualified connection name (after a rename, the new one)
   */
  public String getConnectionName()
  {
    return m_connectionName;
  }

  /**
   * @return the name before the change; the same as the connection name unless it was renamed
   */
  public String getOldName()
  {
    return m_oldName;
  }

  /**
   * Records whether a connection chooser was open when the event was raised.
   */
  public void setSelectorOpened(boolean opened)
  {
    m_selectorOpened = opened;
  }

  @Override
  public String toString()
  {
    return "ConnectionEvent[" + m_id + "," + m_connectionName + (m_selectorOpened ? ",selector" : "") + "]";
  }
}
