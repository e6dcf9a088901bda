package oracle.dbtools.raptor.controls.grid;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;

/**
 * How a grid model runs its fetches in the background: the task's name, run mode and whether its
 * progress is measured, the listeners every fetch task gets, and what runs after a fetch
 * succeeds or fails.
 */
public class RaptorGridTaskWrapper
{
  private final String m_taskName;
  private final IRaptorTaskRunMode m_runMode;
  private final boolean m_determinate;
  private final List<IRaptorTaskListener> m_listeners;
  private final Runnable m_onSuccess;
  private final Runnable m_onFailure;

  public RaptorGridTaskWrapper(String taskName, IRaptorTaskRunMode runMode)
  {
    this(taskName, runMode, false, null, null, null);
  }

  /**
   * @param listeners added to every fetch task, or null
   * @param onSuccess run on the event thread after a fetch succeeds, or null
   * @param onFailure run on the event thread after a fetch fails, or null
   */
  public RaptorGridTaskWrapper(String taskName, IRaptorTaskRunMode runMode, boolean determinate, List<IRaptorTaskListener> listeners,
                               Runnable onSuccess, Runnable onFailure)
  {
    m_taskName = taskName;
    m_runMode = runMode;
    m_determinate = determinate;
    m_listeners = listeners != null ? listeners : new ArrayList<IRaptorTaskListener>();
    m_onSuccess = onSuccess;
    m_onFailure = onFailure;
  }

  public String getTaskName()
  {
    return m_taskName;
  }

  public IRaptorTaskRunMode getTaskRunMode()
  {
    return m_runMode;
  }

  public boolean isDeterminate()
  {
    return m_determinate;
  }

  /**
   * @return the listeners of the fetch tasks (changeable)
   */
  public List<IRaptorTaskListener> getRaptorTaskListeners()
  {
    return m_listeners;
  }

  public Runnable getOnSuccess()
  {
    return m_onSuccess;
  }

  public Runnable getOnFailure()
  {
    return m_onFailure;
  }
}
