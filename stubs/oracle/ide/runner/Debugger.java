// Stand-in for the IDE host API (not rebuilt here): the IDE's debugger: whether a debug session runs.
package oracle.ide.runner;

public class Debugger
{
  /** The IDE's debugger implementation, used when present. */
  private static final String IMPLEMENTATION = "oracle.jdevimpl.runner.debug.JDebuggerSingleton";

  private static Debugger s_debugger;

  protected Debugger()
  {
  }

  public static synchronized Debugger getDebugger()
  {
    if (s_debugger == null)
    {
      try
      {
        Class<?> c = Class.forName(IMPLEMENTATION);
        s_debugger = Debugger.class.isAssignableFrom(c) ? (Debugger) c.getDeclaredConstructor().newInstance() : new Debugger();
      }
      catch (ReflectiveOperationException e)
      {
        s_debugger = new Debugger();
      }
    }
    return s_debugger;
  }

  public boolean isDebugging()
  {
    return false;
  }
}
