package oracle.dbtools.raptor.databasecopy.wizard;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Static access to the database copy wizard's message bundle through one shared MessagesBase
 * instance. Each key constant holds the same text as its own name, and that text must match a key
 * in the bundle. Callers such as CopyOptionsPanel also pass the literal text, so changing a
 * constant's value here does not change those lookups.
 */
public class CopyWizArb extends MessagesBase {
    /**
     * @see #getString
     */
    public static final String COPY_DDL_OPTION_PREF      = "COPY_DDL_OPTION_PREF";

    /**
     * @see #getString
     */
    public static final String APPEND_DATA_COPY          = "APPEND_DATA_COPY";

    /**
     * @see #getString
     */
    public static final String MAIN_TITLE                = "MAIN_TITLE";
    
    public static final String INSUFFICIENT_PRIVILEGES_SRC ="INSUFFICIENT_PRIVILEGES_SRC";

    public static final String INSUFFICIENT_PRIVILEGES_DEST ="INSUFFICIENT_PRIVILEGES_DEST";

    /**
     * @see #getString
     */
    public static final String TRUNCATE_DATA_COPY_SHORT  = "TRUNCATE_DATA_COPY_SHORT";

    public static final String COPY_OPTIONS  = "COPY_OPTIONS";

    /**
     * @see #getString
     */
    public static final String D_CON_LABEL               = "D_CON_LABEL";

    /**
     * @see #getString
     */
    public static final String DO_REPLACE_DEST_SHORT     = "DO_REPLACE_DEST_SHORT";

    /**
     * @see #getString
     */
    public static final String OBJECTS_COPY              = "OBJECTS_COPY";

    /**
     * @see #getString
     */
    public static final String DATABASECOPY_SUMMARY      = "DATABASECOPY_SUMMARY";

    public static final String NO_DEST_CONNECTION      = "NO_DEST_CONNECTION";

    /**
     * @see #getString
     */
    public static final String DO_REPLACE_DEST           = "DO_REPLACE_DEST";

    /**
     * @see #getString
     */
    public static final String TRUNCATE_DATA_COPY_DESC   = "TRUNCATE_DATA_COPY_DESC";

    /**
     * @see #getString
     */
    public static final String NO_SCHEMA_SELECTED        = "NO_SCHEMA_SELECTED";

    /**
     * @see #getString
     */
    public static final String IGNORE_STORAGE_TIP        = "IGNORE_STORAGE_TIP";

    /**
     * @see #getString
     */
    public static final String ERROR_CONNECTION          = "ERROR_CONNECTION";

    /**
     * @see #getString
     */
    public static final String DO_NOT_REPLACE_DEST_DESC  = "DO_NOT_REPLACE_DEST_DESC";

    /**
     * @see #getString
     */
    public static final String COPY_DDL_OPTION           = "COPY_DDL_OPTION";

    /**
     * @see #getString
     */
    public static final String S_CON_LABEL               = "S_CON_LABEL";

    /**
     * @see #getString
     */
    public static final String MAINTAIN_SCHEMAS  = "MAINTAIN_SCHEMAS";

    /**
     * @see #getString
     */
    public static final String GOTO_SUMMARY              = "GOTO_SUMMARY";

    /**
     * @see #getString
     */
    public static final String SAME_CONNECTION           = "SAME_CONNECTION";

    /**
     * @see #getString
     */
    public static final String STEP_SCHEMA_SELECTOR      = "STEP_SCHEMA_SELECTOR";

    /**
     * @see #getString
     */
    public static final String COPY_DATA_OPTION          = "COPY_DATA_OPTION";

    /**
     * @see #getString
     */
    public static final String DO_NOT_REPLACE_DEST       = "DO_NOT_REPLACE_DEST";

    /**
     * @see #getString
     */
    public static final String IGNORE_STORAGE            = "IGNORE_STORAGE";

    public static final String DB_CONN_DESC            = "DB_CONN_DESC";


    /**
     * @see #getString
     */
    public static final String SOURCE_TABLESPACE_LABEL    = "SOURCE_TABLESPACE_LABEL";

    /**
     * @see #getString
     */
    public static final String TABLESPACE_INFO      = "TABLESPACE_INFO";


    /**
     * @see #getString
     */
    public static final String WIZ_IMAGE                 = "WIZ_IMAGE";

    /**
     * @see #getString
     */
    public static final String COPY_CANCEL               = "COPY_CANCEL";

    /**
     * @see #getString
     */
    public static final String CONSOLIDATE_SCHEMA  = "CONSOLIDATE_SCHEMA";

    /**
     * @see #getString
     */
    public static final String DO_NOT_REPLACE_DEST_SHORT = "DO_NOT_REPLACE_DEST_SHORT";

    /**
     * @see #getString
     */
    public static final String COMPATIBILITY_WARNING     = "COMPATIBILITY_WARNING";

    /**
     * @see #getString
     */
    public static final String STEP_SPECIFY_OBJECTS      = "STEP_SPECIFY_OBJECTS";

    /**
     * @see #getString
     */
    public static final String SELECTED_SCHEMA_DESC       = "SELECTED_SCHEMA_DESC";
    /**
     * @see #getString
     */
    public static final String MOVE_DATA_MESSAGE         = "MOVE_DATA_MESSAGE";

    /**
     * @see #getString
     */
    public static final String SUMMARY_ACTIONS           = "SUMMARY_ACTIONS";

    /**
     * @see #getString
     */
    public static final String SCHAMES_INFO  = "SCHAMES_INFO";

    /**
     * @see #getString
     */
    public static final String COPY_TOOL = "COPY_TOOL";


    /**
     * @see #getString
     */
    public static final String EXISTING_LABEL            = "EXISTING_LABEL";

    /**
     * @see #getString
     */
    public static final String NO_SOURCE_CONNECTION           = "NO_SOURCE_CONNECTION";

    /**
     * @see #getString
     */
    public static final String INCLUDE_STORAGE           = "INCLUDE_STORAGE";

    /**
     * @see #getString
     */
    public static final String DO_REPLACE_DESC           = "DO_REPLACE_DESC";

    /**
     * @see #getString
     */
    public static final String SOURCE_SCHEMA_DESC        = "SOURCE_SCHEMA_DESC";

    /**
     * @see #getString
     */
    public static final String NO_SOURCE_TABLESPACE        = "NO_SOURCE_TABLESPACE";

    /**
     * @see #getString
     */
    public static final String SUMMARY_NODE_DATABASE_CONN        = "SUMMARY_NODE_DATABASE_CONN";

    /**
     * @see #getString
     */
    public static final String SUMMARY_NODE_DESTINATION_CONN        = "SUMMARY_NODE_DESTINATION_CONN";

    /**
     * @see #getString
     */
    public static final String NO_DEST_TABLESPACE        = "NO_DEST_TABLESPACE";

    /**
     * @see #getString
     */
    public static final String TABLESPACE_DESC             = "TABLESPACE_DESC";

    /**
     * @see #getString
     */
    public static final String STEP_OBJECTTYPES          = "STEP_OBJECTTYPES";

    /**
     * @see #getString
     */
    public static final String STEP_TABLESPACE_SELECTOR          = "STEP_TABLESPACE_SELECTOR";

    /**
     * @see #getString
     */
    public static final String COMPATIBILITY_TITLE       = "COMPATIBILITY_TITLE";

    /**
     * @see #getString
     */
    public static final String STEP_SPECIFY_DATA         = "STEP_SPECIFY_DATA";

    /**
     * @see #getString
     */
    public static final String STEP_SOURCE_DESTINATION   = "STEP_SOURCE_DESTINATION";

    /**
     * @see #getString
     */
    public static final String DATABASECOPY_OPTIONS          = "DATABASECOPY_OPTIONS";

    /**
     * @see #getString
     */
    public static final String DO_NOT_DATA_COPY       = "DO_NOT_DATA_COPY";

    /**
     * @see #getString
     */
    public static final String SUMMARY_NODE_SOURCE_CONN           = "SUMMARY_NODE_SOURCE_CONN";

    /**
     * @see #getString
     */
    public static final String STEP_SUMMARY                       = "STEP_SUMMARY";

    /**
     * @see #getString
     */
    public static final String SAME_DATABASE_SRC_DEST               = "SAME_DATABASE_SRC_DEST";

    /**
     * @see #getString
     */
    public static final String TRUNCATE_DATA_COPY             = "TRUNCATE_DATA_COPY";

    /**
     * @see #getString
     */
    public static final String TABLESPACE_COPY             = "TABLESPACE_COPY";

    /**
     * @see #getString
     */
    public static final String NOTHING_TO_DO               = "NOTHING_TO_DO";

    /**
     * @see #getString
     */
    public static final String NO_SCHEMAS_AVAILABLE             = "NO_SCHEMAS_AVAILABLE";

    /**
     * @see #getString
     */
    public static final String SCHEMAS_COPY       = "SCHEMAS_COPY";

    /**
     * @see #getString
     */
    public static final String NO_SCHEMAS_TITLE                  = "NO_SCHEMAS_TITLE";

    /**
     * @see #getString
     */
    public static final String SELECT_SCHEMA_DESC                = "SELECT_SCHEMA_DESC";

    /**
     * @see #getString
     */
    public static final String DESTINATION_TABLESPACE_LABEL      = "DESTINATION_TABLESPACE_LABEL";

    /**
     * The bundle's base name is this class's fully qualified name, so its properties sit in the
     * same package path.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.databasecopy.wizard.CopyWizArb";

    /**
     * Created during class initialization, before any static getter can run. BUNDLE_NAME is a
     * compile-time constant, so the constructor sees it regardless of declaration order.
     */
    private static final CopyWizArb INSTANCE = new CopyWizArb();

    /**
     * Private, so INSTANCE is the only instance. The bundle is resolved through the class loader
     * that loaded this class.
     */
    private CopyWizArb() {
        super(BUNDLE_NAME, CopyWizArb.class.getClassLoader());
    }

    /**
     * @return the database copy resource bundle.
     */
    public static ResourceBundle getBundle() {
        // Returns the bundle held by the shared instance, for callers that need the ResourceBundle
        // itself.
        return INSTANCE.getResourceBundle();
    }

    /**
     * Gets the string from the database copy bundle for the specified key.
     *
     * @param key key of the string
     *
     * @return string from the bundle.
     */
    public static String getString(final String key) {
        // Every static lookup below goes through INSTANCE, so all of them read the same bundle.
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Gets the string from the database copy bundle for the specified key.
     *
     * @param key key of the string
     *
     * @return string from the bundle.
     * @see #getString
     */
    public static String get(final String key) {
        // Short alias for getString, with identical behaviour.
        return getString(key);
    }

    /**
     * Gets the image from the database copy bundle for the specified key.
     *
     * @param key key of the string
     *
     * @return image from the bundle.
     */
    public static Image getImage(final String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * Retrieves from the database copy bundle and formats the string that matches
     * the given key and formats it. This is a useful shorthand for getting a string
     * and formatting it at the same time.
     *
     * @param key key of the string
     * @param args the parameters that will be substituted into the string
     *
     * @return the string from the bundle.
     */
    public static String format(final String key, final Object... args) {
        // The args are passed through as given, in order, for substitution into the string found
        // under key.
        return INSTANCE.formatImpl(key, args);
    }

    /**
     * Get the named icon.
     *
     * @param name the icon
     *
     * @return the associated icon
     */
    public static Icon getIcon(final String name) {
        // The parameter is the icon's key in the same bundle.
        return INSTANCE.getIconImpl(name);
    }

    /**
     * Get the named integer for the specified key.
     *
     * @param key key of the integer
     *
     * @return integer matching the key
     */
    public static Integer getInteger(final String key) {
        // Looks up an Integer under key in the same bundle.
        return INSTANCE.getIntegerImpl(key);
    }
}
