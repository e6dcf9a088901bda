package oracle.dbtools.raptor.backgroundTask;

import java.util.concurrent.FutureTask;

/**
 * Shows running tasks in the host (the status bar).
 */
public interface ITaskTracker
{
  void add(RaptorTask task, FutureTask futureTask);
}
