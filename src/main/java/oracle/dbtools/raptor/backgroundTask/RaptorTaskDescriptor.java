/*
 * Holds the state of one background task, which the task and its viewers share across threads.
 * Each changing field is volatile, and the listeners sit in a copy-on-write list that can be
 * walked while others add or remove. setStatus is the one method that changes the status: it
 * stamps the start and end times, sets progress to 100 on FINISHED, keeps the error and tells each
 * listener. It logs a listener's failure so that one listener cannot stop the rest.
 */
package oracle.dbtools.raptor.backgroundTask;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The visible state of a background task: name, message, progress (0 to 100), status, and the
 * listeners told of its changes.
 */
public class RaptorTaskDescriptor
{
  private static final Logger LOGGER = Logger.getLogger(RaptorTaskDescriptor.class.getName());

  private final String m_name;
  private final boolean m_indeterminate;
  private final IRaptorTaskRunMode m_mode;
  private volatile String m_message;
  private volatile int m_progress;
  private volatile IRaptorTaskStatus m_status = IRaptorTaskStatus.NEW;
  private volatile boolean m_cancelled;
  private volatile long m_start;
  private volatile long m_end;
  private volatile Throwable m_throwable;
  private final List<IRaptorTaskListener> m_listeners = new CopyOnWriteArrayList<IRaptorTaskListener>();

  RaptorTaskDescriptor(String name, boolean indeterminate, IRaptorTaskRunMode mode)
  {
    m_name = name;
    m_indeterminate = indeterminate;
    m_mode = mode;
  }

  public String getName()
  {
    return m_name;
  }

  public IRaptorTaskRunMode getRunMode()
  {
    return m_mode;
  }

  public String getMessage()
  {
    return m_message;
  }

  public void setMessage(String message)
  {
    m_message = message;
  }

  public int getProgress()
  {
    return m_progress;
  }

  public void setProgress(int progress)
  {
    // Clamped to 0..100: for example 130 becomes 100 and -5 becomes 0.
    m_progress = Math.max(0, Math.min(100, progress));
  }

  /**
   * Adds to the progress (it stays at most 100).
   */
  public void makeProgress(int amount)
  {
    // Goes through setProgress, so 90 plus 25 stores 100, and a negative amount can bring it down
    // to 0.
    setProgress(m_progress + amount);
  }

  /**
   * @return true when the task reports no measured progress
   */
  public boolean isInDeterminate()
  {
    return m_indeterminate;
  }

  public IRaptorTaskStatus getStatus()
  {
    return m_status;
  }

  /**
   * @return true once cancellation was asked for
   */
  public boolean isCancelled()
  {
    return m_cancelled;
  }

  void setCancelled()
  {
    m_cancelled = true;
  }

  /**
   * @return the milliseconds the task has been running (or ran)
   */
  public long getElapsedTime()
  {
    // Zero until the first RUNNING status; while the task runs it is measured to now, and after an
    // end status it is fixed at the end time.
    if (m_start == 0)
    {
      return 0;
    }
    return (m_end != 0 ? m_end : System.currentTimeMillis()) - m_start;
  }

  /**
   * @return the error the task failed with, or null
   */
  public Throwable getLastThrowable()
  {
    return m_throwable;
  }

  public void addListener(IRaptorTaskListener listener)
  {
    if (listener != null)
    {
      // Null listeners are ignored; the same listener added twice is called twice.
      m_listeners.add(listener);
    }
  }

  public void removeListener(IRaptorTaskListener listener)
  {
    m_listeners.remove(listener);
  }

  /**
   * Sets the status and tells the listeners.
   */
  void setStatus(IRaptorTaskStatus status, Throwable t)
  {
    // Only the first RUNNING sets the start, so going back to RUNNING after PAUSED keeps the first
    // start time.
    if (status == IRaptorTaskStatus.RUNNING && m_start == 0)
    {
      m_start = System.currentTimeMillis();
    }
    if (status.isDone())
    {
      m_end = System.currentTimeMillis();
      if (status == IRaptorTaskStatus.FINISHED)
      {
        m_progress = 100;
      }
    }
    m_status = status;
    // A null error leaves the earlier one in place.
    if (t != null)
    {
      m_throwable = t;
    }
    RaptorTaskEvent event = new RaptorTaskEvent(this, t);
    for (IRaptorTaskListener l : m_listeners)
    {
      try
      {
        switch (status)
        {
        case SCHEDULED:
          l.taskScheduled(event);
          break;
        case RUNNING:
          l.taskRunning(event);
          break;
        case CANCELLED:
          l.taskCancelled(event);
          break;
        case FAILED:
          l.taskFailed(event);
          break;
        case FINISHED:
          l.taskFinished(event);
          break;
        // NEW and PAUSED tell no listener.
        default:
          break;
        }
      }
      catch (RuntimeException e)
      {
        LOGGER.log(Level.WARNING, "Task listener failed: " + m_name, e);
      }
    }
  }

  @Override
  public String toString()
  {
    return m_name;
  }
}
