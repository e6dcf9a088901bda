/*
 * Gives static, key-based access to this package's localized strings, images, icons, integers and
 * formatted messages. A single private instance, built when the class loads, holds the resource
 * bundle through the MessagesBase superclass. Each static method passes its key to the matching
 * instance method there. The key constants are plain strings, each equal to its own name, for use
 * as arguments to these methods.
 */
package oracle.dbtools.raptor.runner;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class RunnerArb extends MessagesBase {

    /**
     * Each key's value is its own name, so the string must match the bundle entry exactly;
     * renaming only the Java field does not affect lookup, but changing the string does.
     */
    public static final String ERROR_EMPTY_PKG = "ERROR_EMPTY_PKG"; // tells
                                                                    // user that
                                                                    // the
                                                                    // package
                                                                    // doesn't
                                                                    // contain
                                                                    // anything
    public static final String VARIABLE_VALUE = "VARIABLE_VALUE";
    public static final String ERROR_LABEL = "ERROR_LABEL";
    public static final String ERROR_MSG_TITLE = "ERROR_MSG_TITLE";
    public static final String HEADER_VALUE = "HEADER_VALUE";
    public static final String ERROR_MISSING_SOURCE = "ERROR_MISSING_SOURCE";
    public static final String RUN_DIALOG_TITLE = "RUN_DIALOG_TITLE";
    public static final String LABEL_TO_FILE = "LABEL_TO_FILE";
    public static final String CHOICE_JDWP_PROTOCOL = "CHOICE_JDWP_PROTOCOL";
    public static final String TITLE_TO_FILE = "TITLE_TO_FILE";
    public static final String INVALID_FILE_NOT_FOUND = "INVALID_FILE_NOT_FOUND";
    public static final String OUTPUT_VARIABLES = "OUTPUT_VARIABLES";
    public static final String HEADER_PARAMETER = "HEADER_PARAMETER";
    public static final String LABEL_TARGET = "LABEL_TARGET";
    public static final String CHOICE_PROBE_PROTOCOL = "CHOICE_PROBE_PROTOCOL";
    public static final String HEADER_DEFAULT = "HEADER_DEFAULT";
    public static final String LABEL_BLOCK = "LABEL_BLOCK";
    public static final String LABEL_FROM_FILE = "LABEL_FROM_FILE";
    public static final String HEADER_DATA_TYPE = "HEADER_DATA_TYPE";
    public static final String ERROR_NO_LOCK = "ERROR_NO_LOCK";

    public static final String PROFILE_DIALOG_TITLE = "PROFILE_DIALOG_TITLE";
    public static final String ERROR_FORMAT = "ERROR_FORMAT"; // invalid format
                                                              // of packageId
    public static final String INVALID_PROGRAM_TITLE = "INVALID_PROGRAM_TITLE"; // invalid
                                                                                // programId
                                                                                // dialog
                                                                                // title
    public static final String GATHER_SQL_STATS = "GATHER_SQL_STATS";
    public static final String LABEL_PARAMS = "LABEL_PARAMS"; // label for
                                                              // program
                                                              // parameters
    public static final String ERROR_NO_CONNECTION = "ERROR_NO_CONNECTION"; // tells
                                                                            // user
                                                                            // that
                                                                            // there
                                                                            // is
                                                                            // no
                                                                            // connection
    public static final String ERROR_INVALID_CONN_TYPE = "ERROR_INVALID_CONN_TYPE";// invalid
                                                                                   // type
                                                                                   // of
                                                                                   // connection
    public static final String LABEL_DEBUG_PROTOCOL = "LABEL_DEBUG_PROTOCOL";
    public static final String DEBUG_DIALOG_TITLE = "DEBUG_DIALOG_TITLE";
    public static final String LABEL_PROFILE_COMMENT = "LABEL_PROFILE_COMMENT";
    public static final String INVALID_PROGRAM_MSG = "INVALID_PROGRAM_MSG";

    public static final String HEADER_MODE = "HEADER_MODE";
    public static final String LABEL_RESET = "LABEL_RESET";
    public static final String COLUMN_VARIABLE = "COLUMN_VARIABLE";
    public static final String ERROR_NO_FACTORY = "ERROR_NO_FACTORY";

    /**
     * Names the bundle after this class's fully qualified name. It must stay above INSTANCE:
     * static fields initialize in text order and this value is not a compile-time constant, so
     * moving INSTANCE higher would hand null to the constructor.
     */
    private static final String BUNDLE_NAME = RunnerArb.class.getName();

    /**
     * Private so that INSTANCE stays the only object of this class; callers go through the static
     * methods.
     */
    private RunnerArb() {
        // Passes this class's own class loader so the bundle is resolved by the loader that loaded
        // RunnerArb.
        super(BUNDLE_NAME, RunnerArb.class.getClassLoader());
    }

    /**
     * Built during class initialization, so the bundle is ready before the first static call and
     * no lazy null check is needed.
     */
    private static final RunnerArb INSTANCE = new RunnerArb();

    /**
     * Exposes the bundle held by the single instance, for callers that need direct ResourceBundle
     * access.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Shorter alias for getString with an identical result.
     */
    public static String get(String key) {
        return getString(key);
    }

    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * Looks up key and fills its placeholders with args through formatImpl in MessagesBase.
     */
    public static String format(String key, Object... args) {
        return INSTANCE.formatImpl(key, args);
    }

    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }

    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }

}
