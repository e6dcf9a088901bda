package oracle.dbtools.util;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

/**
 * For debugging: reports (in the log, with the event thread's stack) each event whose dispatch
 * takes longer than UNREASONABLE_DISPATCH_DURATION_MS, once some component has been shown.
 */
public final class EventDispatchThreadHangMonitor extends EventQueue
{
  public static long UNREASONABLE_DISPATCH_DURATION_MS = 500;

  public static final EventDispatchThreadHangMonitor INSTANCE = new EventDispatchThreadHangMonitor();

  /** Hangs are reported only after this is set (start-up is slow anyway). */
  public volatile boolean haveShownSomeComponent;

  private volatile long m_dispatchStart;
  private volatile boolean m_reported;
  private volatile Thread m_edt;

  private EventDispatchThreadHangMonitor()
  {
  }

  /**
   * Puts the monitor in place of the system event queue and starts watching.
   */
  public static void initMonitoring()
  {
    Toolkit.getDefaultToolkit().getSystemEventQueue().push(INSTANCE);
    Timer timer = new Timer("EventDispatchThreadHangMonitor", true);
    long period = Math.max(50, UNREASONABLE_DISPATCH_DURATION_MS / 2);
    timer.schedule(new TimerTask()
    {
      @Override
      public void run()
      {
        INSTANCE.checkForHang();
      }
    }, period, period);
  }

  @Override
  protected void dispatchEvent(AWTEvent event)
  {
    if (SwingUtilities.isEventDispatchThread())
    {
      m_edt = Thread.currentThread();
    }
    m_dispatchStart = System.currentTimeMillis();
    m_reported = false;
    try
    {
      super.dispatchEvent(event);
    }
    finally
    {
      long took = System.currentTimeMillis() - m_dispatchStart;
      m_dispatchStart = 0;
      if (m_reported)
      {
        Logger.warn(EventDispatchThreadHangMonitor.class, "Event dispatch took " + took + "ms: " + event);
      }
    }
  }

  private void checkForHang()
  {
    long start = m_dispatchStart;
    Thread edt = m_edt;
    if (!haveShownSomeComponent || start == 0 || m_reported || edt == null)
    {
      return;
    }
    if (System.currentTimeMillis() - start > UNREASONABLE_DISPATCH_DURATION_MS)
    {
      m_reported = true;
      StringBuilder sb = new StringBuilder("Event dispatch thread hangs:\n");
      for (StackTraceElement e : edt.getStackTrace())
      {
        sb.append("\tat ").append(e).append('\n');
      }
      Logger.warn(EventDispatchThreadHangMonitor.class, sb.toString());
    }
  }
}
