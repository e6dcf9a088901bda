package oracle.dbtools.app.injection0;

/**
 * The text could not be analyzed for SQL injection (no parse tree of it).
 */
public class SqlInjectionAnalysisFailure extends Exception {
  public SqlInjectionAnalysisFailure( String message ) {
    super(message);
  }
}
