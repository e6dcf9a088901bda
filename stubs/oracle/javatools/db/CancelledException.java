// Stand-in for the IDE host API (not rebuilt here): a database API call cancelled by the user.
package oracle.javatools.db;

public class CancelledException extends DBException
{
  public CancelledException(Throwable cause)
  {
    super(cause);
  }
}
