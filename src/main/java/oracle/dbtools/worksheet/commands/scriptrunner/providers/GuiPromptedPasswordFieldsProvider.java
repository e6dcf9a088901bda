/*
 * Reads a password for the script runner through a modal OK/Cancel dialog that shows the prompt
 * above a masked field.
 */
package oracle.dbtools.worksheet.commands.scriptrunner.providers;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import oracle.dbtools.raptor.newscriptrunner.IScriptProviders;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Asks for a password in a dialog.
 */
public class GuiPromptedPasswordFieldsProvider implements IScriptProviders.PasswordFieldsProvider {
  public String getPassword( ScriptRunnerContext ctx, String prompt ) {
    JPasswordField field = new JPasswordField(20);
    int ok = JOptionPane.showConfirmDialog(null, new Object[] { prompt, field }, "Password", JOptionPane.OK_CANCEL_OPTION);
    // Cancelling or closing the dialog returns null; OK returns the typed text, which is empty if
    // nothing was typed.
    return ok == JOptionPane.OK_OPTION ? new String(field.getPassword()) : null;
  }
}
