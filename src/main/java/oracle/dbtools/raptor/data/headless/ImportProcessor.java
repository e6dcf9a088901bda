/*
 * Turns the argument list of a headless command into a runnable background task. The first word
 * must be IMPORT; it creates an ImportCommand held in _cmd. The remaining words are grouped into
 * hyphen-led options with their values, and each group is handed to processItem, which fills in
 * _cmd. Unless help was requested, the command is then validated, its log and config are prepared
 * and checked, and it is wrapped in ImportHeadlessTask, whose doWork runs doCommand. Because _cmd
 * is replaced on each parse and written by processItem, parsing must go through
 * parseCommandArguments.
 */
package oracle.dbtools.raptor.data.headless;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.StringTokenizer;

import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.headless.HeadlessCommandProcessor;
import oracle.dbtools.raptor.headless.HeadlessCore;
import oracle.dbtools.raptor.headless.HeadlessTask;
import oracle.dbtools.raptor.headless.InvalidCommandArgumentException;

public class ImportProcessor implements HeadlessCommandProcessor {

    /**
     * Wraps a command that has passed every parse-time check, and reports the command's type to
     * the base task.
     */
    private static class ImportHeadlessTask extends HeadlessTask<Void> {

        private ImportCommand cmd;

        ImportHeadlessTask(ImportCommand cmd) {
            super(cmd.getType());
            this.cmd = cmd;
        }

        /**
         * Returns null because the result type is Void; a TaskException thrown by doCommand
         * propagates to the task runner.
         */
        @Override
        protected Void doWork() throws TaskException {
            cmd.doCommand();
            return null;
        }
    }

    /**
     * Set by the latest parseCommandArguments call before parseDefinition runs, because
     * processItem writes options into it.
     */
    private ImportCommand _cmd;

    @Override
    public HeadlessTask<Void> parseCommandArguments(HeadlessCore miscCore, String... parms)
            throws InvalidCommandArgumentException {

        // With no arguments at all, only the usage text is printed and null is returned, so no
        // task is created.
        if (parms.length == 0) {
            miscCore.printMessage(ImportHeadlessResources.getString(ImportHeadlessResources.USAGE_STRING));
            return null;
        }

        // The command word is matched case-insensitively. Any other word prints an error followed
        // by the usage text, then throws.
        if ("IMPORT".equalsIgnoreCase(parms[0])) {
            _cmd = new ImportCommand(ImportCommand.Type.IMPORT, miscCore);
        } else {
            miscCore.printErrorMessage(ImportHeadlessResources.format(ImportHeadlessResources.INVALID_COMMAND, parms[0]),
                    ImportHeadlessResources.getString(ImportHeadlessResources.USAGE_STRING));
            throw new InvalidCommandArgumentException(
                    ImportHeadlessResources.format(ImportHeadlessResources.INVALID_COMMAND, parms[0]));
        }

        // parms[0], the command word, is skipped when the options are expanded.
        parseDefinition(parms);

        // Help Command only needs to return the help text.
        if (!_cmd.isHelp()) {
            _cmd.validateParse();

            _cmd.handleLog();

            // Now that we have logfile available, do extended parsing
            _cmd.getConfig();
            // this does final parameter validations
            _cmd.validate();

            return new ImportHeadlessTask(_cmd);
        } else {
            // Help returns before validation, so a help request succeeds even with no config
            // given. Any other options are parsed but ignored.
            miscCore.printMessage(ImportHeadlessResources.getString(_cmd.getHelpKey()));
            return null;
        }
    }

    @Override
    public String getUsageString() {
        return ImportHeadlessResources.getString(ImportHeadlessResources.USAGE_STRING);
    }

    /**
     * Groups words into options. For example, "-config a.xml -log b.log" calls
     * processItem("config", [a.xml]) and then processItem("log", [b.log]). A value that comes
     * before any option throws INVALID_OPTION. One list is reused and cleared after each call, so
     * its contents do not outlive that call.
     */
    private void parseDefinition(String[] parms) throws InvalidCommandArgumentException {
        List<String> tmp = expandDefinition(parms);

        String currItem = null;
        List<String> currItemArgs = null;
        for (String arg : tmp) {
            if (arg.startsWith("-")) {
                if (currItemArgs == null) {
                    currItemArgs = new ArrayList<String>();
                } else {
                    processItem(currItem, currItemArgs);
                    currItemArgs.clear();
                }
                // "-c" becomes "c", which processItem treats the same as "config".
                currItem = arg.substring(1); // strip off the hyphen
                continue;
            }
            // A null list means no option has been seen yet, so a bare value has nothing to belong
            // to.
            if (currItemArgs == null) {
                throw new InvalidCommandArgumentException(ImportHeadlessResources.format(ImportHeadlessResources.INVALID_OPTION, arg));
            }
            currItemArgs.add(arg);
        }
        // Flushes the last option after the loop. When no options were given, currItem stays null
        // and nothing is processed.
        if (currItem != null) {
            processItem(currItem, currItemArgs);
        }
    }

    /**
     * Copies every argument after the command word. If only the command word was given, the result
     * is an empty list.
     */
    private List<String> expandDefinition(String[] parms) throws InvalidCommandArgumentException {
        List<String> ret = new ArrayList<String>();

        for (int i = 1; i < parms.length;) {
            ret.add(parms[i++]);
        }
        return ret;
    }

    /**
     * Splits on spaces and double quotes and keeps those delimiters as tokens. For example, a "b
     * c" yields a, space, quote, b, space, c, quote.
     */
    @SuppressWarnings("unused")
    private Deque<String> tokenizeLine(String line) {
        Deque<String> tokens = new ArrayDeque<String>();

        StringTokenizer tknizer = new StringTokenizer(line, " \"", true);
        while (tknizer.hasMoreTokens()) {
            tokens.addLast(tknizer.nextToken());
        }
        return tokens;
    }

    /**
     * Matches the option name case-insensitively. Known options check how many values they got and
     * throw INVALID_OPTION_VALUE naming the option; any other name is offered to the command.
     */
    private void processItem(String currItem, List<String> args) throws InvalidCommandArgumentException {
        if ("IMPORT".equalsIgnoreCase(currItem)) {
            // "-import" must carry exactly one value, which is checked here but not stored in the
            // command.
            if (args.size() != 1) {
                throw new InvalidCommandArgumentException(ImportHeadlessResources.format(ImportHeadlessResources.INVALID_OPTION_VALUE, currItem));
            }
        } else if ("CONFIG".equalsIgnoreCase(currItem) || "C".equalsIgnoreCase(currItem)) {
            if (args.size() == 1) {
                _cmd.setConfigXML(args.get(0));
            } else {
                throw new InvalidCommandArgumentException(ImportHeadlessResources.format(ImportHeadlessResources.INVALID_OPTION_VALUE, currItem));
            }
        } else if ("LOG".equalsIgnoreCase(currItem) || "LOG".equalsIgnoreCase(currItem)) {
            // The log option takes exactly one value, the log file name.
            if (args.size() == 1) {
                _cmd.setLogFile(args.get(0));
            } else {
                throw new InvalidCommandArgumentException(ImportHeadlessResources.format(ImportHeadlessResources.INVALID_OPTION_VALUE, currItem));
            }
        } else if ("HELP".equalsIgnoreCase(currItem) || "H".equalsIgnoreCase(currItem)) {
            if (args.size() == 0) {
                // Help takes no value. It only sets a flag, so parsing continues with the options
                // that follow.
                _cmd.isHelp(true);
            } else {
                throw new InvalidCommandArgumentException(ImportHeadlessResources.format(ImportHeadlessResources.INVALID_OPTION_VALUE, currItem));
            }
        } else {
            // The command reports whether it recognizes the option; false becomes INVALID_OPTION
            // naming it.
            if (!_cmd.processToolItem(currItem, args)) {
                throw new InvalidCommandArgumentException(ImportHeadlessResources.format(ImportHeadlessResources.INVALID_OPTION, currItem));
            }
        }
    }
}
