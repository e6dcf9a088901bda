package oracle.dbtools.raptor.apex.epg;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.utils.Connections;

/**
 * Whether the embedded PL/SQL gateway of a connection's database can be turned on or off: it is
 * on while XML DB listens on an HTTP port. When the port cannot be read, neither applies.
 */
public final class EPGHelper
{
  private static final String HTTP_PORT = "select dbms_xdb.gethttpport from dual"; //$NON-NLS-1$

  private EPGHelper()
  {
  }

  /**
   * @return the HTTP port, 0 when the gateway is off, or null when it cannot be read
   */
  private static Integer getHttpPort(String connName)
  {
    if (connName == null || !Connections.getInstance().lock(connName))
    {
      return null;
    }
    try
    {
      DBUtil dbUtil = DBUtil.getInstance(connName);
      dbUtil.setRaiseError(false);
      String port = dbUtil.executeReturnOneCol(HTTP_PORT);
      return port != null ? Integer.valueOf(port.trim()) : null;
    }
    catch (NumberFormatException e)
    {
      return null;
    }
    finally
    {
      Connections.getInstance().unlock(connName);
    }
  }

  /**
   * @return true when the gateway is off, so it can be turned on
   */
  public static boolean epgOn(String connName)
  {
    Integer port = getHttpPort(connName);
    return port != null && port == 0;
  }

  /**
   * @return true when the gateway is on, so it can be turned off
   */
  public static boolean epgOff(String connName)
  {
    Integer port = getHttpPort(connName);
    return port != null && port > 0;
  }
}
