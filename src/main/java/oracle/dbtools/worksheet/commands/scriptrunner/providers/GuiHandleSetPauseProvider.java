package oracle.dbtools.worksheet.commands.scriptrunner.providers;

import oracle.dbtools.raptor.newscriptrunner.IScriptProviders;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * SET PAUSE ON|OFF: pausing is kept in the context property "pause".
 */
public class GuiHandleSetPauseProvider implements IScriptProviders.HandleSetPauseProvider {
  public void handleSetPause( ScriptRunnerContext ctx, boolean on ) {
    ctx.putProperty("pause", on);
  }
}
