package oracle.dbtools.raptor.headless;

/**
 * Turns command-line arguments into a task that runs without a GUI. getUsageString supplies the
 * help text for the command.
 */
public interface HeadlessCommandProcessor {

  /**
   * Converts a set of given command arguments into a task that runs the command.
   * 
   * @param consoleUtil The headless console utilities instance.
   * @param args The command arguments.
   * 
   * @return The equivalent headless task to the specified command arguments.
   * 
   * @throws InvalidCommandArgumentException
   *           If one or more of the given arguments cannot be converted into a
   *           corresponding task.
   */
  public HeadlessTask<Void> parseCommandArguments(HeadlessCore consoleUtil,
			String... args) throws InvalidCommandArgumentException;
  public String getUsageString();
}
