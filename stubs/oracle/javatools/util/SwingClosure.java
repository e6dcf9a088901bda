// Stand-in for the IDE host API (not rebuilt here): code run on the event thread.
package oracle.javatools.util;

import java.awt.EventQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class SwingClosure
{
  private final boolean _wait;

  /** wait: run() waits until the code has run. */
  public SwingClosure(boolean wait)
  {
    _wait = wait;
  }

  protected abstract void runImpl() throws Exception;

  public void run()
  {
    Runnable r = () -> {
      try
      {
        runImpl();
      }
      catch (Exception e)
      {
        Logger.getLogger(SwingClosure.class.getName()).log(Level.WARNING, e.getMessage(), e);
      }
    };
    if (EventQueue.isDispatchThread())
    {
      r.run();
    }
    else if (_wait)
    {
      try
      {
        EventQueue.invokeAndWait(r);
      }
      catch (Exception e)
      {
        Logger.getLogger(SwingClosure.class.getName()).log(Level.WARNING, e.getMessage(), e);
      }
    }
    else
    {
      EventQueue.invokeLater(r);
    }
  }
}
