package oracle.dbtools.raptor.utils;

import java.sql.Connection;
import java.util.Properties;

import oracle.javatools.db.Database;

/**
 * What the connection listeners learn about a connection being opened or closed.
 */
public class ConnectionDetails
{
  private final String m_name;
  private final Connection m_conn;
  private final Properties m_props;
  private final Database m_db;
  private final boolean m_background;
  private final boolean m_reconnect;

  /**
   * @param background true for a separate connection opened for background work
   */
  public ConnectionDetails(String qualifiedName, Connection conn, Properties props, Database db, boolean background)
  {
    this(qualifiedName, conn, props, db, background, false);
  }

  /**
   * @param reconnect true when the connection was opened again after it was lost or closed
   */
  public ConnectionDetails(String qualifiedName, Connection conn, Properties props, Database db, boolean background,
      boolean reconnect)
  {
    m_name = qualifiedName;
    m_conn = conn;
    m_props = props;
    m_db = db;
    m_background = background;
    m_reconnect = reconnect;
  }

  public String getQualifiedConnectionName()
  {
    return m_name;
  }

  public Connection getConnection()
  {
    return m_conn;
  }

  public Properties getConnectionProperties()
  {
    return m_props;
  }

  public Database getDatabase()
  {
    return m_db;
  }

  public boolean isBackgroundConnection()
  {
    return m_background;
  }

  public boolean isReconnect()
  {
    return m_reconnect;
  }
}
