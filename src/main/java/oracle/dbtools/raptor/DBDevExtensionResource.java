/*
 * Gives the rest of the program static, key-based access to one localized resource bundle through
 * a single shared instance of a MessagesBase subclass. Callers pass one of the String constants
 * declared here, each of whose values is identical to its own name, to getString, get, format,
 * getImage, getIcon or getInteger. Each of those static methods forwards to the matching instance
 * method on that shared object. The instance is built once, during class initialization, from the
 * bundle name and this class's own class loader, so no setup call is needed before use.
 */
package oracle.dbtools.raptor;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Extends MessagesBase so that the lookups themselves come from the inherited instance methods,
 * while this class contributes the key names, the bundle name and the static entry points; it
 * cannot be instantiated from outside because its only constructor is private.
 */
public class DBDevExtensionResource extends MessagesBase {
    /**
     * Every key below is a public compile-time constant whose value spells its own name, so the
     * string that reaches the bundle is exactly the identifier callers write; renaming a constant
     * without changing its value, or the reverse, breaks that match, and because constant values
     * are inlined into callers, a changed value takes effect in other classes only once those
     * classes are recompiled.
     */
    public static final String PLB_SOURCE_FILE="PLB_SOURCE_FILE";
    public static final String SQL_PATROLER_LABEL="SQL_PATROLER_LABEL";
    public static final String EXPORT_MNEMONIC="EXPORT_MNEMONIC";
    /**
     * Many keys come in pairs such as EXPORT_XML_PREF and EXPORT_XML_PREF_SEARCH, one with and one
     * without a _SEARCH suffix; the two are separate constants and separate bundle entries, so
     * adding one of a pair does not supply the other.
     */
    public static final String EXPORT_XML_PREF="EXPORT_XML_PREF";
    public static final String EXPORT_FIXED_PREF="EXPORT_FIXED_PREF";
    public static final String OBJECTVIEWER_INFO_SEARCH="OBJECTVIEWER_INFO_SEARCH";
    public static final String COMPILEDEBUG_ICON="COMPILEDEBUG_ICON";
    public static final String REFACTOR_WHILE="REFACTOR_WHILE";
    public static final String SQL_SOURCE_FILE="SQL_SOURCE_FILE";
    public static final String NAVIGATOR_IMPORT_CONNECTIONS_LABEL="NAVIGATOR_IMPORT_CONNECTIONS_LABEL";
    public static final String REFACTOR_CASE="REFACTOR_CASE";
    public static final String GRANTS_EDITOR_LABEL="GRANTS_EDITOR_LABEL";
    public static final String IMPORT_TEXT_PREF_SEARCH="IMPORT_TEXT_PREF_SEARCH";
    public static final String EDIT_TABLE_MENU="EDIT_TABLE_MENU";
    public static final String CART_DEPLOY_PREF="CART_DEPLOY_PREF";
    public static final String FORMATTER_INFO="FORMATTER_INFO";
    public static final String EXTENSION_DESCRIPTION="EXTENSION_DESCRIPTION";
    public static final String REFACTOR_CASE_ICON="REFACTOR_CASE_ICON";
    public static final String NAVIGATOR_FILTER_MNEMONIC="NAVIGATOR_FILTER_MNEMONIC";
    public static final String EXPORT_DELIMITED_PREF="EXPORT_DELIMITED_PREF";
    public static final String HEADLESS_TASK_IMPORT="HEADLESS_TASK_IMPORT";
    public static final String IMPORT_MODES_PREF="IMPORT_MODES_PREF";
    public static final String NAVIGATOR_SHOW_LABEL="NAVIGATOR_SHOW_LABEL";
    public static final String NAVIGATOR_CLEAR_FILTER_LABEL="NAVIGATOR_CLEAR_FILTER_LABEL";
    public static final String EXPORT_INSERT_PREF_SEARCH="EXPORT_INSERT_PREF_SEARCH";
    public static final String IMPORT_FILE_FMT_PREF_SEARCH="IMPORT_FILE_FMT_PREF_SEARCH";
    public static final String IMPORT_MODE_INSERT_PREF_SEARCH="IMPORT_MODE_INSERT_PREF_SEARCH";
    public static final String APEX_IMPORT_CMD="APEX_IMPORT_CMD";
    public static final String IMPORT_MODE_SQLLOADER_PREF="IMPORT_MODE_SQLLOADER_PREF";
    public static final String DIFF_EDITOR_NODE_LABEL="DIFF_EDITOR_NODE_LABEL";
    public static final String ERRORS_EDITOR_LABEL="ERRORS_EDITOR_LABEL";
    public static final String IMPORT_PREF_SEARCH="IMPORT_PREF_SEARCH";
    public static final String CONNECTIONS_CBR_CONNECT="CONNECTIONS_CBR_CONNECT";
    public static final String ENVIRON_OPTIONS="ENVIRON_OPTIONS";
    public static final String EXPORT_FIXED_PREF_SEARCH="EXPORT_FIXED_PREF_SEARCH";
    public static final String FEATURE_DESCRIPTION="FEATURE_DESCRIPTION";
    public static final String DB_SEARCH_LABEL="DB_SEARCH_LABEL";
    public static final String DOWNLOAD_LOGS="DOWNLOAD_LOGS";
    public static final String DBDIFF_WIZARD_TITLE="DBDIFF_WIZARD_TITLE";
    public static final String PLS_SOURCE_FILE="PLS_SOURCE_FILE";
    public static final String IMPORT_MODE_EXTERNAL_TABLE_PREF_SEARCH="IMPORT_MODE_EXTERNAL_TABLE_PREF_SEARCH";
    public static final String DND_OPTIONS_SEARCH="DND_OPTIONS_SEARCH";
    public static final String CLEAR_LOGS="CLEAR_LOGS";
    public static final String ADVANCED_INFO="ADVANCED_INFO";
    public static final String SAVE_AS_PREF="SAVE_AS_PREF";
    public static final String UTILITIES_PREF="UTILITIES_PREF";
    public static final String URLFILECHOOSER_SHORTCUTS_PREF="URLFILECHOOSER_SHORTCUTS_PREF";
    public static final String EXPORT_DDL_TO_FILE="EXPORT_DDL_TO_FILE";
    public static final String RDEP_COMMIT="RDEP_COMMIT";
    public static final String NLS_INFO_SEARCH="NLS_INFO_SEARCH";
    public static final String CART_DEPLOY_SEARCH="CART_DEPLOY_SEARCH";
    public static final String DND_OPTIONS_LABEL="DND_OPTIONS_LABEL";
    public static final String IMPORT_WIZARD_TITLE="IMPORT_WIZARD_TITLE";
    public static final String OLHI_MNEMONIC="OLHI_MNEMONIC";
    public static final String REFACTOR_INLINE="REFACTOR_INLINE";
    public static final String FORMAT_SQL_POPUP="FORMAT_SQL_POPUP";
    public static final String EXPORT_DELIMITED_PREF_SEARCH="EXPORT_DELIMITED_PREF_SEARCH";
    public static final String EXPORT_EXCEL_PREF_SEARCH="EXPORT_EXCEL_PREF_SEARCH";
    public static final String ACCESS_FORMATTING="ACCESS_FORMATTING";
    public static final String WORKSHEET_INFO_SEARCH="WORKSHEET_INFO_SEARCH";
    public static final String OTHER_VENDORS_SEARCH="OTHER_VENDORS_SEARCH";
    public static final String NAVIGATOR_NEW_CONN_ICON="NAVIGATOR_NEW_CONN_ICON";
    public static final String PACKAGED_NAVIGATOR_MENU="PACKAGED_NAVIGATOR_MENU";
    public static final String DIFF_VIEWER_LABEL="DIFF_VIEWER_LABEL";
    public static final String NAVIGATOR_EXPORT_CONNECTIONS_LABEL="NAVIGATOR_EXPORT_CONNECTIONS_LABEL";
    public static final String IMPORT_EXCEL_PREF_SEARCH="IMPORT_EXCEL_PREF_SEARCH";
    public static final String IMPORT_MODE_EXTERNAL_TABLE_PREF="IMPORT_MODE_EXTERNAL_TABLE_PREF";
    public static final String EXPORT_DDL_TO_CLIPBOARD="EXPORT_DDL_TO_CLIPBOARD";
    public static final String BATCH_LOAD_TITLE="BATCH_LOAD_TITLE";
    public static final String EDIT_ACTION="EDIT_ACTION";
    public static final String DIFF_WIZARD_TITLE="DIFF_WIZARD_TITLE";
    public static final String DB2_FORMATTING_SEARCH="DB2_FORMATTING_SEARCH";
    public static final String HEADLESS_TASK_FORMAT="HEADLESS_TASK_FORMAT";
    public static final String FORMAT_ICON="FORMAT_ICON";
    public static final String DIFF_MNEMONIC="DIFF_MNEMONIC";
    public static final String EXPORT_WIZARD_TITLE="EXPORT_WIZARD_TITLE";
    public static final String RDEP_ROLLBACK="RDEP_ROLLBACK";
    public static final String SQLSERVER_FORMATTING="SQLSERVER_FORMATTING";
    public static final String PKB_SOURCE_FILE="PKB_SOURCE_FILE";
    public static final String AUTOTRACE_INFO_SEARCH="AUTOTRACE_INFO_SEARCH";
    public static final String IDENTIFIER_LOOKUP_ACTION="IDENTIFIER_LOOKUP_ACTION";
    public static final String EXPORT_LOADER_PREF="EXPORT_LOADER_PREF";
    public static final String REFACTOR_FOR="REFACTOR_FOR";
    public static final String DATAED_REFRESH="DATAED_REFRESH";
    public static final String NEW_ONSD_CONNECTION="NEW_ONSD_CONNECTION";
    public static final String DATABASE_INFO="DATABASE_INFO";
    public static final String MICROSCOPE="MICROSCOPE";
    public static final String BDACOPY_MNEMONIC="BDACOPY_MNEMONIC";
    public static final String CONNMACROEXPANDER_NAME="CONNMACROEXPANDER_NAME";
    public static final String CONNMACROEXPANDER_DESC="CONNMACROEXPANDER_DESC";
    public static final String RDEP_INSERT="RDEP_INSERT";
    public static final String PRODUCT_ABOUT_BANNER_IMAGE="PRODUCT_ABOUT_BANNER_IMAGE";
    public static final String RECONNECT_MESSAGE="RECONNECT_MESSAGE";
    public static final String DATABASE_INFO_SEARCH="DATABASE_INFO_SEARCH";
    public static final String CART_SEARCH="CART_SEARCH";
    public static final String EXTENSION_OWNER="EXTENSION_OWNER";
    public static final String APEX_DEPLOY_TO="APEX_DEPLOY_TO";
    public static final String NAVIGATION_FILTER="NAVIGATION_FILTER";
    public static final String GOTO_PKG_BODY_ACTION_LABEL="GOTO_PKG_BODY_ACTION_LABEL";
    public static final String NAVIGATOR_SETTINGS="NAVIGATOR_SETTINGS";
    public static final String CM_HELP="CM_HELP";
    public static final String EXPORT_PREF="EXPORT_PREF";
    public static final String REFACTOR_TOGGLE_JOINS="REFACTOR_TOGGLE_JOINS";
    public static final String NAVIGATOR_NEW_CONN_LABEL="NAVIGATOR_NEW_CONN_LABEL";
    public static final String EXPORT_PREFS_SEARCH="EXPORT_PREFS_SEARCH";
    public static final String REFACTOR_MLC="REFACTOR_MLC";
    public static final String DEPENDENCIES_EDITOR_LABEL="DEPENDENCIES_EDITOR_LABEL";
    public static final String NEW_CLOUD_CONNECTION="NEW_CLOUD_CONNECTION";
    public static final String CODE_OUTLINE_LABEL="CODE_OUTLINE_LABEL";
    public static final String EXT_INFO_SEARCH="EXT_INFO_SEARCH";
    public static final String PIN_EDITOR_LABEL="PIN_EDITOR_LABEL";
    public static final String NAV_SEARCH_LABEL="NAV_SEARCH_LABEL";
    public static final String CODE_TEMPLATE_INFO="CODE_TEMPLATE_INFO";
    public static final String SAVE_AS_SEARCH="SAVE_AS_SEARCH";
    public static final String DBDIFF_MNEMONIC="DBDIFF_MNEMONIC";
    public static final String COMPILE_ICON="COMPILE_ICON";
    public static final String SWITCH_READ_ONLY_LABEL="SWITCH_READ_ONLY_LABEL";
    public static final String POPUP_DESCRIBE_ACTION="POPUP_DESCRIBE_ACTION";
    public static final String CONNECTIONS_CBR_DISCONNECT="CONNECTIONS_CBR_DISCONNECT";
    public static final String EDIT_ICON="EDIT_ICON";
    public static final String OSCHI_MNEMONIC="OSCHI_MNEMONIC";
    public static final String REFACTOR_EXTRACT="REFACTOR_EXTRACT";
    public static final String NAVIGATOR_FILTER_LABEL="NAVIGATOR_FILTER_LABEL";
    public static final String IMPORT_DELIMITED_PREF_SEARCH="IMPORT_DELIMITED_PREF_SEARCH";
    public static final String ORACLE_FORMATTING="ORACLE_FORMATTING";
    public static final String PLSQL_COMPILER_OPTIONS_SEARCH="PLSQL_COMPILER_OPTIONS_SEARCH";
    public static final String DATABASE_MENU_LABEL="DATABASE_MENU_LABEL";
    public static final String ADVANCED_INFO_SEARCH="ADVANCED_INFO_SEARCH";
    public static final String ACCESS_FORMATTING_SEARCH="ACCESS_FORMATTING_SEARCH";
    public static final String EXPORT_XML_PREF_SEARCH="EXPORT_XML_PREF_SEARCH";
    public static final String CODEADVISOR_INFO="CODEADVISOR_INFO";
    public static final String NAVIGATOR_SHOW_MNEMONIC="NAVIGATOR_SHOW_MNEMONIC";
    public static final String DATAED_SORT="DATAED_SORT";
    public static final String FORMAT_SQL="FORMAT_SQL";
    public static final String DBUSERMACROEXPANDER_DESC="DBUSERMACROEXPANDER_DESC";
    public static final String DBUSERMACROEXPANDER_NAME="DBUSERMACROEXPANDER_NAME";
    public static final String RDEP_DELETE="RDEP_DELETE";
    public static final String REFACTOR_IF="REFACTOR_IF";
    public static final String RECONNECT_TITLE="RECONNECT_TITLE";
    public static final String DIFF_PREF="DIFF_PREF";
    public static final String BDACOPY_WIZARD_TITLE="BDACOPY_WIZARD_TITLE";
    public static final String EXPORT_INSERT_PREF="EXPORT_INSERT_PREF";
    public static final String UTILITIES_SEARCH="UTILITIES_SEARCH";
    public static final String CODE_EDITOR_LABEL="CODE_EDITOR_LABEL";
    public static final String COMPILEDEBUG_ACTION_LABEL="COMPILEDEBUG_ACTION_LABEL";
    public static final String EXPORT_CSV_PREF_SEARCH="EXPORT_CSV_PREF_SEARCH";
    public static final String SYBASE_FORMATTING="SYBASE_FORMATTING";
    public static final String DATA_MNEMONIC="DATA_MNEMONIC";
    public static final String WORKSHEET_INFO="WORKSHEET_INFO";
    public static final String DATAED_FILTER="DATAED_FILTER";
    public static final String IMPORT_CSV_PREF="IMPORT_CSV_PREF";
    public static final String AUTOTRACE_INFO="AUTOTRACE_INFO";
    public static final String EXTERNAL_EDITOR="EXTERNAL_EDITOR";
    public static final String EXPORT_HTML_PREF="EXPORT_HTML_PREF";
    public static final String DELETE_IMPORT="DELETE_IMPORT";
    public static final String IMPORT_TEXT_PREF="IMPORT_TEXT_PREF";
    public static final String REFERENCES_EDITOR_LABEL="REFERENCES_EDITOR_LABEL";
    public static final String EXPORT_EXCEL_PREF="EXPORT_EXCEL_PREF";
    public static final String SYBASE_FORMATTING_SEARCH="SYBASE_FORMATTING_SEARCH";
    public static final String URLFILECHOOSER_PREF_SEARCH="URLFILECHOOSER_PREF_SEARCH";
    public static final String COPY_WIZARD_TITLE="COPY_WIZARD_TITLE";
    public static final String OLHI_WIZARD_TITLE="OLHI_WIZARD_TITLE";
    public static final String RECONNECT_DIALOG_TITLE="RECONNECT_DIALOG_TITLE";
    public static final String ORACLE_CLIENT_PREF="ORACLE_CLIENT_PREF";
    public static final String DEPLOY_STATUS="DEPLOY_STATUS";
    public static final String CART_PREF="CART_PREF";
    public static final String SQLSERVER_FORMATTING_SEARCH="SQLSERVER_FORMATTING_SEARCH";
    public static final String OTHER_VENDORS="OTHER_VENDORS";
    public static final String NEW_TABLE_MENU="NEW_TABLE_MENU";
    public static final String NAVIGATOR_NEW_CONN_SUBMENU_LABEL="NAVIGATOR_NEW_CONN_SUBMENU_LABEL";
    public static final String IMPORT_FILE_FMT_PREF="IMPORT_FILE_FMT_PREF";
    public static final String STANDALONE_SHOW_NAVIGATOR="STANDALONE_SHOW_NAVIGATOR";
    public static final String IMPORT_EXCEL_PREF="IMPORT_EXCEL_PREF";
    public static final String MANAGE_FEATURES_LABEL="MANAGE_FEATURES_LABEL";
    public static final String EXPORT_TEXT_PREF="EXPORT_TEXT_PREF";
    public static final String PROFILES_EDITOR_LABEL="PROFILES_EDITOR_LABEL";
    public static final String REFRESH_ACTION="REFRESH_ACTION";
    public static final String COMPILE_ACTION_LABEL="COMPILE_ACTION_LABEL";
    public static final String EXPORT_DDL_TO_WORKSHEET="EXPORT_DDL_TO_WORKSHEET";
    public static final String REFACTOR_OBFUSCATE="REFACTOR_OBFUSCATE";
    public static final String XML_ACTIONS_LABEL="XML_ACTIONS_LABEL";
    public static final String DB2_FORMATTING="DB2_FORMATTING";
    public static final String PRODUCT_SHORT_NAME="PRODUCT_SHORT_NAME";
    public static final String IMPORT_MODE_SQLLOADER_PREF_SEARCH="IMPORT_MODE_SQLLOADER_PREF_SEARCH";
    public static final String REPORTS_PREFS_SEARCH="REPORTS_PREFS_SEARCH";
    public static final String EXPORT_CSV_PREF="EXPORT_CSV_PREF";
    public static final String EXTENSION_NAME="EXTENSION_NAME";
    public static final String PRODUCT_COPYRIGHT="PRODUCT_COPYRIGHT";
    public static final String PARSE_TREE_LABEL="PARSE_TREE_LABEL";
    public static final String REORG_MNEMONIC="REORG_MNEMONIC";
    public static final String NEW_ICON="NEW_ICON";
    public static final String EXT_INFO="EXT_INFO";
    public static final String REFACTOR_RENAME="REFACTOR_RENAME";
    public static final String FEATURE_NAME="FEATURE_NAME";
    public static final String DETAILS_EDITOR_LABEL="DETAILS_EDITOR_LABEL";
    public static final String PRODUCT_NAME="PRODUCT_NAME";
    public static final String NLS_INFO="NLS_INFO";
    public static final String OFFLINEDB_EXTENSION_NAME="OFFLINEDB_EXTENSION_NAME";
    public static final String SQL_FORMATTER="SQL_FORMATTER";
    public static final String IMPORT_MODES_PREF_SEARCH="IMPORT_MODES_PREF_SEARCH";
    public static final String RUN_ACTION_LABEL="RUN_ACTION_LABEL";
    public static final String MENU_SELECT_OBJECT_TYPES = "MENU_SELECT_OBJECT_TYPES";
    public static final String CODE_TEMPLATE_INFO_SEARCH="CODE_TEMPLATE_INFO_SEARCH";
    public static final String NAVIGATOR_COLLAPSEALL_LABEL="NAVIGATOR_COLLAPSEALL_LABEL";
    public static final String EXPORT_HTML_PREF_SEARCH="EXPORT_HTML_PREF_SEARCH";
    public static final String IMPORT_DELIMITED_PREF="IMPORT_DELIMITED_PREF";
    public static final String DATA_EDITOR_CATEGORY="DATA_EDITOR_CATEGORY";
    public static final String OPEN_OBJECT_MENU="OPEN_OBJECT_MENU";
    public static final String COPY_MNEMONIC="COPY_MNEMONIC";
    public static final String EXPORT_PREF_SEARCH="EXPORT_PREF_SEARCH";
    public static final String EDITCODEBROKEN_ICON="EDITCODEBROKEN_ICON";
    public static final String DIFF_SEARCH="DIFF_SEARCH";
    public static final String PLSQL_COMPILER_OPTIONS = "PLSQL_COMPILER_OPTIONS";
    public static final String IMPORT_MNEMONIC="IMPORT_MNEMONIC";
    public static final String DEBUG_ACTION_LABEL="DEBUG_ACTION_LABEL";
    public static final String QUERY_BUILDER_ACTION="QUERY_BUILDER_ACTION";
    public static final String SQL_FORMATTER_SEARCH="SQL_FORMATTER_SEARCH";
    public static final String DATA_WIZARD_TITLE="DATA_WIZARD_TITLE";
    public static final String EXPORT_SEARCH="EXPORT_SEARCH";
    public static final String EXPORT_LOADER_PREF_SEARCH="EXPORT_LOADER_PREF_SEARCH";
    public static final String IMPORT_PREF="IMPORT_PREF";
    public static final String URLFILECHOOSER_PREF="URLFILECHOOSER_PREF";
    public static final String LICENSING_EDITOR="LICENSING_EDITOR";
    public static final String OSCHI_WIZARD_TITLE="OSCHI_WIZARD_TITLE";
    public static final String IMPORT_MODE_INSERT_PREF="IMPORT_MODE_INSERT_PREF";
    public static final String DATAED_CELLPOPUP="DATAED_CELLPOPUP";
    public static final String REPORTS_PREFS="REPORTS_PREFS";
    public static final String EXPORT_TEXT_PREF_SEARCH="EXPORT_TEXT_PREF_SEARCH";
    public static final String REORG_WIZARD_TITLE="REORG_WIZARD_TITLE";
    public static final String PKS_SOURCE_FILE="PKS_SOURCE_FILE";
    public static final String PACKAGED_SHOW_NAVIGATOR="PACKAGED_SHOW_NAVIGATOR";
    public static final String IMPORT_CSV_PREF_SEARCH="IMPORT_CSV_PREF_SEARCH";
    public static final String OBJECTVIEWER_INFO="OBJECTVIEWER_INFO";
    public static final String REFACTOR_BLOCK="REFACTOR_BLOCK";
    /**
     * Keys are listed in no particular order, so a new one can go anywhere in this block; the
     * compiler rejects a duplicate field name, but two fields given the same string value would
     * not be detected and would read the same bundle entry.
     */
    public static final String ORACLE_FORMATTING_SEARCH="ORACLE_FORMATTING_SEARCH";
    /**
     * Base name of the bundle, equal to this class's fully qualified name; being a compile-time
     * constant, it already holds this value when the INSTANCE initializer below runs the
     * constructor, even though the two are initialized in the same pass.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.DBDevExtensionResource";
    /**
     * Created eagerly when the class is initialized, which the JVM performs once under its own
     * lock, so every static method sees the same fully constructed object without further
     * synchronization; if the constructor throws, initialization fails and later uses of the class
     * fail too, with ExceptionInInitializerError the first time and NoClassDefFoundError
     * afterwards.
     */
    private static final DBDevExtensionResource INSTANCE =
        new DBDevExtensionResource();

    /**
     * Private so that INSTANCE stays the only object of this class; it hands the bundle name and
     * the loader that loaded this class to the superclass constructor.
     */
    private DBDevExtensionResource() {
        super(BUNDLE_NAME, DBDevExtensionResource.class.getClassLoader());
    }

    /**
     * Returns the ResourceBundle held by the shared instance, for callers that need the bundle
     * object itself, for example to enumerate its keys, rather than one converted value.
     */
    public static ResourceBundle getBundle() {
        // INSTANCE is never null here, because class initialization, which assigns it, completes
        // before any static method body of this class can run.
        return INSTANCE.getResourceBundle();
    }

    /**
     * Main text lookup; the result is whatever getStringImpl on the shared instance returns for
     * the key, so its handling of an unknown or null key is that of MessagesBase.
     */
    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Short alias that calls getString, so the two return the same value for the same key; a
     * change to getString carries over to this method as well.
     */
    public static String get(String key) {
        return getString(key);
    }

    /**
     * Resolves the key to an AWT Image through the shared instance's getImageImpl; this method
     * converts nothing itself.
     */
    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * Varargs form: format(RECONNECT_MESSAGE, name, 3) reaches formatImpl with args as a
     * two-element Object array holding name and the boxed Integer 3, while
     * format(RECONNECT_MESSAGE) with no extra arguments passes a zero-length array rather than
     * null; how the arguments are placed into the text is decided by formatImpl.
     */
    public static String format(String key, Object... args) {
        return INSTANCE.formatImpl(key, args);
    }

    /**
     * Swing Icon counterpart of getImage, returning whatever getIconImpl yields for the same kind
     * of key-based lookup.
     */
    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }

    /**
     * Returns a boxed Integer from getIntegerImpl; a caller that assigns the result to an int
     * unboxes it, and that throws NullPointerException whenever the returned value is null.
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }

}
