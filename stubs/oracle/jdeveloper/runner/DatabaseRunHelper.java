// Stand-in for the IDE host API (not rebuilt here): what a run in the database adds around the started unit.
package oracle.jdeveloper.runner;

public interface DatabaseRunHelper
{
  /** Commands run before ([0]) and after ([1]) the unit on the given connection, or null. */
  String[][] getDatabaseCommands(Object connection);

  void handleDatabaseError(String[][] allCommands, int section, int command, int errorCode);

  /** Blocks until the database side is ready; false stops the run. */
  boolean waitForDatabase();
}
