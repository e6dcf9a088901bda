/*
 * Reports errors and asks confirmation questions in dialogs over the IDE main window, always on
 * the Swing event thread. showException logs at FINE, then shows the dialog, queued to the event
 * thread when called from elsewhere. SQLException goes to SQLErrorDialog with the connection name,
 * other throwables to ExceptionDialog. showExceptionWithAction blocks its caller until the user
 * answers.
 */
package oracle.dbtools.raptor.utils.exceptions;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.raptor.utils.UtilsResources;
import oracle.ide.Ide;
import oracle.javatools.dialogs.ExceptionDialog;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Reports errors in dialogs over the main window (database errors in the SQL error dialog), on
 * the event thread.
 */
public class UIExceptionHandler extends ExceptionHandler
{
  private static final Logger LOGGER = Logger.getLogger(UIExceptionHandler.class.getName());

  public UIExceptionHandler()
  {
  }

  @Override
  protected void showException(final String connName, final Throwable t)
  {
    // Logged on the calling thread before the dialog, which may appear later.
    LOGGER.log(Level.FINE, t.getLocalizedMessage(), t);
    final String title = UtilsResources.getString("ERROR_TITLE");
    Runnable r = new Runnable()
    {
      @Override
      public void run()
      {
        Component parent = Ide.getMainWindow();
        if (t instanceof SQLException)
        {
          SQLErrorDialog.showErrorDialog(connName, parent, title, (SQLException) t);
        }
        else
        {
          // The class name stands in when the throwable has no message.
          String msg = t.getLocalizedMessage() != null ? t.getLocalizedMessage() : t.getClass().getName();
          ExceptionDialog.showExceptionDialog(parent, t, title, msg, null);
        }
      }
    };
    if (SwingUtilities.isEventDispatchThread())
    {
      r.run();
    }
    else
    {
      SwingUtilities.invokeLater(r);
    }
  }

  @Override
  protected boolean showExceptionWithAction(final Throwable t, final String message, final String title,
      final String helpId)
  {
    // Carries the answer from the event thread back to the caller. It starts false, so an
    // interrupted wait or a failing dialog returns false.
    final AtomicBoolean answer = new AtomicBoolean();
    Runnable r = new Runnable()
    {
      @Override
      public void run()
      {
        answer.set(MessageDialog.confirm(Ide.getMainWindow(), message, title, helpId));
      }
    };
    // Runs directly on the event thread because invokeAndWait throws an Error when called from
    // that thread.
    if (SwingUtilities.isEventDispatchThread())
    {
      r.run();
    }
    else
    {
      try
      {
        SwingUtilities.invokeAndWait(r);
      }
      catch (InterruptedException e)
      {
        // Restores the interrupt flag for the caller; the answer stays false.
        Thread.currentThread().interrupt();
      }
      catch (InvocationTargetException e)
      {
        // A failure inside the dialog is logged with its cause, and false is returned.
        LOGGER.log(Level.WARNING, message, e.getCause());
      }
    }
    return answer.get();
  }
}
