/*
 * Keeps one process-wide handler that callers fetch with getHandler for each message; setHandler
 * ignores null, so a handler is always present. The default writes the title and message to the
 * Java log, adds the details when they are given, and drops the parent and the hint.
 */
package oracle.dbtools.raptor.utils;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Shows messages through the handler the host sets (dialogs). Until then, and in command-line
 * runs, messages are logged and questions answered no.
 */
public final class MessageHandler
{
  private static final Logger LOGGER = Logger.getLogger(MessageHandler.class.getName());

  /**
   * Volatile, so a handler set on one thread is seen by callers on other threads.
   */
  private static volatile IMessageHandler s_handler = new IMessageHandler()
  {
    @Override
    public boolean confirm(Component parent, String title, String message, String hint, String details)
    {
      LOGGER.log(Level.INFO, title + ": " + message);
      // Nothing is asked, so the answer is no.
      return false;
    }

    @Override
    public int confirmOrCancel(Component parent, String title, String message, String hint)
    {
      LOGGER.log(Level.INFO, title + ": " + message);
      // This is cancel, not no, so a caller stops instead of going on with the no path.
      return -1;
    }

    @Override
    public void information(Component parent, String title, String message, String hint, String details)
    {
      LOGGER.log(Level.INFO, title + ": " + message + (details != null ? "\n" + details : ""));
    }

    @Override
    public void error(Component parent, String title, String message, String hint, String details)
    {
      // Errors and critical messages are both logged at SEVERE.
      LOGGER.log(Level.SEVERE, title + ": " + message + (details != null ? "\n" + details : ""));
    }

    @Override
    public void critical(Component parent, String title, String message, String hint, String details)
    {
      LOGGER.log(Level.SEVERE, title + ": " + message + (details != null ? "\n" + details : ""));
    }
  };

  private MessageHandler()
  {
  }

  public static void setHandler(IMessageHandler handler)
  {
    if (handler != null)
    {
      s_handler = handler;
    }
  }

  public static IMessageHandler getHandler()
  {
    return s_handler;
  }
}
