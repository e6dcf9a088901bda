package oracle.dbtools.raptor.backgroundTask;

/**
 * Told of the changes of state of a background task.
 */
public interface IRaptorTaskListener
{
  void taskScheduled(RaptorTaskEvent event);

  void taskRunning(RaptorTaskEvent event);

  void taskCancelled(RaptorTaskEvent event);

  void taskFailed(RaptorTaskEvent event);

  void taskFinished(RaptorTaskEvent event);
}
