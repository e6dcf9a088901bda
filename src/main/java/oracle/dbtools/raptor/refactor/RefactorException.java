package oracle.dbtools.raptor.refactor;

/**
 * A refactoring that cannot be done; the message says why.
 */
public class RefactorException extends Exception {
  public RefactorException( String message ) {
    super(message);
  }
}
