package oracle.dbtools.raptor.newscriptrunner;

import java.sql.Connection;

/**
 * Sees every command of a script: beginEvent before it runs, handleEvent to run it itself (true:
 * handled, the runner does not run it), endEvent after it ran. Registered with CommandRegistry.
 */
public abstract class CommandListener {
  public abstract void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);

  public abstract void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);

  public abstract boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd);
}
