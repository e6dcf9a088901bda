/*
 * Gives the APEX import code static, typed access to its localized strings, images, icons,
 * integers and formatted messages. Each public constant is a resource key whose value equals its
 * own name, and callers pass those keys to the static getters. Every getter delegates to one
 * instance built when the class initializes, whose MessagesBase superclass is given the bundle
 * named by BUNDLE_NAME, so all callers share the same bundle.
 */
package oracle.dbtools.raptor.apex.importer;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class ApexImportArb extends MessagesBase {
    /**
     * Each key string matches its constant name, so adding a message means adding a constant here
     * and an entry of the same name in the bundle; a key missing from the bundle is not caught at
     * compile time.
     */
    public static final String DEPLOY_TO_NO_CONN = "DEPLOY_TO_NO_CONN";
    public static final String CANCEL_LABEL = "CANCEL_LABEL";
    public static final String APP_NAME = "APP_NAME";
    public static final String CURRENT_APPLICATION = "CURRENT_APPLICATION";
    public static final String INSTALL_SCRIPT = "INSTALL_SCRIPT";
    public static final String ID_NOT_DECIMAL = "ID_NOT_DECIMAL";
    public static final String STATUS_NOT_SUPPORTED = "STATUS_NOT_SUPPORTED";
    public static final String IMPORTING_MSG = "IMPORTING_MSG";
    public static final String CUSTOM_ID = "CUSTOM_ID";
    public static final String IMPORT_TITLE = "IMPORT_TITLE";
    public static final String ALIAS_NAME = "ALIAS_NAME";
    public static final String OVERWRITE_ID = "OVERWRITE_ID";
    public static final String REVIEW_FILE = "REVIEW_FILE";
    public static final String DEPLOY_TITLE = "DEPLOY_TITLE";
    public static final String APEX_301_REQUIRED = "APEX_301_REQUIRED";
    public static final String CONTAINS_UNINSTALL_SCRIPT = "CONTAINS_UNINSTALL_SCRIPT";
    public static final String RUN_INSTALL = "RUN_INSTALL";
    public static final String PUBLISH_QUERY_HELP = "PUBLISH_QUERY_HELP";
    public static final String CONFIRM_DROP_APPLICATION = "CONFIRM_DROP_APPLICATION";
    public static final String ID_TITLE = "ID_TITLE";
    public static final String WIZ_IMAGE = "WIZ_IMAGE";
    public static final String DROP_HELP = "DROP_HELP";
    public static final String PARSE_AS = "PARSE_AS";
    public static final String AUTO_NEW_ID = "AUTO_NEW_ID";
    public static final String FILE_NOT_VALID = "FILE_NOT_VALID";
    public static final String IMPORT_FILE_BROWSE = "IMPORT_FILE_BROWSE";
    public static final String NEW_ID = "NEW_ID";
    public static final String IMPORT_FILE_ENCODING = "IMPORT_FILE_ENCODING";
    public static final String INVALID_ID = "INVALID_ID";
    public static final String OVERWRITE_MUST_BE_CHECKED = "OVERWRITE_MUST_BE_CHECKED";
    public static final String CONN_PROMPT = "CONN_PROMPT";
    public static final String COMPLETE_TITLE = "COMPLETE_TITLE";
    public static final String FINISH_TITLE = "FINISH_TITLE";
    public static final String DEPLOY_TO_CONN = "DEPLOY_TO_CONN";
    public static final String ID_UNAVAIL = "ID_UNAVAIL";
    public static final String RUNNING_INSTALL = "RUNNING_INSTALL";
    public static final String FILE_REQUIRED = "FILE_REQUIRED";
    public static final String EXPORTING = "EXPORTING";
    public static final String CONTAINS_CONDITIONAL_UNINSTALL_SCRIPT =
        "CONTAINS_CONDITIONAL_UNINSTALL_SCRIPT";
    public static final String WORKSPACE_PROMPT = "WORKSPACE_PROMPT";
    public static final String COMPLETE = "COMPLETE";
    public static final String NO_WORKSPACE = "NO_WORKSPACE";
    public static final String APPLICATION_DROPPED = "APPLICATION_DROPPED";
    public static final String IMPORTING = "IMPORTING";
    public static final String ID_OPTIONS = "ID_OPTIONS";
    public static final String DEPLOY_WIZ_TITLE = "DEPLOY_WIZ_TITLE";
    public static final String CONTAINS_CONDITIONAL_INSTALL_SCRIPT =
        "CONTAINS_CONDITIONAL_INSTALL_SCRIPT";
    public static final String RUN_UNINSTALL = "RUN_UNINSTALL";
    public static final String APEX_42_REQUIRED = "APEX_42_REQUIRED";
    public static final String IMPORT_FILE_PROMPT = "IMPORT_FILE_PROMPT";
    public static final String PUBLISHED_QUERY = "PUBLISHED_QUERY";
    public static final String PUBLISH_QUERY = "PUBLISH_QUERY";
    public static final String FILE_TITLE = "FILE_TITLE";
    public static final String BACK_OR_CANCEL_LABEL = "BACK_OR_CANCEL_LABEL";
    public static final String ALIAS_IN_USE = "ALIAS_IN_USE";
    public static final String FILE_NOT_FOUND = "FILE_NOT_FOUND";
    public static final String RUN_OPTIONS = "RUN_OPTIONS";
    public static final String FILE_TEXT = "FILE_TEXT";
    public static final String CONTAINS_INSTALL_SCRIPT = "CONTAINS_INSTALL_SCRIPT";

    /**
     * Base name of the bundle; it equals this class's own fully qualified name.
     */
    private static final String BUNDLE_NAME =
        "oracle.dbtools.raptor.apex.importer.ApexImportArb";
    /**
     * Built once during class initialization, after BUNDLE_NAME above is already set, and shared
     * by every static method below.
     */
    private static final ApexImportArb INSTANCE = new ApexImportArb();

    /**
     * Private so INSTANCE is the only object; it passes the bundle name together with this class's
     * own class loader to MessagesBase.
     */
    private ApexImportArb() {
        super(BUNDLE_NAME, ApexImportArb.class.getClassLoader());
    }

    /**
     * Exposes the underlying ResourceBundle for callers that need the raw bundle API rather than
     * single lookups.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    /**
     * Looks up key in the shared bundle; for example getString(FILE_TITLE) supplies the page title
     * that ApexImportFilePanel sets in its constructor.
     */
    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Short alias that only forwards to getString.
     */
    public static String get(String key) {
        return getString(key);
    }

    /**
     * Image, icon and integer lookups use the same key scheme as strings, for example WIZ_IMAGE
     * for an image key.
     */
    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * Fills the localized pattern stored under key with args through the instance's formatImpl.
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
