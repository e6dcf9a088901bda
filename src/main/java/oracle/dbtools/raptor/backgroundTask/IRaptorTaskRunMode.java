package oracle.dbtools.raptor.backgroundTask;

/**
 * How a background task is shown while it runs.
 */
public enum IRaptorTaskRunMode
{
  /** No user interface: the task runs at once on the calling thread. */
  NO_GUI,
  /** In the background, with its progress in the status bar. */
  IDE_STATUSBAR,
  /** In the background, listed in the task progress viewer. */
  TASKVIEWER,
  /** In the background, behind a modal progress dialog that stays until the task ends. */
  MODAL,
  /** In the background; a modal progress dialog appears only when the task runs for a while. */
  MODAL_OPTIONAL
}
