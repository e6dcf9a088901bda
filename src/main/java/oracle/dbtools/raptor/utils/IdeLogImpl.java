/*
 * Replaces the default Log outputs with IDE ones: lines go to the IDE log window, errors also go
 * to the Java log as warnings, and status text goes to the status bar.
 */
package oracle.dbtools.raptor.utils;

import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.ide.Ide;
import oracle.ide.log.LogManager;

/**
 * Sends log lines to the IDE's message log and status text to its status bar.
 */
public class IdeLogImpl extends Log
{
  private static final Logger LOGGER = Logger.getLogger(IdeLogImpl.class.getName());

  public IdeLogImpl()
  {
  }

  @Override
  protected void logImpl(String message)
  {
    LogManager.getIdeLogWindow().log(message);
  }

  @Override
  protected void errorImpl(String message)
  {
    LOGGER.warning(message);
    LogManager.getIdeLogWindow().log(message);
  }

  @Override
  protected void statusImpl(final String message)
  {
    // Without a status bar, status text is dropped.
    if (Ide.getStatusBar() == null)
    {
      return;
    }
    // Swing components are updated on the event thread, so status() may be called from any thread.
    SwingUtilities.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        Ide.getStatusBar().setText(message);
      }
    });
  }
}
