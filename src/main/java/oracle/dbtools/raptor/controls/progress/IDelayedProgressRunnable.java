package oracle.dbtools.raptor.controls.progress;

/**
 * Work run by DelayedProgressRunnable: preWork and finish run on the event dispatch thread,
 * doWork in the background; cancel is called when the user stops it.
 */
public interface IDelayedProgressRunnable
{
  void preWork();

  Object doWork();

  /**
   * @param result what doWork returned
   */
  void finish(Object result);

  void cancel();
}
