// Stand-in for the IDE host API (not rebuilt here): the host's own actions (File > Save, Save As, Close).
package oracle.ide.controller;

import javax.ide.util.MetaClass;

import oracle.ide.Ide;
import oracle.ide.cmd.CloseNodeCommand;
import oracle.ide.cmd.SaveAsCommand;
import oracle.ide.cmd.SaveCommand;

public final class IdeActions
{
  public static final String SAVE = "File.SAVE";
  public static final String SAVE_AS = "File.SAVE_AS";
  public static final String CLOSE = "File.CLOSE";

  private IdeActions()
  {
  }

  public static IdeAction getFileSaveAction()
  {
    return action(SAVE, "Save", SaveCommand.class);
  }

  public static IdeAction getFileSaveAsAction()
  {
    return action(SAVE_AS, "Save As...", SaveAsCommand.class);
  }

  public static IdeAction getFileCloseAction()
  {
    return action(CLOSE, "Close", CloseNodeCommand.class);
  }

  private static synchronized IdeAction action(String name, String label, Class<? extends Command> command)
  {
    int id = Ide.findOrCreateCmdID(name);
    IdeAction action = IdeAction.find(id);
    if (action == null)
    {
      action = IdeAction.get(id, null, label, null, null, null, null, true);
      action.setCommand(MetaClass.newMetaClass(command));
    }
    return action;
  }
}
