package oracle.dbtools.raptor.backgroundTask;

/**
 * A task listener that ignores every change; subclasses override what they need.
 */
public class RaptorTaskAdapter implements IRaptorTaskListener
{
  @Override
  public void taskScheduled(RaptorTaskEvent event)
  {
  }

  @Override
  public void taskRunning(RaptorTaskEvent event)
  {
  }

  @Override
  public void taskCancelled(RaptorTaskEvent event)
  {
  }

  @Override
  public void taskFailed(RaptorTaskEvent event)
  {
  }

  @Override
  public void taskFinished(RaptorTaskEvent event)
  {
  }
}
