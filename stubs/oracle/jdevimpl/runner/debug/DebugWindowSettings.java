// Stand-in for the IDE host (not rebuilt here): debugger settings: whether to ask for the debugger host (the ide.debugger.promptHost setting).
package oracle.jdevimpl.runner.debug;

public final class DebugWindowSettings
{
  private static final DebugWindowSettings INSTANCE = new DebugWindowSettings();

  private DebugWindowSettings()
  {
  }

  public static DebugWindowSettings getInstance()
  {
    return INSTANCE;
  }

  public boolean isPromptForDebuggerHostForDatabaseDebugging()
  {
    return Boolean.getBoolean("ide.debugger.promptHost");
  }
}
