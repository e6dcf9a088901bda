/*
 * Prompts for a substitution variable's value in a modal input dialog that names the variable, and
 * returns the typed text.
 */
package oracle.dbtools.worksheet.commands.scriptrunner.providers;

import javax.swing.JOptionPane;

import oracle.dbtools.raptor.newscriptrunner.IScriptProviders;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * Asks for the value of a substitution variable in a dialog.
 */
public class GuiPromptedSubstitutionProvider implements IScriptProviders.SubstitutionFieldProvider {
  public String getSubstitutionValue( ScriptRunnerContext ctx, String name ) {
    // Cancelling gives null, while OK with nothing typed gives an empty string.
    return JOptionPane.showInputDialog(null, "Enter value for " + name + ":", "Enter Substitution Variable", JOptionPane.QUESTION_MESSAGE);
  }
}
