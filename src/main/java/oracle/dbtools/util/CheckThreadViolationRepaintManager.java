package oracle.dbtools.util;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * A repaint manager for debugging that reports Swing components being changed off the event
 * thread (in the log, with the stack of the offending call).
 */
public class CheckThreadViolationRepaintManager extends RepaintManager
{
  public CheckThreadViolationRepaintManager()
  {
  }

  @Override
  public synchronized void addInvalidComponent(JComponent component)
  {
    check(component);
    super.addInvalidComponent(component);
  }

  @Override
  public void addDirtyRegion(JComponent component, int x, int y, int w, int h)
  {
    check(component);
    super.addDirtyRegion(component, x, y, w, h);
  }

  private static void check(JComponent c)
  {
    if (!SwingUtilities.isEventDispatchThread() && c.isShowing())
    {
      Logger.warn(CheckThreadViolationRepaintManager.class, "Swing component changed off the event thread: "
          + c.getClass().getName(), new IllegalStateException("EDT violation"));
    }
  }
}
