/*
 * Holds the message keys for the configuration package and exposes static lookups on them. Every
 * public String constant holds its own name as its value, so each one is a key into the bundle
 * named by BUNDLE_NAME. One private instance is built while the class initializes, and that
 * instance is handed the bundle name and this class's loader. Each static method forwards its key
 * to the matching Impl method that the instance inherits from MessagesBase, so all lookup,
 * formatting and missing-key behaviour comes from MessagesBase. Callers pass these constants
 * rather than literals, so a key that is spelled wrong fails at compile time instead of at lookup.
 */
package oracle.dbtools.raptor.config;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Extends MessagesBase so the lookup methods that the static wrappers call (getStringImpl,
 * formatImpl, getImageImpl, getIconImpl, getIntegerImpl and getResourceBundle) come from the
 * superclass. This class adds only the key names and the singleton wiring.
 */
public class PreferencesArb extends MessagesBase {

    /**
     * Each constant's value is the exact text of its name, for example IMPORT_BAD_DIR holds
     * "IMPORT_BAD_DIR". Lookups compare the string, not the Java identifier. Renaming a constant
     * is therefore harmless, but changing its quoted value requires the same change to the key in
     * the bundle. The constants are in no particular order, and their order has no effect on
     * lookup.
     */
    public static final String IMPORT_BAD_DIR = "IMPORT_BAD_DIR";
	public static final String IMPORT_ORA_STAGING_SUFFIX_LABEL = "IMPORT_ORA_STAGING_SUFFIX_LABEL";
	public static final String DDL_SEGMENTS = "DDL_SEGMENTS";
	public static final String TITLE_PATH_WARNING = "TITLE_PATH_WARNING";
	public static final String MESSAGE_CANNOT_INVOKE_OCI = "MESSAGE_CANNOT_INVOKE_OCI";
	public static final String LICENSING_NO_BUTTON = "LICENSING_NO_BUTTON";
	/**
	 * DND_JOIN is one of several keys that have a sibling ending in _TIP, such as DND_JOIN_TIP at
	 * 181. The pairs are separate strings and are not linked in code, so adding, renaming or
	 * removing one of a pair does not affect the other.
	 */
	public static final String DND_JOIN = "DND_JOIN";
	public static final String MESSAGE_INVALID_HOME = "MESSAGE_INVALID_HOME";
	public static final String EXPLAIN = "EXPLAIN";
	public static final String EXPORT_DIR = "EXPORT_DIR";
	public static final String OTHER_XML = "OTHER_XML";
	public static final String DDL_SCHEMA = "DDL_SCHEMA";
	public static final String IMPORT_GEN_DIR = "IMPORT_GEN_DIR";
	public static final String IMPORT_GEN_LINE_TERMINATOR = "IMPORT_GEN_LINE_TERMINATOR";
	public static final String TITLE_ADD_CLIENT = "TITLE_ADD_CLIENT";
	public static final String SKIP_METADATA_DETAIL = "SKIP_METADATA_DETAIL";
	public static final String SQLHISTORY_LIMIT = "SQLHISTORY_LIMIT";
	public static final String IMPORT_USE_BAD = "IMPORT_USE_BAD";
	public static final String REINIT_ON_EXIT = "REINIT_ON_EXIT";
	public static final String OPTIONS = "OPTIONS";
	public static final String DND_SELECT_TIP = "DND_SELECT_TIP";
	/**
	 * The LICENSING_ keys come in long and _SHORT forms, such as LICENSING_DIAGNOSTICS_PACK here
	 * and LICENSING_DIAGNOSTICS_PACK_SHORT at 134. Each form is looked up on its own, so both
	 * entries must exist in the bundle if both are used.
	 */
	public static final String LICENSING_DIAGNOSTICS_PACK = "LICENSING_DIAGNOSTICS_PACK";
	public static final String SQLPLUS_BROWSE_TEXT = "SQLPLUS_BROWSE_TEXT";
	public static final String SCRIPT_DIR = "SCRIPT_DIR";
	public static final String EXPORT_OPTIONS = "EXPORT_OPTIONS";
	public static final String MESSAGE_CLIENT_LOC_NOT_DIRECTORY = "MESSAGE_CLIENT_LOC_NOT_DIRECTORY";
	/**
	 * The NAVIGATOR_FILTER_TAB_LABEL_ family adds one key per suffix. Supporting another suffix
	 * means adding a constant here and a matching entry in the bundle.
	 */
	public static final String NAVIGATOR_FILTER_TAB_LABEL_ORACLE = "NAVIGATOR_FILTER_TAB_LABEL_ORACLE";
	public static final String DEPLOY_FILE_OPTIONS = "DEPLOY_FILE_OPTIONS";
	public static final String MYSTATLEGACY = "MYSTATLEGACY";
	public static final String NLS_DATE_FORM = "NLS_DATE_FORM";
	public static final String BUTTON_TEST = "BUTTON_TEST";
	public static final String DND_INDIV_TIP = "DND_INDIV_TIP";
	public static final String NLS_CAL = "NLS_CAL";
	public static final String DND_UPDATE_TIP = "DND_UPDATE_TIP";
	public static final String DIFF_OPTIONS = "DIFF_OPTIONS";
	public static final String AUTOFORMAT_TEXT = "AUTOFORMAT_TEXT";
	public static final String AUTO_PROJECTION = "AUTO_PROJECTION";
	public static final String DND_OBJNAME = "DND_OBJNAME";
	public static final String NULLCOLOR = "NULLCOLOR";
	public static final String SINGLE_CLICK_TREE = "SINGLE_CLICK_TREE";
	public static final String DDL_LABEL = "DDL_LABEL";
	public static final String PROMPTWHENCLOSE = "PROMPTWHENCLOSE";
	public static final String AUTO_CARDINALITY = "AUTO_CARDINALITY";
	public static final String SQLPLUS_EXECUTABLE = "SQLPLUS_EXECUTABLE";
	/**
	 * The NLS_ keys (NLS_LANG, NLS_DATE_FORM, NLS_CAL, NLS_SORT, NLS_CHAR, NLS_TERR,
	 * NLS_DATE_LANG, and NLS_INFO at 198) are spread through the list rather than grouped.
	 * Searching by prefix is the reliable way to find them all.
	 */
	public static final String NLS_LANG = "NLS_LANG";
	public static final String FETCHALL = "FETCHALL";
	public static final String DND_NAMEONLY = "DND_NAMEONLY";
	public static final String MYSTAT = "MYSTAT";
	public static final String LAST_STARTS = "LAST_STARTS";
	public static final String OBJECT_NAME = "OBJECT_NAME";
	public static final String LICENSING_ADVANCED_SECURITY_SHORT = "LICENSING_ADVANCED_SECURITY_SHORT";
	public static final String DND_TITLE = "DND_TITLE";
	public static final String TITLE_CONFIGURE = "TITLE_CONFIGURE";
	public static final String LICENSING_DEFAULT_LABEL = "LICENSING_DEFAULT_LABEL";
	public static final String DND_UPDATE = "DND_UPDATE";
	public static final String ADVANCED_INFO = "ADVANCED_INFO";
	public static final String DND_PROMPT = "DND_PROMPT";
	public static final String AUTO_COST = "AUTO_COST";
	public static final String USE_THICK_DRIVER = "USE_THICK_DRIVER";
	public static final String NAVIGATION_FOLDERS_NAME = "NAVIGATION_FOLDERS_NAME";
	public static final String AUTO_OTHER_XML = "AUTO_OTHER_XML";
	public static final String EXISTING_IMPORT_MODE = "EXISTING_IMPORT_MODE";
	public static final String NULLDISPLAY = "NULLDISPLAY";
	public static final String LAST_CR_BUFFER_GETS = "LAST_CR_BUFFER_GETS";
	public static final String AUTOTRACE = "AUTOTRACE";
	public static final String KERBEROS_CACHE = "KERBEROS_CACHE";
	public static final String LAST_ELAPSED_TIME = "LAST_ELAPSED_TIME";
	public static final String AUTO_PIN = "AUTO_PIN";
	public static final String LICENSING_TUNING_PACK_SHORT = "LICENSING_TUNING_PACK_SHORT";
	public static final String NAVIGATOR_FILTER_TAB_LABEL_SYBASE = "NAVIGATOR_FILTER_TAB_LABEL_SYBASE";
	public static final String LICENSING_ADVANCED_SECURITY = "LICENSING_ADVANCED_SECURITY";
	public static final String NLS_SORT = "NLS_SORT";
	public static final String CLEAR_SETTINGS_LABEL_TEXT = "CLEAR_SETTINGS_LABEL_TEXT";
	public static final String LICENSING_CHANGE_MGMT_PACK = "LICENSING_CHANGE_MGMT_PACK";
	public static final String DISPLAY_XMLTYPE_VALUE_IN_GRID = "DISPLAY_XMLTYPE_VALUE_IN_GRID";
	public static final String AUTOCOMMIT = "AUTOCOMMIT";
	/**
	 * The CODEADVISOR_ keys also appear at 113, 125, 137, 222 and 235. As with every constant
	 * here, each holds only its own name.
	 */
	public static final String CODEADVISOR_ADVICEGROUPS = "CODEADVISOR_ADVICEGROUPS";
	public static final String CODEADVISOR_REFRESHDELAY = "CODEADVISOR_REFRESHDELAY";
	public static final String NAVIGATOR_FILTER_FEATURE_CHOICE = "NAVIGATOR_FILTER_FEATURE_CHOICE";
	public static final String KERBEROS_CONFIG = "KERBEROS_CONFIG";
	public static final String DISPLAY_STRUCT_VALUE_IN_GRID = "DISPLAY_STRUCT_VALUE_IN_GRID";
	public static final String NAVIGATOR_FILTER_TAB_LABEL_TERADATA = "NAVIGATOR_FILTER_TAB_LABEL_TERADATA";
	public static final String BUTTON_SEARCH = "BUTTON_SEARCH";
	public static final String DND_SELECT = "DND_SELECT";
	public static final String LICENSING_CHANGE_MGMT_PACK_SHORT = "LICENSING_CHANGE_MGMT_PACK_SHORT";
	public static final String COMMIT_OPTIONS_TITLE = "COMMIT_OPTIONS_TITLE";
	public static final String CONFIRM_TO_LOG = "CONFIRM_TO_LOG";
	public static final String LICENSING_ADVANCED_COMPRESSION_SHORT = "LICENSING_ADVANCED_COMPRESSION_SHORT";
	public static final String DATABASE_INFO = "DATABASE_INFO";
	public static final String SQL_PATH_OVERRIDE = "SQL_PATH_OVERRIDE";
	public static final String BOILERPLATE_RESTART_REQUIRED = "BOILERPLATE_RESTART_REQUIRED";
	public static final String DND_TABLE = "DND_TABLE";
	public static final String SQLPLUS_HINT_TEXT = "SQLPLUS_HINT_TEXT";
	public static final String DDL_FORCE = "DDL_FORCE";
	public static final String OCI_TEST_TITLE = "OCI_TEST_TITLE";
	public static final String SQL_FILE_TYPE = "SQL_FILE_TYPE";
	public static final String NLS_CHAR = "NLS_CHAR";
	public static final String NAVIGATION_FILTER = "NAVIGATION_FILTER";
	public static final String REPORTCLOSE = "REPORTCLOSE";
	public static final String EXPORT_PREF = "EXPORT_PREF";
	public static final String CODEADVISOR_DETAILED = "CODEADVISOR_DETAILED";
	public static final String HEADER_CLIENT_TYPE = "HEADER_CLIENT_TYPE";
	public static final String NAVIGATOR_FILTER_TAB_LABEL_DB2 = "NAVIGATOR_FILTER_TAB_LABEL_DB2";
	public static final String MESSAGE_CLIENT_CHANGED = "MESSAGE_CLIENT_CHANGED";
	public static final String DND_INSERT = "DND_INSERT";
	public static final String NAVIGATOR_FILTER_TAB_LABEL_TIMESTEN = "NAVIGATOR_FILTER_TAB_LABEL_TIMESTEN";
	public static final String AUTO_OBJECT_NAME = "AUTO_OBJECT_NAME";
	public static final String DND_DELETE = "DND_DELETE";
	/**
	 * The IMPORT_ORA_ keys sit beside the shorter IMPORT_ keys, for example
	 * IMPORT_ORA_BAD_FILE_DIR next to IMPORT_BAD_DIR at 13. These are distinct strings, so each
	 * resolves to its own bundle entry and one does not fall back to the other.
	 */
	public static final String IMPORT_ORA_BAD_FILE_DIR = "IMPORT_ORA_BAD_FILE_DIR";
	public static final String NEW_IMPORT_MODE = "NEW_IMPORT_MODE";
	public static final String MESSAGE_INVALID_HOME_BAD_VERSION = "MESSAGE_INVALID_HOME_BAD_VERSION";
	public static final String CODE_TEMPLATE_INFO = "CODE_TEMPLATE_INFO";
	public static final String CODEADVISOR_ENABLE = "CODEADVISOR_ENABLE";
	public static final String AUTO_PREDICATES = "AUTO_PREDICATES";
	public static final String SEARCH_AUTO_WILDCARD = "SEARCH_AUTO_WILDCARD";
	public static final String MESSAGE_MISSING_CLIENT = "MESSAGE_MISSING_CLIENT";
	public static final String IMPORT_USE_DISCARD = "IMPORT_USE_DISCARD";
	public static final String TITLE_EDIT_CLIENT = "TITLE_EDIT_CLIENT";
	public static final String MAXSCRIPTLINES = "MAXSCRIPTLINES";
	public static final String DND_LABEL = "DND_LABEL";
	public static final String IMPORT_GEN_FILES = "IMPORT_GEN_FILES";
	public static final String LICENSING_DIAGNOSTICS_PACK_SHORT = "LICENSING_DIAGNOSTICS_PACK_SHORT";
	public static final String TP_PATH_LABEL = "TP_PATH_LABEL";
	public static final String LABEL_CLIENT_TYPE = "LABEL_CLIENT_TYPE";
	public static final String CODEADVISOR_ENVIRONMENT = "CODEADVISOR_ENVIRONMENT";
	public static final String USE_SCN = "USE_SCN";
	public static final String MESSAGE_PATH_WARNING = "MESSAGE_PATH_WARNING";
	public static final String WORKSHEETOPEN = "WORKSHEETOPEN";
	public static final String DND_INSERT_TIP = "DND_INSERT_TIP";
	public static final String MESSAGE_MISSING_CLIENT_TYPE = "MESSAGE_MISSING_CLIENT_TYPE";
	public static final String PROJECTION = "PROJECTION";
	public static final String DATAEDITOR_OPTIONS_TITLE = "DATAEDITOR_OPTIONS_TITLE";
	public static final String DEFAULT_TRANSFER_DIRECTORY = "DEFAULT_TRANSFER_DIRECTORY";
	public static final String DND_DELETE_TIP = "DND_DELETE_TIP";
	public static final String EXTEDITOR_DES = "EXTEDITOR_DES";
	public static final String HEADER_CLIENT_LOCATION = "HEADER_CLIENT_LOCATION";
	public static final String WORKSHEET_INFO = "WORKSHEET_INFO";
	public static final String DND_PROMPT_TIP = "DND_PROMPT_TIP";
	public static final String HEADER_CLIENT_NAME = "HEADER_CLIENT_NAME";
	public static final String AUTOTRACE_INFO = "AUTOTRACE_INFO";
	public static final String EXTERNAL_EDITOR = "EXTERNAL_EDITOR";
	public static final String PERSIST_CHOOSER_PATHS = "PERSIST_CHOOSER_PATHS";
	public static final String IMPORT_GEN_ENCODING = "IMPORT_GEN_ENCODING";
	public static final String ABBREVSTAT = "ABBREVSTAT";
	public static final String LABEL_NAME = "LABEL_NAME";
	public static final String NAVIGATOR_FILTER_TAB_LABEL_ACCESS = "NAVIGATOR_FILTER_TAB_LABEL_ACCESS";
	public static final String IMPORT_ORA_DISCARD_FILE_DIR = "IMPORT_ORA_DISCARD_FILE_DIR";
	public static final String OCI_UNAVAILABLE = "OCI_UNAVAILABLE";
	public static final String TNS_NAMES_BROWSE = "TNS_NAMES_BROWSE";
	public static final String DND_NAMEONLY_TIP = "DND_NAMEONLY_TIP";
	public static final String LICENSING_TUNING_PACK = "LICENSING_TUNING_PACK";
	public static final String PERSIST_CHOOSER_PATHS_TOOLTIP = "PERSIST_CHOOSER_PATHS_TOOLTIP";
	public static final String OCI_AVAILABLE = "OCI_AVAILABLE";
	public static final String WORKSHEETCLOSE = "WORKSHEETCLOSE";
	public static final String NLS_DATE_LANG = "NLS_DATE_LANG";
	public static final String REPORTCHARTROWLIMIT = "REPORTCHARTROWLIMIT";
	public static final String NAVIGATOR_FILTER_TAB_LABEL_SQLSERVER = "NAVIGATOR_FILTER_TAB_LABEL_SQLSERVER";
	/**
	 * UTILITY_INSTR2 comes before UTILITY_INSTR1 at 172. The order makes no difference, because
	 * each key is looked up by its exact value.
	 */
	public static final String UTILITY_INSTR2 = "UTILITY_INSTR2";
	public static final String DDL_PRETTY = "DDL_PRETTY";
	public static final String UTILITY_INSTR1 = "UTILITY_INSTR1";
	public static final String SAVEBINDS = "SAVEBINDS";
	public static final String MESSAGE_MISSING_CLIENT_LOC = "MESSAGE_MISSING_CLIENT_LOC";
	public static final String NAVIGATION_FILTER_DES = "NAVIGATION_FILTER_DES";
	public static final String LABEL_LOCATION = "LABEL_LOCATION";
	public static final String MESSAGE_INVALID_PATH = "MESSAGE_INVALID_PATH";
	public static final String SEARCHINSIGHT = "SEARCHINSIGHT";
	public static final String LOG_PAGE_CLIENT_TEST = "LOG_PAGE_CLIENT_TEST";
	public static final String NAVIGATION_SHOW_FOLDER_NAME = "NAVIGATION_SHOW_FOLDER_NAME";
	public static final String DND_JOIN_TIP = "DND_JOIN_TIP";
	public static final String SKIPNULLCOLS = "SKIPNULLCOLS";
	public static final String MESSAGE_CLIENT_LOC_NOT_EXISTS = "MESSAGE_CLIENT_LOC_NOT_EXISTS";
	public static final String MAXSCRIPTROWS = "MAXSCRIPTROWS";
	public static final String DDL_TERMINATOR = "DDL_TERMINATOR";
	public static final String PREDICATES = "PREDICATES";
	public static final String COLUMN = "COLUMN";
	public static final String EXT_WARN = "EXT_WARN";
	public static final String IMPORT_TEMP = "IMPORT_TEMP";
	public static final String AUTO_COMMIT_CHANGE_TEXT = "AUTO_COMMIT_CHANGE_TEXT";
	public static final String TEST_OCI = "TEST_OCI";
	public static final String DDL_BYTE = "DDL_BYTE";
	public static final String IMPORT_DISCARD_DIR = "IMPORT_DISCARD_DIR";
	public static final String KERBEROS_THIN_CONFIG = "KERBEROS_THIN_CONFIG";
	public static final String EXT_INFO = "EXT_INFO";
	public static final String BUTTON_ADD = "BUTTON_ADD";
	public static final String OPTION_USE_CLIENT = "OPTION_USE_CLIENT";
	public static final String NLS_INFO = "NLS_INFO";
	public static final String ARRAYFETCHSIZE = "ARRAYFETCHSIZE";
	public static final String SQL_FILE_TITLE = "SQL_FILE_TITLE";
	public static final String MESSAGE_INVALID_INSTANT_CLIENT = "MESSAGE_INVALID_INSTANT_CLIENT";
	public static final String LICENSING_CONNECTION_NAME = "LICENSING_CONNECTION_NAME";
	public static final String DND_INDIVIDUAL_STATEMENTS = "DND_INDIVIDUAL_STATEMENTS";
	public static final String HOME_TYPE_INSTANT_CLIENT = "HOME_TYPE_INSTANT_CLIENT";
	public static final String LICENSING_YES_BUTTON = "LICENSING_YES_BUTTON";
	public static final String CLEAR_SETTINGS_BUTTON_TEXT = "CLEAR_SETTINGS_BUTTON_TEXT";
	public static final String AUTOPIN_RESULTS_TAB = "AUTOPIN_RESULTS_TAB";
	public static final String IMPORT_LOG_DIR = "IMPORT_LOG_DIR";
	/**
	 * DFAULT_DIR holds the string "DFAULT_DIR" exactly as written. A lookup succeeds only if the
	 * bundle's key is spelled the same way, so changing either side alone breaks the match.
	 */
	public static final String DFAULT_DIR = "DFAULT_DIR";
	public static final String IMPORT_ENCODING = "IMPORT_ENCODING";
	public static final String LICENSING_ADVANCED_COMPRESSION = "LICENSING_ADVANCED_COMPRESSION";
	public static final String BUTTON_EDIT = "BUTTON_EDIT";
	public static final String NAVIGATOR_FILTER_TAB_LABEL_MYSQL = "NAVIGATOR_FILTER_TAB_LABEL_MYSQL";
	public static final String MESSAGE_VALID_HOME = "MESSAGE_VALID_HOME";
	public static final String AUTO_OPTIONS = "AUTO_OPTIONS";
	public static final String ZEBRA_ROWS = "ZEBRA_ROWS";
	public static final String IMPORT_ORA_DIR = "IMPORT_ORA_DIR";
	public static final String COST = "COST";
	public static final String OPEN_FILE_OPTIONS = "OPEN_FILE_OPTIONS";
	public static final String LICENSING_EDITOR_DES = "LICENSING_EDITOR_DES";
	public static final String IMPORT_ORA_FILE_DIR = "IMPORT_ORA_FILE_DIR";
	public static final String CODEADVISOR_INACTIVITYDELAY = "CODEADVISOR_INACTIVITYDELAY";
	public static final String BUTTON_CONFIGURE = "BUTTON_CONFIGURE";
	public static final String CARDINALITY = "CARDINALITY";
	public static final String BUTTON_REMOVE = "BUTTON_REMOVE";
	public static final String DEPLOY_OPTIONS = "DEPLOY_OPTIONS";
	public static final String UNSHAREDWORKSHEETOPEN = "UNSHAREDWORKSHEETOPEN";
	public static final String TNS_NAMES_DIR_TEXT = "TNS_NAMES_DIR_TEXT";
	public static final String LICENSING_EDITOR = "LICENSING_EDITOR";
	public static final String NLS_TERR = "NLS_TERR";
	public static final String LAST_OUTPUT_ROWS = "LAST_OUTPUT_ROWS";
	public static final String IMPORT_USE_LOG = "IMPORT_USE_LOG";
	public static final String IMPORT_ORA_LOG_FILE_DIR = "IMPORT_ORA_LOG_FILE_DIR";
	public static final String DDL_ALTER = "DDL_ALTER";
	public static final String CODEADVISOR_BASIC = "CODEADVISOR_BASIC";
	public static final String AUTOFORMAT_TITLE = "AUTOFORMAT_TITLE";
	public static final String NAVIGATION_FILTER_CONNECTIONS_LABEL = "NAVIGATION_FILTER_CONNECTIONS_LABEL";
	public static final String DND_TABLE_TIP = "DND_TABLE_TIP";
	public static final String TITLE_TEST_CLIENT = "TITLE_TEST_CLIENT";
	public static final String OBJECTVIEWER_INFO = "OBJECTVIEWER_INFO";
	public static final String HOME_TYPE_FULL = "HOME_TYPE_FULL";
	public static final String TP_INFO = "TP_INFO";
	public static final String POST_EDITS_ROW_CHANGE_TEXT = "POST_EDITS_ROW_CHANGE_TEXT";
	/**
	 * This is the last key constant. New keys can go anywhere in the list, but each needs a value
	 * equal to the bundle's key.
	 */
	public static final String NAVIGATOR_FILTER_TAB_LABEL_POSTGRESQL = "NAVIGATOR_FILTER_TAB_LABEL_POSTGRESQL";

	/**
	 * This is the bundle base name handed to the superclass constructor, and it equals this
	 * class's fully qualified name. It is a private compile-time constant, so it is already set
	 * when INSTANCE is built on the next line. If the class is moved or renamed, this string does
	 * not follow and must be updated by hand.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.config.PreferencesArb";

	/**
	 * The singleton is created eagerly during class initialization, which the JVM runs once and
	 * under its own locking. Every thread calling the static methods therefore shares this one
	 * instance. Because the field is final and private, the bundle it wraps cannot be swapped at
	 * runtime.
	 */
	private static final PreferencesArb INSTANCE = new PreferencesArb();
    /**
     * The private constructor ensures that INSTANCE is the only object of this type. It passes the
     * base name together with the loader that loaded PreferencesArb, leaving bundle resolution to
     * MessagesBase.
     */
    private PreferencesArb() {
        // The class loader is taken from PreferencesArb.class itself, not from the calling
        // thread's context. This ties the lookup to the loader that holds this class, not to
        // whichever loader the caller happens to use.
        super(BUNDLE_NAME, PreferencesArb.class.getClassLoader());
    }

    /**
     * Returns the ResourceBundle that the singleton holds, through getResourceBundle inherited
     * from MessagesBase. This gives callers direct bundle access, for example to enumerate keys,
     * which the single-key methods below do not provide.
     */
    public static ResourceBundle getBundle() { return INSTANCE.getResourceBundle(); }

    /**
     * Forwards the key unchanged to getStringImpl on the singleton. What comes back for a missing
     * or null key is decided entirely by MessagesBase. The get method below calls this method, so
     * both names give the same result for any key.
     */
    public static String getString(String key) { return INSTANCE.getStringImpl(key); }

    // just a convenience
    public static String get(String key) { return getString(key); }

    /**
     * Forwards the key to getImageImpl, so the bundle entry for the key is turned into a
     * java.awt.Image by MessagesBase. The caller only supplies one of the constants above or
     * another key present in the bundle.
     */
    public static Image getImage(String key) { return INSTANCE.getImageImpl(key); }

	/**
	 * The varargs parameter arrives as one Object array, which is handed to formatImpl untouched.
	 * format(DDL_LABEL, "x", 3) passes the array {"x", 3}, while format(DDL_LABEL) passes an empty
	 * array. A lone Object[] argument is used as the array itself rather than wrapped, so
	 * format(k, arr) and format(k, arr[0], arr[1]) send the same contents.
	 */
	public static String format(String key, Object ... args) { return INSTANCE.formatImpl(key, args); }

    /**
     * Forwards the key to getIconImpl on the singleton and returns the Swing Icon it builds. This
     * mirrors getImage above but yields an Icon that can be set directly on Swing components.
     */
    public static Icon getIcon(String key) { return INSTANCE.getIconImpl(key); }

    /**
     * Forwards the key to getIntegerImpl. The return type is the boxed Integer, so assigning the
     * result to an int unboxes it, and that would throw NullPointerException if the value were
     * ever null.
     */
    public static Integer getInteger(String key) { return INSTANCE.getIntegerImpl(key); }

}
