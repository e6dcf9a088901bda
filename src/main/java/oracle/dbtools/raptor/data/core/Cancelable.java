package oracle.dbtools.raptor.data.core;

/**
 * A job that can be told to stop.
 */
public interface Cancelable
{
  void signalCancel();
}
