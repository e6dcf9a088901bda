/*
 * Handles a script's PAUSE with a modal information dialog, so the call returns, and the script
 * goes on, only once the user dismisses it.
 */
package oracle.dbtools.worksheet.commands.scriptrunner.providers;

import javax.swing.JOptionPane;

import oracle.dbtools.raptor.newscriptrunner.IScriptProviders;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * PAUSE: shows the text and waits until the user goes on.
 */
public class GuiHandlePauseProvider implements IScriptProviders.HandlePauseProvider {
  public void handlePause( ScriptRunnerContext ctx, String text ) {
    // A null or empty text gets a default prompt, so the dialog never shows blank.
    JOptionPane.showMessageDialog(null, text == null || text.isEmpty() ? "Press OK to continue" : text, "Pause",
        JOptionPane.INFORMATION_MESSAGE);
  }
}
