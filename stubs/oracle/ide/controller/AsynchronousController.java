// Stand-in for the IDE host API (not rebuilt here): a controller base that runs its @Handler methods for the named
// commands on a thread of their own; subclasses handle their other commands after it.
package oracle.ide.controller;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controls.WaitCursor;

public abstract class AsynchronousController implements Controller
{
  /** Marks a method boolean m(IdeAction, Context, TaskInfo) that handles the commands of these names. */
  @Retention(RetentionPolicy.RUNTIME)
  @Target(ElementType.METHOD)
  public @interface Handler
  {
    String[] names();
  }

  /** What a handler may use while it runs. */
  public static class TaskInfo
  {
    /** Shows the wait cursor over the main window until the caller hides it. */
    public WaitCursor showWaitCursor()
    {
      WaitCursor wait = new WaitCursor(Ide.getMainWindow());
      wait.show();
      return wait;
    }
  }

  /** Starts the handler of the action's command, if this controller has one. */
  public boolean handleEvent(final IdeAction action, final Context context)
  {
    String name = Ide.findCmdName(action.getCommandId());
    for (final Method m : getClass().getMethods())
    {
      Handler h = m.getAnnotation(Handler.class);
      if (h != null && name != null && Arrays.asList(h.names()).contains(name))
      {
        Thread t = new Thread(() -> {
          try
          {
            m.invoke(AsynchronousController.this, action, context, new TaskInfo());
          }
          catch (IllegalAccessException | InvocationTargetException e)
          {
            Logger.getLogger(AsynchronousController.class.getName()).log(Level.WARNING, name, e);
          }
        }, name);
        t.setDaemon(true);
        t.start();
        return true;
      }
    }
    return false;
  }
}
