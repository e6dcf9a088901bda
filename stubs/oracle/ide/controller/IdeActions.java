// Stand-in for the IDE host API (not rebuilt here): the host's own actions (File > Save, Save As, Close; Edit > Undo).
package oracle.ide.controller;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ide.util.MetaClass;
import javax.swing.Action;
import javax.swing.KeyStroke;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.cmd.CloseNodeCommand;
import oracle.ide.cmd.SaveAsCommand;
import oracle.ide.cmd.SaveCommand;

public final class IdeActions
{
  public static final String SAVE = "File.SAVE";
  public static final String SAVE_AS = "File.SAVE_AS";
  public static final String CLOSE = "File.CLOSE";
  public static final String UNDO = "Edit.UNDO";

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

  /** Edit > Undo (ctrl Z): undoes the last command done on the node of the context (the active view's); off while none. */
  public static synchronized IdeAction getEditUndoAction()
  {
    int id = Ide.findOrCreateCmdID(UNDO);
    IdeAction action = IdeAction.find(id);
    if (action == null)
    {
      action = IdeAction.get(id, null, "Undo", null, null, null, null, false);
      action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK));
      action.addController(new Controller()
      {
        public boolean handleEvent(IdeAction undo, Context context)
        {
          try
          {
            CommandProcessor.getInstance().undo(context);
          }
          catch (Exception e)
          {
            Logger.getLogger(IdeActions.class.getName()).log(Level.WARNING, "undo failed", e);
          }
          return true;
        }

        public boolean update(IdeAction undo, Context context)
        {
          undo.setEnabled(CommandProcessor.getInstance().canUndo(context));
          return true;
        }
      });
    }
    return action;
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
