// Stand-in for the IDE host API (not rebuilt here): a connection store could not do what was asked.
package oracle.jdeveloper.db;

public class ConnectionException extends Exception
{
  public ConnectionException(String message)
  {
    super(message);
  }

  public ConnectionException(Throwable cause)
  {
    super(cause == null ? null : cause.getLocalizedMessage(), cause);
  }

  public ConnectionException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
