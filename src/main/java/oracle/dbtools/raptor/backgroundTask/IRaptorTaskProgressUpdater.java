package oracle.dbtools.raptor.backgroundTask;

import java.util.concurrent.ExecutionException;

/**
 * What long work is handed to report progress and to stop when its task is cancelled.
 */
public interface IRaptorTaskProgressUpdater
{
  RaptorTaskDescriptor getDescriptor();

  /**
   * Waits while the task is paused.
   *
   * @throws ExecutionException when the task was cancelled
   */
  void checkCanProceed() throws ExecutionException;
}
