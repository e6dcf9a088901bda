package oracle.dbtools.raptor.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Records misuse of an API (for example, a lock left held) for the developers. The host sets its
 * logger; this one writes to the Java log.
 */
public class MessageLogging
{
  private static final Logger LOGGER = Logger.getLogger(MessageLogging.class.getName());

  private static volatile MessageLogging s_instance = new MessageLogging();

  protected MessageLogging()
  {
  }

  public static void setMessageLogger(MessageLogging logger)
  {
    if (logger != null)
    {
      s_instance = logger;
    }
  }

  public static MessageLogging getInstance()
  {
    return s_instance;
  }

  /**
   * @param api the API that was misused
   */
  public void reportAPIException(String message, Throwable t, String api)
  {
    LOGGER.log(Level.SEVERE, api + ": " + message, t);
  }
}
