// Stand-in for the IDE host API (not rebuilt here): leaves the program when every shutdown hook agrees.
package oracle.ide.cmd;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.ide.Ide;
import oracle.ide.controller.Command;

public class ExitCommand extends Command
{
  private static final List<ShutdownHook> s_hooks = new CopyOnWriteArrayList<ShutdownHook>();

  public ExitCommand()
  {
    super(-1, NO_CHANGE, "Exit");
  }

  public static void addShutdownHook(ShutdownHook hook)
  {
    if (hook != null && !s_hooks.contains(hook))
    {
      s_hooks.add(hook);
    }
  }

  public static void removeShutdownHook(ShutdownHook hook)
  {
    s_hooks.remove(hook);
  }

  /** CANCEL when a hook refuses; else every hook shuts down and the main window closes. */
  @Override
  public int doit()
  {
    for (ShutdownHook hook : s_hooks)
    {
      if (!hook.canShutdown())
      {
        return CANCEL;
      }
    }
    Ide.setQuitting();
    for (ShutdownHook hook : s_hooks)
    {
      try
      {
        hook.shutdown();
      }
      catch (RuntimeException e)
      {
        Logger.getLogger(ExitCommand.class.getName()).log(Level.WARNING, "shutdown hook failed", e);
      }
    }
    if (Ide.getMainWindow() != null)
    {
      Ide.getMainWindow().dispose();
    }
    return OK;
  }
}
