package oracle.dbtools.raptor.utils;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Reports errors to the user. The host sets its handler at start-up (dialogs); until then, and in
 * command-line runs, errors are logged. A database error of a named connection is first offered
 * to the {@link SQLExceptionListenerRegistry} (e.g. to reconnect after the connection was lost).
 */
public class ExceptionHandler
{
  private static final Logger LOGGER = Logger.getLogger(ExceptionHandler.class.getName());

  private static volatile ExceptionHandler s_handler = new ExceptionHandler();

  protected ExceptionHandler()
  {
  }

  public static void setHandler(ExceptionHandler handler)
  {
    if (handler != null)
    {
      s_handler = handler;
    }
  }

  public static void handleException(Throwable t)
  {
    handleException(null, t);
  }

  /**
   * @param connName the connection the error came from, or null
   */
  public static void handleException(String connName, Throwable t)
  {
    if (t == null)
    {
      return;
    }
    if (connName != null && t instanceof SQLException
        && SQLExceptionListenerRegistry.handleSQLError(connName, (SQLException) t))
    {
      return;
    }
    s_handler.showException(connName, t);
  }

  /**
   * Reports the error together with an action the user may take.
   *
   * @return true when the user chose the action
   */
  public static boolean handleExceptionWithAction(Throwable t, String message, String title, String helpId)
  {
    return s_handler.showExceptionWithAction(t, message, title, helpId);
  }

  /**
   * Shows the error; this one logs it.
   */
  protected void showException(String connName, Throwable t)
  {
    LOGGER.log(Level.SEVERE, (connName != null ? connName + ": " : "") + t.getLocalizedMessage(), t);
  }

  /**
   * Offers the action; without a user to ask, the error is logged and the action not taken.
   */
  protected boolean showExceptionWithAction(Throwable t, String message, String title, String helpId)
  {
    LOGGER.log(Level.SEVERE, message, t);
    return false;
  }
}
