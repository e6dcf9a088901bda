package oracle.dbtools.raptor.utils;

/**
 * Thrown by a {@link ConnectionDisconnectListener} to stop a connection from being closed.
 */
public class DisconnectVetoException extends Exception
{
  private static final long serialVersionUID = 1L;

  public DisconnectVetoException()
  {
    super();
  }

  public DisconnectVetoException(String message)
  {
    super(message);
  }
}
