// Stand-in for the IDE host API (not rebuilt here): a comparison that could not be made.
package oracle.javatools.compare;

public class CompareFailedException extends Exception
{
  public CompareFailedException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
