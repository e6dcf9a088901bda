// Stand-in for the IDE host API (not rebuilt here): thrown by an editor to give up opening.
package oracle.ide.editor;

public class OpenAbortedException extends RuntimeException
{
  public OpenAbortedException()
  {
  }

  public OpenAbortedException(String message)
  {
    super(message);
  }
}
