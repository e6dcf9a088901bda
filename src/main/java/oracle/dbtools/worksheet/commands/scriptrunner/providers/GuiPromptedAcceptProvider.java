/*
 * Answers an ACCEPT prompt through a modal dialog: plain answers go into an input dialog, and
 * hidden ones into a masked field inside an OK/Cancel dialog.
 */
package oracle.dbtools.worksheet.commands.scriptrunner.providers;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import oracle.dbtools.raptor.newscriptrunner.IScriptProviders;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Asks the ACCEPT prompt in a dialog; hidden answers in a password field.
 */
public class GuiPromptedAcceptProvider implements IScriptProviders.PromptedFieldProvider {
  public String getPromptedValue( ScriptRunnerContext ctx, String prompt, boolean hide ) {
    if( !hide )
      return JOptionPane.showInputDialog(null, prompt, "Accept", JOptionPane.QUESTION_MESSAGE);
    JPasswordField field = new JPasswordField(20);
    int ok = JOptionPane.showConfirmDialog(null, new Object[] { prompt, field }, "Accept", JOptionPane.OK_CANCEL_OPTION);
    // Cancelling or closing the dialog gives null, as the input dialog does; the typed characters
    // become a String only on OK.
    return ok == JOptionPane.OK_OPTION ? new String(field.getPassword()) : null;
  }
}
