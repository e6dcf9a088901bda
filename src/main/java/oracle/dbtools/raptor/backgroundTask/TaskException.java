package oracle.dbtools.raptor.backgroundTask;

/**
 * The failure of a background task's work, wrapping its cause.
 */
public class TaskException extends Exception
{
  private static final long serialVersionUID = 1L;

  public TaskException(Throwable cause)
  {
    super(cause != null ? cause.getLocalizedMessage() : null, cause);
  }

  public TaskException(String message)
  {
    super(message);
  }
}
