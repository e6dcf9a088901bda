package oracle.dbtools.raptor.utils;

/**
 * Thrown when the user cancels opening a connection (for example, a password prompt).
 */
public class ConnectionCanceledException extends java.sql.SQLException implements CancelExceptionType
{
  private static final long serialVersionUID = 1L;

  public ConnectionCanceledException()
  {
    super(UtilsResources.getString("CONNECTION_CANCELED"));
  }

  @Override
  public boolean isCanceled()
  {
    return true;
  }
}
