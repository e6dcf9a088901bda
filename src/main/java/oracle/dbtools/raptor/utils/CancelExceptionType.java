package oracle.dbtools.raptor.utils;

/**
 * Marks an exception that stands for a cancellation by the user rather than a failure.
 */
public interface CancelExceptionType
{
  boolean isCanceled();
}
