package oracle.dbtools.raptor.newscriptrunner;

/**
 * Shows the compiler output of the PL/SQL units that a script creates; see PLSQL.registerListener.
 */
public interface ScriptCommandListener {
  void registerdisplay(ScriptRunnerContext ctx);

  void unregisterdisplay();

  void error(int line, int column, int length, String message);

  void warning(int line, int column, int length, String message);
}
