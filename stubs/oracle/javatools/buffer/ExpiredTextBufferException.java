// Stand-in for the IDE host API (not rebuilt here): thrown when a buffer is used after it was released.
package oracle.javatools.buffer;

public class ExpiredTextBufferException extends RuntimeException
{
  public ExpiredTextBufferException()
  {
  }

  public ExpiredTextBufferException(String message)
  {
    super(message);
  }
}
