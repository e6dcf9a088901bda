package oracle.dbtools.raptor.newscriptrunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;

/**
 * Runs a script as a background task: startup() reads the script, then each command runs in turn
 * between beforeLoopProcessing() and afterLoopProcessing(), with afterRunStatementProcessing() after
 * each one. Subclasses hook in there.
 */
public class ScriptExecutorTask extends RaptorTask<Void> {
  private final ScriptExecutor executor = new ScriptExecutor((String) null, null);
  private ISQLCommand[] commands = new ISQLCommand[0];
  private String script = null;
  private OutputStream out;

  public ScriptExecutorTask( String name, IRaptorTaskRunMode mode, boolean cancellable, boolean pausable ) {
    super(name, cancellable, mode);
    setCancellable(cancellable);
    setPausable(pausable);
  }

  public void setOut( OutputStream out ) {
    this.out = out;
    executor.setOut(out);
  }

  public OutputStream getOut() {
    return out;
  }

  /**
   * Flushes the task's output; with close, closes it too, so that a reader of a piped output sees
   * its end.
   */
  public void flushOut( boolean close ) {
    if( out == null )
      return;
    try {
      out.flush();
      if( close )
        out.close();
    } catch( IOException e ) {
      Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
    }
  }

  public void setScriptRunnerContext( ScriptRunnerContext ctx ) {
    executor.setScriptRunnerContext(ctx);
  }

  public ScriptRunnerContext getScriptRunnerContext() {
    return executor.getScriptRunnerContext();
  }

  public void setConnection( Connection conn ) {
    executor.setConnection(conn);
  }

  public Connection getConnection() {
    return executor.getConnection();
  }

  /**
   * The script to run, read from the stream in the encoding.
   */
  public void setStmt( InputStream in, String encoding ) throws IOException {
    InputStreamReader r = new InputStreamReader(in, encoding == null ? "UTF-8" : encoding);
    try {
      script = ScriptParser.read(r);
    } finally {
      r.close();
    }
  }

  public void setStmt( String text ) {
    script = text;
  }

  public boolean wasErrorEncountered() {
    return executor.wasErrorEncountered();
  }

  public String getStatementErrorMessage() {
    return executor.getStatementErrorMessage();
  }

  @Override
  protected Void doWork() throws TaskException {
    try {
      startup();
      beforeLoopProcessing();
      for( ISQLCommand cmd : commands ) {
        checkCanProceed();
        if( executor.getScriptRunnerContext().getExited() )
          break;
        executor.runCommand(cmd);
        afterRunStatementProcessing();
      }
      afterLoopProcessing();
    } catch( ExecutionException e ) {
      throw new TaskException(e);
    }
    return null;
  }

  /**
   * Splits the script into its commands.
   */
  public void startup() throws ExecutionException {
    executor.prepare();
    if( script == null )
      return;
    ScriptParser parser = new ScriptParser(script);
    parser.parse();
    commands = parser.getSqlStatements();
  }

  public void beforeLoopProcessing() throws ExecutionException {
  }

  protected void afterRunStatementProcessing() throws ExecutionException {
  }

  /**
   * Writes out what the script wrote.
   */
  public void afterLoopProcessing() throws ExecutionException {
    try {
      if( executor.getScriptRunnerContext().getOutputStream() != null )
        executor.getScriptRunnerContext().getOutputStream().flush();
    } catch( IOException e ) {
      throw new ExecutionException(e);
    }
  }

  /**
   * Rolls back the work of the script on its connection.
   */
  protected void rollbackTask() {
    Connection conn = executor.getConnection();
    try {
      if( conn != null && !conn.getAutoCommit() )
        conn.rollback();
    } catch( SQLException e ) {
      Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getMessage(), e);
    }
  }
}
