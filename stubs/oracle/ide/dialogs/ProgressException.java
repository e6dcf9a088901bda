// Stand-in for the IDE host API (not rebuilt here): the work run under a progress dialog failed.
package oracle.ide.dialogs;

public class ProgressException extends Exception
{
  public ProgressException(Throwable cause)
  {
    super(cause.getMessage(), cause);
  }
}
