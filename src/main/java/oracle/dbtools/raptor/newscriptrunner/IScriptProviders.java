package oracle.dbtools.raptor.newscriptrunner;

/**
 * What a script asks of its user while it runs: values for substitution variables and ACCEPT,
 * passwords, connect details, and what PAUSE waits for.
 */
public interface IScriptProviders {
  /** a value for &name; null when none is given */
  interface SubstitutionFieldProvider {
    String getSubstitutionValue(ScriptRunnerContext ctx, String name);
  }

  /** the answer to an ACCEPT prompt; null when cancelled */
  interface PromptedFieldProvider {
    String getPromptedValue(ScriptRunnerContext ctx, String prompt, boolean hide);
  }

  /** a password; null when cancelled */
  interface PasswordFieldsProvider {
    String getPassword(ScriptRunnerContext ctx, String prompt);
  }

  /** user, password and connect string for CONNECT; null when cancelled */
  interface ConnectFieldsProvider {
    String[] getConnectFields(ScriptRunnerContext ctx, String user, String connectString);
  }

  /** waits for the user after PAUSE text */
  interface HandlePauseProvider {
    void handlePause(ScriptRunnerContext ctx, String text);
  }

  /** SET PAUSE ON|OFF */
  interface HandleSetPauseProvider {
    void handleSetPause(ScriptRunnerContext ctx, boolean on);
  }
}
