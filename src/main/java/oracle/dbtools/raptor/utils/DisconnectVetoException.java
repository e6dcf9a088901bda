package oracle.dbtools.raptor.utils;

/**
 * Thrown by a {@link ConnectionDisconnectListener} to stop a connection from being closed.
 */
public class DisconnectVetoException extends Exception
{
  private static final long serialVersionUID = 1L;

  private final transient ConnectionDetails m_details;

  /**
   * @param message why the disconnect is refused (null when the user chose to keep it)
   */
  public DisconnectVetoException(ConnectionDetails details, String message)
  {
    super(message);
    m_details = details;
  }

  /**
   * @param cause the failure that stops the disconnect, or null
   */
  public DisconnectVetoException(ConnectionDetails details, Exception cause)
  {
    super(cause != null ? cause.getLocalizedMessage() : null, cause);
    m_details = details;
  }

  /**
   * @return the connection that stays open
   */
  public ConnectionDetails getConnectionDetails()
  {
    return m_details;
  }
}
