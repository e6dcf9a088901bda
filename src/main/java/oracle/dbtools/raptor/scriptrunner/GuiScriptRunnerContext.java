package oracle.dbtools.raptor.scriptrunner;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiPromptedAcceptProvider;
import oracle.dbtools.worksheet.commands.scriptrunner.providers.GuiPromptedSubstitutionProvider;

/**
 * A script context that asks the user in dialogs for substitution variables and ACCEPT values.
 */
public class GuiScriptRunnerContext extends ScriptRunnerContext {
  public GuiScriptRunnerContext() {
    setSubstitutionFieldProvider(new GuiPromptedSubstitutionProvider());
    setPromptedFieldProvider(new GuiPromptedAcceptProvider());
  }
}
