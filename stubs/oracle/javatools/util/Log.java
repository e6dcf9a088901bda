// Stand-in for the IDE host API (not rebuilt here): logging for the host's libraries.
package oracle.javatools.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class Log
{
  private static final Logger LOGGER = Logger.getLogger("oracle.javatools");

  private Log()
  {
  }

  public static void error(String message)
  {
    LOGGER.log(Level.SEVERE, message);
  }

  public static void log(String message)
  {
    LOGGER.log(Level.INFO, message);
  }
}
