package oracle.dbtools.raptor.backgroundTask;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.dbtools.raptor.backgroundTask.dialogs.RaptorTaskUI;
import oracle.dbtools.raptor.backgroundTask.dialogs.TaskDialog;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskViewer;
import oracle.dbtools.raptor.backgroundTask.ui.TaskProgressViewer;

/**
 * Runs background tasks on a pool of daemon threads and shows them as their run mode says: in the
 * status bar (through the host's task tracker), in the task progress viewer, or behind a modal
 * progress dialog. NO_GUI tasks, and every task before the host has set its user interface, run
 * without one; NO_GUI tasks run at once on the calling thread.
 */
public final class RaptorTaskManager
{
  private static final RaptorTaskManager INSTANCE = new RaptorTaskManager();

  private final ExecutorService m_executor = Executors.newCachedThreadPool(new ThreadFactory()
  {
    private final AtomicInteger m_count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable r)
    {
      Thread t = new Thread(r, "RaptorTask-" + m_count.incrementAndGet());
      t.setDaemon(true);
      return t;
    }
  });

  private volatile ITaskTracker m_tracker;
  private volatile TaskProgressViewer m_viewer;
  private volatile TaskDialog m_dialog;
  private volatile RaptorTaskUI m_defaultUI;

  private RaptorTaskManager()
  {
  }

  public static RaptorTaskManager getInstance()
  {
    return INSTANCE;
  }

  public void setIDETaskTracker(ITaskTracker tracker)
  {
    m_tracker = tracker;
  }

  public void setTaskProgressViewer(TaskProgressViewer viewer)
  {
    m_viewer = viewer;
  }

  public void setTaskDialog(TaskDialog dialog)
  {
    m_dialog = dialog;
  }

  public void setDefaultTaskUI(RaptorTaskUI ui)
  {
    m_defaultUI = ui;
  }

  public void addTask(RaptorTask<?> task)
  {
    addTask(task, Collections.<ITaskViewer> emptyList());
  }

  /**
   * Starts the task; the given viewers show it too.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public void addTask(RaptorTask<?> task, List<? extends ITaskViewer> viewers)
  {
    task.scheduled();
    if (viewers != null)
    {
      for (ITaskViewer v : viewers)
      {
        if (v != null)
        {
          v.addTask(task);
        }
      }
    }
    IRaptorTaskRunMode mode = task.getRunMode();
    if (mode == IRaptorTaskRunMode.NO_GUI)
    {
      task.getFuture().run();
      return;
    }
    m_executor.execute(task.getFuture());
    switch (mode)
    {
    case IDE_STATUSBAR:
      if (m_tracker != null)
      {
        m_tracker.add((RaptorTask) task, task.getFuture());
      }
      break;
    case TASKVIEWER:
      if (m_viewer != null)
      {
        m_viewer.addTask(task);
      }
      else if (m_tracker != null)
      {
        m_tracker.add((RaptorTask) task, task.getFuture());
      }
      break;
    case MODAL:
    case MODAL_OPTIONAL:
      if (m_dialog != null)
      {
        m_dialog.show(task, m_defaultUI, mode == IRaptorTaskRunMode.MODAL_OPTIONAL);
      }
      break;
    default:
      break;
    }
  }

  /**
   * @return false when the task cannot be cancelled or has ended
   */
  public boolean cancelTask(RaptorTask<?> task)
  {
    return task != null && task.requestCancel();
  }
}
