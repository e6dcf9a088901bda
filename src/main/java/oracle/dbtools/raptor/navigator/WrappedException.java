package oracle.dbtools.raptor.navigator;

import java.io.IOException;

/**
 * Carries a failure through the host's IOException-only node APIs (open, load children). The
 * callers unwrap it with getCause().
 */
public class WrappedException extends IOException
{
  private static final long serialVersionUID = 1L;

  public WrappedException(Throwable cause)
  {
    super(cause != null ? cause.getMessage() : null, cause);
  }
}
