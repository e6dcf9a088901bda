// Stand-in for the IDE host API (not rebuilt here): runs commands and keeps the undoable ones; Edit > Undo undoes the
// last one done on the node it works on; an edit not kept for Undo (typing) drops those of its node.
package oracle.ide.controller;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import javax.ide.util.MetaClass;

import oracle.ide.Context;
import oracle.ide.model.Node;

public class CommandProcessor
{
  private static final CommandProcessor s_instance = new CommandProcessor();

  private final Deque<Command> _undo = new ArrayDeque<Command>();
  private int _running;

  public static CommandProcessor getInstance()
  {
    return s_instance;
  }

  /** A new command of the class, working on the context; null when the class cannot be made. */
  public static Command createCommand(MetaClass<?> commandClass, Context context)
  {
    if (commandClass == null)
    {
      return null;
    }
    try
    {
      Command command = (Command) commandClass.newInstance();
      command.setContext(context);
      return command;
    }
    catch (ReflectiveOperationException | ClassCastException e)
    {
      return null;
    }
  }

  /** Runs the command; a normal command that succeeds can be undone afterwards. */
  public int invoke(Command command) throws Exception
  {
    int result;
    synchronized (this)
    {
      _running++;
    }
    try
    {
      result = command.doit();
    }
    finally
    {
      synchronized (this)
      {
        _running--;
      }
    }
    if (result == Command.OK && command.getType() == Command.NORMAL)
    {
      synchronized (this)
      {
        _undo.push(command);
      }
    }
    return result;
  }

  /** Undoes the last undoable command; CANCEL when there is none. */
  public int undo() throws Exception
  {
    Command command;
    synchronized (this)
    {
      command = _undo.poll();
    }
    return command != null ? command.undo() : Command.CANCEL;
  }

  /** Undoes the last undoable command done on the context's node; CANCEL when there is none. */
  public int undo(Context context) throws Exception
  {
    Command command = last(context, true);
    return command != null ? command.undo() : Command.CANCEL;
  }

  /** Drops the undoable commands done on the context's node. */
  public synchronized void forget(Context context)
  {
    while (last(context, true) != null)
    {
      // each turn takes the newest one off
    }
  }

  /** Whether a command done on the context's node can be undone. */
  public boolean canUndo(Context context)
  {
    return last(context, false) != null;
  }

  /** The newest undoable command whose context has the context's node, taken off the undoable ones when remove. */
  private synchronized Command last(Context context, boolean remove)
  {
    Node node = context != null ? context.getNode() : null;
    for (Iterator<Command> i = _undo.iterator(); node != null && i.hasNext(); )
    {
      Command command = i.next();
      if (command.getContext() != null && command.getContext().getNode() == node)
      {
        if (remove)
        {
          i.remove();
        }
        return command;
      }
    }
    return null;
  }

  public synchronized boolean isTransactionActive()
  {
    return _running > 0;
  }
}
