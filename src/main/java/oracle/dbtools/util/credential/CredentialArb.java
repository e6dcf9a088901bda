/*
 * Supplies localized strings, images, icons and integers for the credential panels, update dialogs
 * and popups, and the drop dialog, all through static methods. Each public constant is a lookup
 * key whose value equals its own name, so a caller writes
 * CredentialArb.get(CredentialArb.DROP_DIALOG_TITLE). A single private instance is built once,
 * when the class initializes, from the bundle name and this class's own loader. Every static
 * accessor forwards the key to the matching inherited Impl method on that instance.
 */
package oracle.dbtools.util.credential;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Externalize Strings for the Credential class.
 */
public class CredentialArb extends MessagesBase {
    /**
     * The keys fall into groups by prefix: CREDENTIALPANEL_ labels, CREDENTIALUPDATEDIALOG_
     * tooltips, CREDENTIALUPDATEPOPUP_ texts and DROP_ dialog strings. Each value is the exact key
     * looked up in the bundle, so renaming a value without renaming the bundle entry breaks that
     * lookup.
     */
    public static final String DROP_DIALOG_TITLE_CREDENTIAL = "DROP_DIALOG_TITLE_CREDENTIAL";
    public static final String CREDENTIALCREATEDIALOG_TITLE = "CREDENTIALCREATEDIALOG_TITLE";
    public static final String CREDENTIALPANEL_USERNAME_LABEL = "CREDENTIALPANEL_USERNAME_LABEL";
    public static final String CREDENTIALUPDATEDIALOG_WINDOWSDOMAIN_TOOLTIP = "CREDENTIALUPDATEDIALOG_WINDOWSDOMAIN_TOOLTIP";
    public static final String DROP_DIALOG_NAME = "DROP_DIALOG_NAME";
    public static final String CREDENTIALUPDATEPOPUP_USERNAME_TEXT = "CREDENTIALUPDATEPOPUP_USERNAME_TEXT";
    public static final String DROP_DIALOG_MSG_CREDENTIAL = "DROP_DIALOG_MSG_CREDENTIAL";
    public static final String DROP_FORCE_LABEL = "DROP_FORCE_LABEL";
    public static final String CREDENTIALPANEL_NAME_LABEL = "CREDENTIALPANEL_NAME_LABEL";
    public static final String CREDENTIALUPDATEDIALOG_TITLE = "CREDENTIALUPDATEDIALOG_TITLE";
    public static final String CREDENTIALUPDATEPOPUP_PASSWORD_TEXT = "CREDENTIALUPDATEPOPUP_PASSWORD_TEXT";
    public static final String CREDENTIALPANEL_DESC_LABEL = "CREDENTIALPANEL_DESC_LABEL";
    public static final String CREDENTIALUPDATEDIALOG_COMMENTS_TOOLTIP = "CREDENTIALUPDATEDIALOG_COMMENTS_TOOLTIP";
    public static final String CREDENTIALPANEL_DATABASE_ROLE_LABEL = "CREDENTIALPANEL_DATABASE_ROLE_LABEL";
    public static final String CREDENTIALPANEL_PASSWORD_LABEL = "CREDENTIALPANEL_PASSWORD_LABEL";
    public static final String CREDENTIALUPDATEPOPUP_DATABASEROLE_TEXT = "CREDENTIALUPDATEPOPUP_DATABASEROLE_TEXT";
    public static final String CREDENTIALUPDATEPOPUP_WINDOWSDOMAIN_TEXT = "CREDENTIALUPDATEPOPUP_WINDOWSDOMAIN_TEXT";
    public static final String CREDENTIALPANEL_WINDOWS_DOMAIN_LABEL = "CREDENTIALPANEL_WINDOWS_DOMAIN_LABEL";
    public static final String CREDENTIALUPDATEPOPUP_COMMENTS_TEXT = "CREDENTIALUPDATEPOPUP_COMMENTS_TEXT";
    public static final String DROP_DIALOG_TITLE = "DROP_DIALOG_TITLE";
    public static final String DROP_DIALOG_NAME_CREDENTIAL = "DROP_DIALOG_NAME_CREDENTIAL";
    public static final String CREDENTIALUPDATEPOPUP_OWNER_TEXT = "CREDENTIALUPDATEPOPUP_OWNER_TEXT";
    public static final String CREDENTIALUPDATEDIALOG_PASSWORD_TOOLTIP = "CREDENTIALUPDATEDIALOG_PASSWORD_TOOLTIP";
    public static final String CREDENTIALUPDATEDIALOG_ENABLED_TOOLTIP = "CREDENTIALUPDATEDIALOG_ENABLED_TOOLTIP";
    public static final String CREDENTIALUPDATEDIALOG_OWNER_TOOLTIP = "CREDENTIALUPDATEDIALOG_OWNER_TOOLTIP";
    public static final String CREDENTIALUPDATEDIALOG_DATABASEROLE_TOOLTIP = "CREDENTIALUPDATEDIALOG_DATABASEROLE_TOOLTIP";
    public static final String DROP_DIALOG_MSG = "DROP_DIALOG_MSG";
    public static final String CREDENTIALUPDATEPOPUP_ENABLED_TEXT = "CREDENTIALUPDATEPOPUP_ENABLED_TEXT";
    public static final String CREDENTIALPANEL_ENABLED_LABEL = "CREDENTIALPANEL_ENABLED_LABEL";
    public static final String CREDENTIALUPDATEDIALOG_NAME_TOOLTIP = "CREDENTIALUPDATEDIALOG_NAME_TOOLTIP";
    public static final String CREDENTIALUPDATEPOPUP_NAME_TEXT = "CREDENTIALUPDATEPOPUP_NAME_TEXT";
    public static final String CREDENTIALPANEL_SCHEMA_LABEL = "CREDENTIALPANEL_SCHEMA_LABEL";
    public static final String CREDENTIALUPDATEDIALOG_USERNAME_TOOLTIP = "CREDENTIALUPDATEDIALOG_USERNAME_TOOLTIP";

    /**
     * The bundle base name matches this class's fully qualified name.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.util.credential.CredentialArb"; //$NON-NLS-1$

    /**
     * The instance is created during class initialization, so it exists before any static accessor
     * can run. The private constructor keeps it the only instance.
     */
    private static final CredentialArb INSTANCE = new CredentialArb();

    /**
     * The superclass receives the loader that loaded this class, not the caller's context loader.
     */
    private CredentialArb() {
        super(BUNDLE_NAME, CredentialArb.class.getClassLoader());
    }

    /**
     * Exposes the underlying bundle for callers that need to read or iterate keys directly instead
     * of going through a single lookup.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * This is a short alias of getString and behaves the same way.
     */
    public static String get(String key) {
        return getString(key);
    }

    /**
     * Like the string lookups, the image, icon and integer accessors below only forward the key to
     * the inherited implementation on the shared instance.
     */
    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * The key and parameters are forwarded unchanged. A call with no parameters arrives as a
     * zero-length array, not null.
     */
    public static String format(String key, Object... parameters) {
        return INSTANCE.formatImpl(key, parameters);
    }

    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }

    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
