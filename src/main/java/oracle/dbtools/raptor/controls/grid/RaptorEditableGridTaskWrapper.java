package oracle.dbtools.raptor.controls.grid;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;

/**
 * The task settings of an editable grid: those of its fetches, and the listeners its save tasks
 * get.
 */
public class RaptorEditableGridTaskWrapper extends RaptorGridTaskWrapper
{
  private final List<IRaptorTaskListener> m_saveListeners;

  /**
   * @param saveListeners added to every save task, or null
   */
  public RaptorEditableGridTaskWrapper(String taskName, IRaptorTaskRunMode runMode, boolean determinate,
                                       List<IRaptorTaskListener> listeners, List<IRaptorTaskListener> saveListeners,
                                       Runnable onSuccess, Runnable onFailure)
  {
    super(taskName, runMode, determinate, listeners, onSuccess, onFailure);
    m_saveListeners = saveListeners != null ? saveListeners : new ArrayList<IRaptorTaskListener>();
  }

  /**
   * @return the listeners of the save tasks (changeable)
   */
  public List<IRaptorTaskListener> getSaveRaptorTaskListeners()
  {
    return m_saveListeners;
  }
}
