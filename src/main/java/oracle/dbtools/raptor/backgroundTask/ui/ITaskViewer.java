package oracle.dbtools.raptor.backgroundTask.ui;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;

/**
 * Shows a background task while it runs.
 */
public interface ITaskViewer
{
  void addTask(RaptorTask<?> task);
}
