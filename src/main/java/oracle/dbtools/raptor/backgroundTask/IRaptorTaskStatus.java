package oracle.dbtools.raptor.backgroundTask;

/**
 * The states of a background task.
 */
public enum IRaptorTaskStatus
{
  NEW, SCHEDULED, RUNNING, PAUSED, CANCELLED, FAILED, FINISHED;

  /**
   * @return true for the states a task ends in
   */
  public boolean isDone()
  {
    return this == CANCELLED || this == FAILED || this == FINISHED;
  }
}
