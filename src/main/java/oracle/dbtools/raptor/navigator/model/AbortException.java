package oracle.dbtools.raptor.navigator.model;

/**
 * Raised when a navigator load stops before it ends: the user cancelled, the thread was
 * interrupted, or the connection lock was not obtained. The message names the step that stopped.
 */
public class AbortException extends Exception
{
  private static final long serialVersionUID = 1L;

  public AbortException(String message)
  {
    super(message);
  }

  public AbortException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
