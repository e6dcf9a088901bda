/*
 * Abstract shape of a command-line command: subclasses consume arguments item by item in
 * processToolItem, read configuration, and do the work in doCommand. validateParse, validate and
 * handleLog default to doing nothing, and the nested Type enum has no constants.
 */
package oracle.dbtools.raptor.headless;

import java.util.List;

import oracle.dbtools.raptor.backgroundTask.TaskException;

public abstract class IHeadlessCommand {
  public enum Type {
  }

  public abstract String getType();

  public abstract void getConfig() throws InvalidCommandArgumentException;

  // do the work
  public abstract void doCommand() throws TaskException;

  public abstract String getHelpKey();

  public abstract boolean processToolItem(String previousItem, List<String> items) throws InvalidCommandArgumentException;

  // default does nothing
  public void validateParse() throws InvalidCommandArgumentException {

  }

  // default does nothing
  public void validate() throws InvalidCommandArgumentException {

  }

  // default does nothing
  public void handleLog() throws InvalidCommandArgumentException {

  }

}
