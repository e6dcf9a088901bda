/*
 * Handles the IDE command whose id is 78 for editor-pane views. update enables the action only
 * when the focused component can accept a paste, and handleEvent adjusts the clipboard stack,
 * refocuses the focused BasicEditorPane and pastes into it. Any other command id returns false and
 * is left to other controllers.
 */
package oracle.dbtools.raptor;

import java.awt.Component;

import javax.swing.text.JTextComponent;

import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.view.View;
import oracle.javatools.clipboard.ClipboardStack;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;

public class BasicEditorPaneController implements Controller {
  @Override
  public boolean handleEvent(IdeAction ideAction, Context context) {
    if(ideAction.getCommandId() == 78) {
      BasicEditorPane bep = ((BasicEditorPaneContainer)context.getView()).getFocusedEditorPane();
      boolean pasteSuccessful = ClipboardStack.adjustCurrentClipboard();
      // Focus is requested even when the clipboard adjustment fails, but the paste only runs when
      // adjustCurrentClipboard returned true.
      bep.requestFocusInWindow();
      if(pasteSuccessful) {
        bep.paste();
      }
      // Returns true whether or not anything was pasted, which marks the command as handled.
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean update(IdeAction ideAction, Context context) {
    if(ideAction.getCommandId() == 78) {
      View focusedView = context.getView();
      if(!(focusedView instanceof BasicEditorPaneContainer)) {
        // For views that are not editor-pane containers, returning false leaves the action's
        // enabled state to others.
        return false;
      } else {
        Component currentEditor = ((BasicEditorPaneContainer)focusedView).getFocusedEditorPane();
        boolean canPaste = canPerformPaste(currentEditor);
        ideAction.setEnabled(canPaste);
        return true;
      }
    } else {
      return false;
    }
  }
  /** Determine whether we can perform a paste on the given component.
   */
  private static boolean canPerformPaste(Component c) {
    if(c instanceof JTextComponent) {
      // A BasicEditorPane decides for itself, while any other text component must be both enabled
      // and editable.
      return c instanceof BasicEditorPane?((BasicEditorPane)c).canPaste():((JTextComponent)c).isEnabled() && ((JTextComponent)c).isEditable();
    } else {
      return false;
    }
  }
}
