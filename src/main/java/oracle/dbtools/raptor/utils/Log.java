package oracle.dbtools.raptor.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Short messages for the user: log lines, errors and the status line. The host sets where they
 * go; until then they are logged.
 */
public class Log
{
  private static final Logger LOGGER = Logger.getLogger(Log.class.getName());

  private static volatile Log s_impl = new Log();

  protected Log()
  {
  }

  public static void setLogImpl(Log impl)
  {
    if (impl != null)
    {
      s_impl = impl;
    }
  }

  public static void log(String message)
  {
    s_impl.logImpl(message);
  }

  public static void error(String message)
  {
    s_impl.errorImpl(message);
  }

  public static void status(String message)
  {
    s_impl.statusImpl(message);
  }

  protected void logImpl(String message)
  {
    LOGGER.info(message);
  }

  protected void errorImpl(String message)
  {
    LOGGER.warning(message);
  }

  protected void statusImpl(String message)
  {
    LOGGER.fine(message);
  }
}
