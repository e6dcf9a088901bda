package oracle.dbtools.raptor.backgroundTask;

import java.awt.Component;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.raptor.utils.ExceptionHandler;

/**
 * Error texts and error reports for failed background tasks.
 */
public final class RaptorTaskUtils
{
  private RaptorTaskUtils()
  {
  }

  /**
   * @return the message of the error behind the wrappers of the task machinery
   */
  public static String getErrorMessage(Throwable t)
  {
    Throwable cause = t;
    while ((cause instanceof TaskException || cause instanceof ExecutionException) && cause.getCause() != null)
    {
      cause = cause.getCause();
    }
    if (cause == null)
    {
      return "";
    }
    String msg = cause.getLocalizedMessage();
    return msg != null ? msg : cause.getClass().getName();
  }

  /**
   * Reports the error of a failed task (kept by its last event) for the connection.
   */
  public static void showErrorMessage(String connName, Component parent, RaptorTaskDescriptor descriptor)
  {
    Throwable t = descriptor != null ? descriptor.getLastThrowable() : null;
    if (t == null)
    {
      return;
    }
    while ((t instanceof TaskException || t instanceof ExecutionException) && t.getCause() != null)
    {
      t = t.getCause();
    }
    if (t instanceof SQLException)
    {
      ExceptionHandler.handleException(connName, t);
    }
    else
    {
      ExceptionHandler.handleException(t);
    }
  }
}
