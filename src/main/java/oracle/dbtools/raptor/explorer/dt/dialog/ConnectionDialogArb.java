/*
 * Resource-key holder and accessor for the connection dialog's localized text. The String
 * constants name entries in the bundle given by BUNDLE_NAME. The static methods forward a key to
 * one eagerly built instance of this class, which takes its lookup logic from MessagesBase.
 * Callers never create an object; they pass a constant such as CONNECTION_DIALOG_TITLE to
 * getString or format.
 */
package oracle.dbtools.raptor.explorer.dt.dialog;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * The class extends MessagesBase only to bind it to this bundle and class loader; every lookup
 * method called below is inherited.
 */
public class ConnectionDialogArb extends MessagesBase {

	/**
	 * Each constant holds its own name as its value. Callers pass these to getString, get, format,
	 * getImage, getIcon or getInteger instead of typing the literal, so a misspelled key becomes a
	 * compile error rather than a failed bundle lookup.
	 */
	public static final String CONNECTION_DIALOG_DETAILS_TABNAME_TNS = "CONNECTION_DIALOG_DETAILS_TABNAME_TNS";
	public static final String CONNECTION_TYPE = "CONNECTION_TYPE";
	public static final String CONNECTION_DIALOG_NEW_CONNNAME = "CONNECTION_DIALOG_NEW_CONNNAME";
	/**
	 * Declaration order means nothing to the lookup. Keys sharing a prefix, such as the SSH_ ones,
	 * are spread through the list. Reusing an existing name fails to compile, but two names given
	 * the same value would compile and share one bundle entry.
	 */
	public static final String SSH_BUTTON_ENABLE = "SSH_BUTTON_ENABLE";
	public static final String CONNECTION_DIALOG_DETAILS_URL = "CONNECTION_DIALOG_DETAILS_URL";
	public static final String ADVANCED_TITLE = "ADVANCED_TITLE";
	public static final String CONNECTION_DIALOG_DETAILS_SERVICE = "CONNECTION_DIALOG_DETAILS_SERVICE";
	public static final String CONNECTION_DIALOG_LIST_HEADER_HOST = "CONNECTION_DIALOG_LIST_HEADER_HOST";
	public static final String CONNECTION_DIALOG_LIST_HEADER_DETAIL = "CONNECTION_DIALOG_LIST_HEADER_DETAIL";
    public static final String LABEL_HTTP_PROXY_PORT = "LABEL_HTTP_PROXY_PORT";
    public static final String LDAP_DB_SERVICE = "LDAP_DB_SERVICE";
    public static final String CONNECTION_DIALOG_BIGFILE_PROMPT_MESSAGE = "CONNECTION_DIALOG_BIGFILE_PROMPT_MESSAGE";
    public static final String SSH_ERROR_BAD_PK_FILE = "SSH_ERROR_BAD_PK_FILE";
    public static final String SSH_BUTTON_KEY_FILE = "SSH_BUTTON_KEY_FILE";
    public static final String SSH_BUTTON_BROWSE = "SSH_BUTTON_BROWSE";
    public static final String LDAP_PASSWORD = "LDAP_PASSWORD";
    public static final String PROXY_TAB_NAME = "PROXY_TAB_NAME";
    public static final String CONNECTION_DIALOG_BUTTON_CLEAR = "CONNECTION_DIALOG_BUTTON_CLEAR";
    public static final String LDAP_USER = "LDAP_USER";
    public static final String CONNECTION_DIALOG_DETAILS_SID = "CONNECTION_DIALOG_DETAILS_SID";
    public static final String CONNECTION_DIALOG_DETAILS_ROLE = "CONNECTION_DIALOG_DETAILS_ROLE";
    public static final String SQL_SERVER_CONNECTION_ERROR = "SQL_SERVER_CONNECTION_ERROR";
    public static final String ADVANCED_BUTTON = "ADVANCED_BUTTON";
    public static final String HTTP_PROXY_TAB = "HTTP_PROXY_TAB";
    public static final String AUTHENTICATION_TYPE = "AUTHENTICATION_TYPE";
    public static final String MONGO_CONNECTION_ERROR = "MONGO_CONNECTION_ERROR";
    public static final String ORACLE_DETAILS_TAB = "ORACLE_DETAILS_TAB";
    public static final String CONNECTION_DIALOG_LIST_HEADER_PORT = "CONNECTION_DIALOG_LIST_HEADER_PORT";
    public static final String SSH_TAB_NAME = "SSH_TAB_NAME";
    public static final String CONNECTION_DIALOG_DETAILS_SQLNETNAME = "CONNECTION_DIALOG_DETAILS_SQLNETNAME";
    public static final String SSH_ERROR_HOST = "SSH_ERROR_HOST";
    public static final String TAB_AUTHENTICATION = "TAB_AUTHENTICATION";
    public static final String CONNECTION_DIALOG_DETAILS_NAME = "CONNECTION_DIALOG_DETAILS_NAME";
    public static final String CONNECTION_DIALOG_LIST_HEADER_NAME = "CONNECTION_DIALOG_LIST_HEADER_NAME";
    public static final String CONNECTION_DIALOG_LIST_HEADER_SID = "CONNECTION_DIALOG_LIST_HEADER_SID";
    public static final String CONNECTION_DIALOG_BUTTON_TEST = "CONNECTION_DIALOG_BUTTON_TEST";
    public static final String CONNECTION_DIALOG_DETAILS_SCHEMA = "CONNECTION_DIALOG_DETAILS_SCHEMA";
    public static final String CONNECTION_DIALOG_DETAILS_PORT = "CONNECTION_DIALOG_DETAILS_PORT";
    public static final String PROXY_PASSWORD = "PROXY_PASSWORD";
    public static final String HTTP_PROXY_OPTION_CUSTOM = "HTTP_PROXY_OPTION_CUSTOM";
    public static final String PROXY_ENABLE = "PROXY_ENABLE";
    public static final String SSH_AUTHORIZATION_TITLE =  "SSH_AUTHORIZATION_TITLE";
	public static final String SSH_ERROR_USERNAME = "SSH_ERROR_USERNAME";
	public static final String CONNECTION_DIALOG_BIGFILE_PROMPT_REMEMBER = "CONNECTION_DIALOG_BIGFILE_PROMPT_REMEMBER";
    public static final String LABEL_HTTP_PROXY_HOST = "LABEL_HTTP_PROXY_HOST";
    public static final String CONNECTION_DIALOG_BUTTON_SAVE = "CONNECTION_DIALOG_BUTTON_SAVE";
	public static final String ORACLE_ADVANCED_PROPERTY_NAME = "ORACLE_ADVANCED_PROPERTY_NAME";
    public static final String CONNECTION_DIALOG_DETAILS_TNSNAME = "CONNECTION_DIALOG_DETAILS_TNSNAME";
    public static final String SSH_ERROR_PORT = "SSH_ERROR_PORT";
    public static final String SSH_AUTHORIZATION_REQUIRED_TITLE = "SSH_AUTHORIZATION_REQUIRED_TITLE";
    public static final String LDAP_USER_ERROR = "LDAP_USER_ERROR";
    public static final String LDAP_HOST_AND_PORT = "LDAP_HOST_AND_PORT";
	public static final String PROXY_TYPE = "PROXY_TYPE";
    public static final String SSH_TITLE_KEY_FILE = "SSH_TITLE_KEY_FILE";
    public static final String CONNECTION_DIALOG_ERROR_MESSAGE_CONNECTION_NAME_NULL = "CONNECTION_DIALOG_ERROR_MESSAGE_CONNECTION_NAME_NULL";
    public static final String ORACLE_ADVANCED_USE_OCI = "ORACLE_ADVANCED_USE_OCI";
    public static final String CONNECTION_DIALOG_STATUS = "CONNECTION_DIALOG_STATUS";
    public static final String SSH_LABEL_PORT = "SSH_LABEL_PORT";
    public static final String CONNECTION_DIALOG_DETAILS_ROLE_DEFAULT = "CONNECTION_DIALOG_DETAILS_ROLE_DEFAULT";
    public static final String CONNECTION_DIALOG_DETAILS = "CONNECTION_DIALOG_DETAILS";
    public static final String CONNECTION_DIALOG_STATUS_SUCCESS = "CONNECTION_DIALOG_STATUS_SUCCESS";
    public static final String CONNECTION_DIALOG_TITLE = "CONNECTION_DIALOG_TITLE";
    public static final String CONNECTION_DIALOG_DETAILS_HOST = "CONNECTION_DIALOG_DETAILS_HOST";
    public static final String CONNECTION_DIALOG_DETAILS_TABNAME_BASIC = "CONNECTION_DIALOG_DETAILS_TABNAME_BASIC";
    public static final String AUTHENTICATION_TYPE_OS = "AUTHENTICATION_TYPE_OS";
    public static final String LDAP_CONTEXT = "LDAP_CONTEXT";
    public static final String HTTP_PROXY_OPTION_NONE = "HTTP_PROXY_OPTION_NONE";
    public static final String HTTP_PROXY_OPTION_GLOBAL = "HTTP_PROXY_OPTION_GLOBAL";
    public static final String CONNECTION_DIALOG_DETAILS_TYPE = "CONNECTION_DIALOG_DETAILS_TYPE";
    public static final String CONNECTION_DIALOG_DETAILS_PASSWORD = "CONNECTION_DIALOG_DETAILS_PASSWORD";
    public static final String SSH_LABEL_HOST = "SSH_LABEL_HOST";
    public static final String MYSQL_CONNECTION_ERROR = "MYSQL_CONNECTION_ERROR";
    public static final String LDAP_PASSWORD_ERROR = "LDAP_PASSWORD_ERROR";
    public static final String CONNECTION_DIALOG_DETAILS_COLOR = "CONNECTION_DIALOG_DETAILS_COLOR";
    public static final String SSH_LABEL_KEY_FILE = "SSH_LABEL_KEY_FILE";
    public static final String ORACLE_ADVANCED_TAB = "ORACLE_ADVANCED_TAB";
    public static final String CONNECTION_DIALOG_BUTTON_CONNECT = "CONNECTION_DIALOG_BUTTON_CONNECT";
    public static final String LDAP_SERVER = "LDAP_SERVER";
    public static final String CONNECTION_DIALOG_STATUS_FAILURE = "CONNECTION_DIALOG_STATUS_FAILURE";
    public static final String CONNECTION_DIALOG_DETAILS_USER = "CONNECTION_DIALOG_DETAILS_USER";
    /**
     * The value repeats the name letter for letter, and the bundle entry must use that exact
     * spelling. Renaming only the constant leaves the value, and so the lookup, unchanged.
     * Changing the value requires the bundle entry to change with it.
     */
    public static final String AUTHENTICATION_TYUPE_KERBEROS = "AUTHENTICATION_TYUPE_KERBEROS";
    public static final String SSH_ERROR_MISSING_PK_FILE = "SSH_ERROR_MISSING_PK_FILE";
	public static final String ORACLE_ADVANCED_PROPERTY_VALUE = "ORACLE_ADVANCED_PROPERTY_VALUE";
    public static final String PROXY_DN = "PROXY_DN";
    public static final String CONNECTION_DIALOG_DETAILS_TABNAME_ADVANCED = "CONNECTION_DIALOG_DETAILS_TABNAME_ADVANCED";
    public static final String CONNECTION_DIALOG_BIGFILE_PROMPT_TITLE = "CONNECTION_DIALOG_BIGFILE_PROMPT_TITLE";
    public static final String AUTHENTICATION_TYPE_DEFAULT = "AUTHENTICATION_TYPE_DEFAULT";
    public static final String SSH_LABEL_USERNAME = "SSH_LABEL_USERNAME";
    public static final String CONNECTION_DIALOG_LIST_HEADER_USER = "CONNECTION_DIALOG_LIST_HEADER_USER";
    public static final String CONNECTION_DIALOG_DETAILS_SAVE_PASSWORD = "CONNECTION_DIALOG_DETAILS_SAVE_PASSWORD";

    /**
     * This matches the class's fully qualified name. As a compile-time constant it is inlined, so
     * it is already set when the INSTANCE initializer below runs the constructor.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.explorer.dt.dialog.ConnectionDialogArb";  //$NON-NLS-1$
    /**
     * The instance is created during class initialization, which the first static method call
     * triggers. Reading a key constant alone does not trigger it, since compile-time constants are
     * inlined at the call site.
     */
    private static final ConnectionDialogArb INSTANCE = new ConnectionDialogArb();

    /**
     * The constructor is private, so INSTANCE is the only object. It hands MessagesBase the bundle
     * name together with this class's own class loader.
     */
    private ConnectionDialogArb() {
        super(BUNDLE_NAME, ConnectionDialogArb.class.getClassLoader());
    }

    /**
     * Returns the bundle held by the single instance, for callers that need it as a whole rather
     * than one key at a time.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    /**
     * getString and get below call the same getStringImpl, so they return identical results for
     * the same key.
     */
    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    public static String get(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Image, icon and integer lookups use the same keys and instance as the string methods. What
     * each returns for a missing or mismatched entry is decided by MessagesBase.
     */
    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * parms arrives as an Object array, empty when only a key is given, and is passed on unchanged
     * for formatImpl to combine with the entry. For example, format(key, name) passes a
     * one-element array.
     */
    public static String format(String key, Object... parms) {
        return INSTANCE.formatImpl(key, parms);
        }

    public static Icon getIcon(String key) {
		return INSTANCE.getIconImpl(key);
	}
	
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }

}
