// Stand-in for the IDE host API (not rebuilt here): a command id with a name, enabled state and controllers;
// performing it asks each controller to update, then to handle it, with a Context.
package oracle.ide.controller;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ide.util.MetaClass;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JToggleButton;

import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controls.ToggleAction;
import oracle.ide.view.View;

public class IdeAction extends ToggleAction
{
  private static final Map<Integer, IdeAction> s_actions = new HashMap<Integer, IdeAction>();

  private final int _cmdId;
  private final IdeAction _global;
  private final View _view;
  private final ArrayList<Controller> _controllers = new ArrayList<Controller>();
  private MetaClass<?> _command;

  protected IdeAction(int cmdId, IdeAction global, View view)
  {
    _cmdId = cmdId;
    _global = global;
    _view = view;
  }

  /** The action of the command id, or null when none was made. */
  public static synchronized IdeAction find(int cmdId)
  {
    return s_actions.get(cmdId);
  }

  /** The action of the command id, made (named after the command) when missing. */
  public static IdeAction get(int cmdId)
  {
    return get(cmdId, null, Ide.findCmdName(cmdId), null, null, null, null, true);
  }

  public static synchronized IdeAction get(int cmdId, String commandClass, String name, String category,
                                           Integer mnemonic, Icon icon, Object data, boolean enabled)
  {
    IdeAction action = s_actions.get(cmdId);
    if (action == null)
    {
      action = new IdeAction(cmdId, null, null);
      action.putValue(NAME, name);
      action.putValue(SMALL_ICON, icon);
      action.putValue(MNEMONIC_KEY, mnemonic);
      action.putValue("Category", category);
      action.putValue("Data", data);
      if (commandClass != null)
      {
        action._command = new MetaClass<Object>(IdeAction.class.getClassLoader(), commandClass);
      }
      action.setEnabled(enabled);
      s_actions.put(cmdId, action);
    }
    return action;
  }

  public static IdeAction findOrCreate(int cmdId, String commandClass, String name, String category,
                                       Integer mnemonic, Icon icon, Object data, boolean enabled)
  {
    return get(cmdId, commandClass, name, category, mnemonic, icon, data, enabled);
  }

  /** A copy of the command's action bound to the view: its context and controller come first. */
  public static IdeAction newLocalAction(int cmdId, View view)
  {
    return get(cmdId).newLocalAction(view);
  }

  public IdeAction newLocalAction(View view)
  {
    IdeAction global = _global != null ? _global : this;
    IdeAction local = new IdeAction(_cmdId, global, view);
    for (Object key : global.getKeys())
    {
      local.putValue((String) key, global.getValue((String) key));
    }
    local.setEnabled(global.isEnabled());
    local._command = global._command;
    return local;
  }

  public int getCommandId()
  {
    return _cmdId;
  }

  public boolean isLocalAction()
  {
    return _global != null;
  }

  /** Where the action's menu items sort among the others of their section. */
  public void setMenuWeight(float weight)
  {
    putValue(MenuManager.WEIGHT, weight);
  }

  public void putValueDirectly(String key, Object value)
  {
    putValue(key, value);
  }

  public void setCommand(MetaClass<?> command)
  {
    _command = command;
  }

  public MetaClass<?> getCommand()
  {
    return _command;
  }

  /** The controller added last is asked first (an item's own controller before the shared ones added earlier). */
  public synchronized void addController(Controller controller)
  {
    if (controller != null && !_controllers.contains(controller))
    {
      _controllers.add(0, controller);
    }
  }

  public synchronized void removeController(Controller controller)
  {
    _controllers.remove(controller);
  }

  /** The action's own controllers (last added first), then the view's, then those of the action it copies. */
  synchronized ArrayList<Controller> getControllers()
  {
    ArrayList<Controller> all = new ArrayList<Controller>(_controllers);
    if (_view != null && _view.getController() != null && !all.contains(_view.getController()))
    {
      all.add(_view.getController());
    }
    if (_global != null)
    {
      for (Controller c : _global.getControllers())
      {
        if (!all.contains(c))
        {
          all.add(c);
        }
      }
    }
    return all;
  }

  /** The controller of the context's view first (the host routes a command to the view it acts on), then the others. */
  private ArrayList<Controller> getControllers(Context context)
  {
    ArrayList<Controller> all = getControllers();
    Controller viewController = context != null && context.getView() != null ? context.getView().getController() : null;
    if (viewController != null && !all.contains(viewController))
    {
      all.add(0, viewController);
    }
    return all;
  }

  /** Asks the controllers in turn to set the enabled state; true when one did. */
  public boolean updateAction(Context context)
  {
    for (Controller c : getControllers(context))
    {
      if (c.update(this, context))
      {
        return true;
      }
    }
    return false;
  }

  /** Hands the context to the controllers in turn, else runs the action's command; true when handled. */
  public boolean performAction(Context context)
  {
    for (Controller c : getControllers(context))
    {
      if (c.handleEvent(this, context))
      {
        return true;
      }
    }
    Command command = CommandProcessor.createCommand(_command, context);
    if (command == null)
    {
      return false;
    }
    try
    {
      CommandProcessor.getInstance().invoke(command);
    }
    catch (Exception e)
    {
      Logger.getLogger(IdeAction.class.getName()).log(Level.WARNING, "command " + getValue(NAME) + " failed", e);
    }
    return true;
  }

  /**
   * The context of the context menu the event came from (a copy, with this event), else of the bound view, else of the
   * active view (the event is added when it has none); the action is updated, then (if enabled) its check state
   * flips when it is checkable (it has a state; a toggle button has flipped it already) and it is performed.
   */
  @Override
  public void actionPerformed(ActionEvent e)
  {
    Boolean pressed = e.getSource() instanceof AbstractButton && ((AbstractButton) e.getSource()).getModel() instanceof JToggleButton.ToggleButtonModel
      ? ((AbstractButton) e.getSource()).isSelected() : null;
    Context context = ContextMenu.contextOf(e.getSource());
    if (context != null)
    {
      // a context menu item's action gets the menu's context with the item's event
      context = new Context(context);
      context.setEvent(e);
    }
    if (context == null)
    {
      context = _view != null ? _view.getContext(e) : Context.newIdeContext();
    }
    if (context == null)
    {
      context = Context.newIdeContext();
    }
    if (context.getEvent() == null)
    {
      context.setEvent(e);
    }
    updateAction(context);
    if (isEnabled())
    {
      if (getValue(STATE) != null)
      {
        setState(pressed != null ? pressed : !getState());
      }
      super.actionPerformed(e);
      performAction(context);
    }
  }
}
