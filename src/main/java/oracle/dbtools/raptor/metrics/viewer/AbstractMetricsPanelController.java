package oracle.dbtools.raptor.metrics.viewer;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.controls.display.IDisplay;
import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;

/**
 * Toolbar event handler for metrics panel.
 */
public abstract class AbstractMetricsPanelController implements Controller {

  /**
   * Set only after bindings and toolbar accelerators are installed. It stays false after an
   * exception, so the next update tries again.
   */
  private boolean acceleratorsSetup;
  
  
  /**
   * Passes a toolbar action to the subclass only when the current editor shows a MetricsDisplay
   * and the command id resolves to a name. Otherwise the action is reported as unhandled.
   */
  @Override
  public boolean handleEvent(IdeAction action, Context ctx) {    

    MetricsDisplay display = findDisplay();
    if (display != null) {
      String actionName = Ide.findCmdName(action.getCommandId());
      if (actionName != null) {
        boolean handled = handleEvent(display, actionName);
        if (handled) {
          DisplayModel model = display.getDisplayModel();
          if (model != null) {
            Logger.fine(getClass(), getClass().getSimpleName() + " handled toolbar action for " + model.getObjectType());
          }
        }
        return handled;
        
      }
    }

    return false;
  }

  /**
   * Action state refresh is also where accelerators get installed. The display can only be reached
   * through the current editor, so they are set up the first time a metrics editor is current.
   */
  @Override
  public boolean update(IdeAction action, Context ctx) {
    MetricsDisplay display = findDisplay();
    if (display != null) {

      setupAccelerators(display);

      String actionName = Ide.findCmdName(action.getCommandId());
      if (actionName != null) {
        return update(actionName);
      }
    }

    return false;
  }

  /**
   * Handle the {@code actionName} action.
   *
   * @param display the {@code MetricsDisplay} associated with this action
   * @param actionName action name
   * @return {@code true} if handled, else {@code false}
   */
  protected abstract boolean handleEvent(MetricsDisplay display, String actionName);
  
  /**
   * Update the {@code actionName} action.
   *
   * @param actionName action name
   * @return {@code true} if update performed, else {@code false}
   */
  protected abstract boolean update(String actionName);
  
  /**
   * Get the local accelerators file, loaded from classpath, used to setup key bindings for metric panes.
   * 
   * @return local accelerators file
   */
  protected abstract String getLocalAcceleratorsFile();

  /**
   * Find the {@code MetricsDisplay} of the current editor.
   *
   * @return the {@code MetricsDisplay} if the current editor shows one, else {@code null}
   */
  private MetricsDisplay findDisplay() {
    MetricsDisplay display = null;
    Editor editor = EditorManager.getEditorManager().getCurrentEditor();
    if (editor instanceof XMLBasedEditor) {
      XMLBasedEditor xmlEditor = (XMLBasedEditor)editor;
      IDisplay iDisplay = xmlEditor.getMainUI();
      if (iDisplay instanceof MetricsDisplay) {
        display = (MetricsDisplay)iDisplay;
      }
    }
    return display;
  }
  
  /**
   * Installs IDE key bindings from the subclass's accelerators file on the display UI and shows
   * accelerators on its toolbar. It succeeds at most once per controller. Exceptions are logged
   * and retried on a later update.
   */
  private void setupAccelerators(MetricsDisplay display) {
    
    if(!acceleratorsSetup){
      try {
        JComponent ui = display.getUI();
        Toolbar toolbar = display.getToolbar();
        String actionsFileName = getLocalAcceleratorsFile();
        
        // Carry the UI's existing binding for Ctrl+Shift+P over into the IDE key bindings.
        InputMap oldInputMap = ui.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Ctrl+Shift+P is matched on key press, not release. Its current action goes into the map
        // handed to addIdeKeyBindings. That value is null when the UI has no binding for it.
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, false);
        Object value = oldInputMap.get(keyStroke);

        // Create a new input map to add to the UI input map.
        InputMap newInputMap = new InputMap();
        newInputMap.put(keyStroke, value);

        // Add the key bindings.
        UIUtils.addIdeKeyBindings(ui, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, actionsFileName, newInputMap);

        // Setup the toolbar buttons to show accelerators.
        UIUtils.setupAccelerators(toolbar, actionsFileName);
        
        acceleratorsSetup = true;
        
      } catch (Exception e) {
        Logger.warn(getClass(), e);
      }
    }
  }
}
