/*
 * Unchecked exception for engine errors; its constructors pass the message, the cause or both to
 * RuntimeException, so callers need not declare it.
 */
package oracle.dbtools.raptor.metrics.engine;

/**
 * The general exception type for the DX engine.
 */
public class DXException extends RuntimeException {

  private static final long serialVersionUID = 1l;
 
  public DXException() {
  }
  
  public DXException(String message, Throwable cause) {
    super(message, cause);
  }

  public DXException(String message) {
    super(message);
  }

  public DXException(Throwable cause) {
    super(cause);
  }
}
