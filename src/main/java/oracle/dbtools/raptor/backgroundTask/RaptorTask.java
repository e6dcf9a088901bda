package oracle.dbtools.raptor.backgroundTask;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;

/**
 * A unit of background work. Subclasses put the work in {@link #doWork()}; the
 * {@link RaptorTaskManager} runs it (on its executor, or at once for NO_GUI tasks) and shows it
 * as its run mode says. The work reports progress through the descriptor and calls
 * {@link #checkCanProceed()} now and then, which waits while the task is paused and throws once it
 * is cancelled. Tasks whose scheduling rules are equal run one at a time.
 */
public abstract class RaptorTask<V> implements Callable<V>, IRaptorTaskProgressUpdater
{
  private static final Logger LOGGER = Logger.getLogger(RaptorTask.class.getName());

  /** One lock per scheduling rule (rules that are equal share it). */
  private static final Map<ISchedulingRule, ReentrantLock> s_ruleLocks = new WeakHashMap<ISchedulingRule, ReentrantLock>();

  private final RaptorTaskDescriptor m_descriptor;
  private final FutureTask<V> m_future;
  private volatile boolean m_cancellable = true;
  private volatile boolean m_pausable = false;
  private volatile boolean m_pauseRequested;
  private volatile Thread m_thread;
  private ReentrantLock m_ruleLock;
  private ISchedulingRule m_ruleKey;
  private final Object m_pauseLock = new Object();

  public RaptorTask(String name)
  {
    this(name, true);
  }

  /**
   * @param indeterminate true when the task reports no measured progress
   */
  public RaptorTask(String name, boolean indeterminate)
  {
    this(name, indeterminate, IRaptorTaskRunMode.IDE_STATUSBAR);
  }

  public RaptorTask(String name, boolean indeterminate, IRaptorTaskRunMode mode)
  {
    m_descriptor = new RaptorTaskDescriptor(name, indeterminate, mode != null ? mode : IRaptorTaskRunMode.IDE_STATUSBAR);
    m_future = new FutureTask<V>(new Callable<V>()
    {
      @Override
      public V call() throws Exception
      {
        return runTask();
      }
    })
    {
      @Override
      protected void done()
      {
        ended();
      }
    };
  }

  /**
   * The work of the task.
   */
  protected abstract V doWork() throws TaskException;

  public RaptorTaskDescriptor getDescriptor()
  {
    return m_descriptor;
  }

  public IRaptorTaskRunMode getRunMode()
  {
    return m_descriptor.getRunMode();
  }

  public IRaptorTaskProgressUpdater getRaptorTaskProgressUpdater()
  {
    return this;
  }

  FutureTask<V> getFuture()
  {
    return m_future;
  }

  public void setCancellable(boolean cancellable)
  {
    m_cancellable = cancellable;
  }

  public boolean isCancellable()
  {
    return m_cancellable;
  }

  public void setPausable(boolean pausable)
  {
    m_pausable = pausable;
  }

  public boolean isPausable()
  {
    return m_pausable;
  }

  public void setMessage(String message)
  {
    m_descriptor.setMessage(message);
  }

  public void setProgress(int progress)
  {
    m_descriptor.setProgress(progress);
  }

  public IRaptorTaskStatus getStatus()
  {
    return m_descriptor.getStatus();
  }

  /**
   * The rule of the resource the task uses; tasks with equal rules run one at a time. This one
   * has none.
   */
  public ISchedulingRule getSchedulingRule()
  {
    return null;
  }

  /**
   * Whether a cancellation may interrupt the running thread. This one does not.
   */
  protected boolean mayInterrupt()
  {
    return false;
  }

  /**
   * Runs the task on the calling thread (if it has not run yet) and returns its result.
   */
  @Override
  public V call() throws Exception
  {
    m_future.run();
    return m_future.get();
  }

  /**
   * Waits for the task to end.
   *
   * @return the result of the work
   * @throws ExecutionException when the work failed
   * @throws CancellationException when the task was cancelled
   */
  public V getResult() throws InterruptedException, ExecutionException
  {
    V v;
    try
    {
      v = m_future.get();
    }
    catch (ExecutionException e)
    {
      if (m_descriptor.isCancelled())
      {
        throw new CancellationException(m_descriptor.getName());
      }
      throw e;
    }
    if (m_descriptor.isCancelled())
    {
      throw new CancellationException(m_descriptor.getName());
    }
    return v;
  }

  /**
   * Asks the task to stop: the next {@link #checkCanProceed()} throws, and {@link #cancel()} stops
   * the work in progress.
   *
   * @return false when the task cannot be cancelled or has ended; else what cancel() says
   */
  public boolean requestCancel()
  {
    if (!m_cancellable || m_descriptor.getStatus().isDone())
    {
      return false;
    }
    m_descriptor.setCancelled();
    synchronized (m_pauseLock)
    {
      m_pauseLock.notifyAll();
    }
    return cancel();
  }

  /**
   * Stops the work in progress once cancellation was asked for. This one cancels a statement
   * the task is running through DBUtil and, when {@link #mayInterrupt()}, interrupts its thread.
   *
   * @return true when the cancellation was handled
   */
  public boolean cancel()
  {
    Thread t = m_thread;
    if (t != null)
    {
      DBUtil.cancelExecution(t);
      if (mayInterrupt())
      {
        t.interrupt();
      }
    }
    return true;
  }

  /**
   * Asks a pausable task to pause at its next {@link #checkCanProceed()}.
   */
  public boolean requestPause()
  {
    if (!m_pausable || m_descriptor.getStatus().isDone())
    {
      return false;
    }
    m_pauseRequested = true;
    return true;
  }

  /**
   * Lets a paused task go on.
   */
  public void resume()
  {
    synchronized (m_pauseLock)
    {
      m_pauseRequested = false;
      m_pauseLock.notifyAll();
    }
  }

  public boolean isPaused()
  {
    return m_descriptor.getStatus() == IRaptorTaskStatus.PAUSED;
  }

  @Override
  public void checkCanProceed() throws ExecutionException
  {
    if (m_pauseRequested && !m_descriptor.isCancelled())
    {
      pause();
    }
    if (m_descriptor.isCancelled())
    {
      throw new ExecutionException(new CancellationException(m_descriptor.getName()));
    }
  }

  /**
   * Waits (status PAUSED, scheduling rule released) until the task is resumed or cancelled.
   */
  protected void pause()
  {
    boolean hadRule = m_ruleLock != null && m_ruleLock.isHeldByCurrentThread();
    if (hadRule)
    {
      m_ruleLock.unlock();
    }
    m_descriptor.setStatus(IRaptorTaskStatus.PAUSED, null);
    try
    {
      synchronized (m_pauseLock)
      {
        while (m_pauseRequested && !m_descriptor.isCancelled())
        {
          m_pauseLock.wait();
        }
      }
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
    }
    finally
    {
      if (hadRule)
      {
        m_ruleLock.lock();
      }
      m_descriptor.setStatus(IRaptorTaskStatus.RUNNING, null);
    }
  }

  /**
   * Called when the work has ended, whatever the outcome. This one does nothing.
   */
  protected void tearDown()
  {
  }

  void scheduled()
  {
    m_descriptor.setStatus(IRaptorTaskStatus.SCHEDULED, null);
  }

  private V runTask() throws Exception
  {
    m_thread = Thread.currentThread();
    ISchedulingRule rule = getSchedulingRule();
    if (rule != null)
    {
      synchronized (s_ruleLocks)
      {
        m_ruleKey = rule;
        for (ISchedulingRule key : s_ruleLocks.keySet())
        {
          if (rule.equals(key))
          {
            m_ruleKey = key;
            break;
          }
        }
        m_ruleLock = s_ruleLocks.get(m_ruleKey);
        if (m_ruleLock == null)
        {
          m_ruleLock = new ReentrantLock();
          s_ruleLocks.put(m_ruleKey, m_ruleLock);
        }
      }
      m_ruleLock.lockInterruptibly();
    }
    try
    {
      checkCanProceed();
      m_descriptor.setStatus(IRaptorTaskStatus.RUNNING, null);
      return doWork();
    }
    finally
    {
      try
      {
        tearDown();
      }
      catch (RuntimeException e)
      {
        LOGGER.log(Level.WARNING, "Task tear-down failed: " + m_descriptor.getName(), e);
      }
      if (m_ruleLock != null && m_ruleLock.isHeldByCurrentThread())
      {
        m_ruleLock.unlock();
      }
      m_thread = null;
    }
  }

  /**
   * Sets the final status once the work has ended and tells the listeners.
   */
  private void ended()
  {
    if (m_descriptor.isCancelled())
    {
      m_descriptor.setStatus(IRaptorTaskStatus.CANCELLED, null);
      return;
    }
    try
    {
      m_future.get();
      m_descriptor.setStatus(IRaptorTaskStatus.FINISHED, null);
    }
    catch (ExecutionException e)
    {
      Throwable cause = e.getCause();
      if (cause instanceof TaskException && cause.getCause() != null)
      {
        cause = cause.getCause();
      }
      if (cause instanceof CancellationException
          || (cause instanceof ExecutionException && cause.getCause() instanceof CancellationException))
      {
        m_descriptor.setCancelled();
        m_descriptor.setStatus(IRaptorTaskStatus.CANCELLED, null);
      }
      else
      {
        LOGGER.log(Level.FINE, m_descriptor.getName(), cause);
        m_descriptor.setStatus(IRaptorTaskStatus.FAILED, cause);
      }
    }
    catch (InterruptedException | CancellationException e)
    {
      m_descriptor.setCancelled();
      m_descriptor.setStatus(IRaptorTaskStatus.CANCELLED, null);
    }
  }

  @Override
  public String toString()
  {
    return m_descriptor.getName();
  }
}
