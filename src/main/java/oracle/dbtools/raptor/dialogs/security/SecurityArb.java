/*
 * Gives the security dialogs static access to localized strings, images, icons and numbers from
 * one resource bundle. Each public constant is a key whose value equals its own name. The static
 * methods pass the key to one shared instance built on MessagesBase. The quota table, role panel
 * and role dialog pass these constants to getString.
 */
package oracle.dbtools.raptor.dialogs.security;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class SecurityArb extends MessagesBase {

    /**
     * The NON-NLS markers tell string-externalization tooling that these key literals are not
     * meant to be translated.
     */
    public static final String GRANT_ALL_BUTTON = "GRANT_ALL_BUTTON"; //$NON-NLS-1$
    public static final String DEFAULT_ALL_BUTTON = "DEFAULT_ALL_BUTTON"; //$NON-NLS-1$
    public static final String SYS_PRIV_IS_ADMIN_LABEL = "SYS_PRIV_IS_ADMIN_LABEL"; //$NON-NLS-1$
    public static final String DEFAULT_NONE_BUTTON = "DEFAULT_NONE_BUTTON"; //$NON-NLS-1$
    public static final String DROP_USER_TITLE = "DROP_USER_TITLE"; //$NON-NLS-1$
    public static final String ERROR_TITLE = "ERROR_TITLE"; //$NON-NLS-1$
    public static final String SQL_FAILURE = "SQL_FAILURE"; //$NON-NLS-1$
    public static final String QUOTAS_TAB = "QUOTAS_TAB"; //$NON-NLS-1$
    public static final String SQL_SUCCESS = "SQL_SUCCESS"; //$NON-NLS-1$
    /**
     * RoleDialog.getTitle picks CREATE_ROLE_TITLE or EDIT_ROLE_TITLE, depending on whether the
     * operation is EDIT.
     */
    public static final String CREATE_ROLE_TITLE = "CREATE_ROLE_TITLE"; //$NON-NLS-1$
    public static final String EDITION_ENABLED_LABEL = "EDITION_ENABLED_LABEL"; //$NON-NLS-1$
    public static final String SHARDED_USER_LABEL = "SHARDED_USER_LABEL"; //$NON-NLS-1$
    public static final String UNLOCK_USER_TITLE = "UNLOCK_USER_TITLE"; //$NON-NLS-1$
    /**
     * RolePanel uses NEW_PASSWORD_LABEL and CONFIRM_PASSWORD_LABEL both as visible label text and
     * as accessible names for the password fields.
     */
    public static final String NEW_PASSWORD_LABEL = "NEW_PASSWORD_LABEL"; //$NON-NLS-1$
    public static final String ACCOUNT_LOCKED_LABEL = "ACCOUNT_LOCKED_LABEL"; //$NON-NLS-1$
    /**
     * RoleDialog shows this under the ERROR_TITLE caption when the two password fields differ.
     */
    public static final String PASSWORDS_NOT_MATCH = "PASSWORDS_NOT_MATCH"; //$NON-NLS-1$
    public static final String PRIVILEGE_LABEL = "PRIVILEGE_LABEL"; //$NON-NLS-1$
    /**
     * UNITS_LABEL, TABLESPACE_LABEL, QUOTA_LABEL and UNLIMITED_LABEL head the four columns of the
     * quota table.
     */
    public static final String UNITS_LABEL = "UNITS_LABEL"; //$NON-NLS-1$
    public static final String TABLESPACE_LABEL = "TABLESPACE_LABEL"; //$NON-NLS-1$
    public static final String CREATE_USER_TITLE = "CREATE_USER_TITLE"; //$NON-NLS-1$
    public static final String ADMIN_LABEL = "ADMIN_LABEL"; //$NON-NLS-1$
    public static final String CONFIRM_PASSWORD_LABEL = "CONFIRM_PASSWORD_LABEL"; //$NON-NLS-1$
    public static final String REVOKE_ALL_BUTTON = "REVOKE_ALL_BUTTON"; //$NON-NLS-1$
    public static final String SQL_LABEL = "SQL_LABEL"; //$NON-NLS-1$
    public static final String QUOTA_LABEL = "QUOTA_LABEL"; //$NON-NLS-1$
    public static final String ADMIN_NONE_BUTTON = "ADMIN_NONE_BUTTON"; //$NON-NLS-1$
    /**
     * Text of the check box that RolePanel adds only in copy-like mode.
     */
    public static final String COPY_OBJECT_PRIVS_LABEL = "COPY_OBJECT_PRIVS_LABEL"; //$NON-NLS-1$
    public static final String UNLIMITED_LABEL = "UNLIMITED_LABEL"; //$NON-NLS-1$
    public static final String SYS_PRIV_NAME_LABEL = "SYS_PRIV_NAME_LABEL"; //$NON-NLS-1$
    public static final String SYS_PRIV_IS_DEFAULT_LABEL = "SYS_PRIV_IS_DEFAULT_LABEL"; //$NON-NLS-1$
    public static final String ROLE_IS_DEFAULT_LABEL = "ROLE_IS_DEFAULT_LABEL"; //$NON-NLS-1$
    public static final String REVOKE_SYS_PRIV_TITLE = "REVOKE_SYS_PRIV_TITLE"; //$NON-NLS-1$
    public static final String ROLE_IS_ADMIN_LABEL = "ROLE_IS_ADMIN_LABEL"; //$NON-NLS-1$
    public static final String TEMP_TABLESPACE_LABEL = "TEMP_TABLESPACE_LABEL"; //$NON-NLS-1$
    public static final String SYS_PRIV_TAB = "SYS_PRIV_TAB"; //$NON-NLS-1$
    public static final String EXPIRE_PASSWORD_TITLE = "EXPIRE_PASSWORD_TITLE"; //$NON-NLS-1$
    public static final String DEFAULT_LABEL = "DEFAULT_LABEL"; //$NON-NLS-1$
    public static final String USER_TAB = "USER_TAB"; //$NON-NLS-1$
    public static final String GRANTED_LABEL = "GRANTED_LABEL"; //$NON-NLS-1$
    public static final String ADMIN_ALL_BUTTON = "ADMIN_ALL_BUTTON"; //$NON-NLS-1$
    public static final String OPERATING_SYSTEM_USER = "OPERATING_SYSTEM_USER"; //$NON-NLS-1$
    public static final String GRANT_ROLE_TITLE = "GRANT_ROLE_TITLE"; //$NON-NLS-1$
    public static final String ADMIN_OPTION_LABEL = "ADMIN_OPTION_LABEL"; //$NON-NLS-1$
    /**
     * RolePanel uses this for the name label and as the name field's accessible name.
     */
    public static final String ROLE_NAME_LABEL = "ROLE_NAME_LABEL"; //$NON-NLS-1$
    public static final String SUCCESS_TITLE = "SUCCESS_TITLE"; //$NON-NLS-1$
    public static final String USER_NAME_LABEL = "USER_NAME_LABEL"; //$NON-NLS-1$
    public static final String GRANT_SYS_PRIV_TITLE = "GRANT_SYS_PRIV_TITLE"; //$NON-NLS-1$
    public static final String REVOKE_ROLE_TITLE = "REVOKE_ROLE_TITLE"; //$NON-NLS-1$
    public static final String PASSWORD_EXPIRED_LABEL = "PASSWORD_EXPIRED_LABEL"; //$NON-NLS-1$
    public static final String EDIT_USER_TITLE = "EDIT_USER_TITLE"; //$NON-NLS-1$
    /**
     * ROLE_TAB, ROLES_TAB, SYS_PRIV_TAB and SQL_LABEL title RoleDialog's four tabs, in that order.
     */
    public static final String ROLES_TAB = "ROLES_TAB"; //$NON-NLS-1$
    public static final String DROP_ROLE_TITLE = "DROP_ROLE_TITLE"; //$NON-NLS-1$
    public static final String LOCK_USER_TITLE = "LOCK_USER_TITLE"; //$NON-NLS-1$
    public static final String GRANT_OPTION_LABEL = "GRANT_OPTION_LABEL"; //$NON-NLS-1$
    public static final String EDIT_ROLE_TITLE = "EDIT_ROLE_TITLE"; //$NON-NLS-1$
    public static final String ROLE_TAB = "ROLE_TAB"; //$NON-NLS-1$
    public static final String DEFAULT_TABLESPACE_LABEL = "DEFAULT_TABLESPACE_LABEL"; //$NON-NLS-1$
    
    /**
     * Equal to this class's fully qualified name. As a compile-time constant, it is already set
     * when INSTANCE is built during class initialization.
     */
    private static final String BUNDLE_NAME ="oracle.dbtools.raptor.dialogs.security.SecurityArb";
    /**
     * Every static method delegates to this one instance; the private constructor prevents any
     * other.
     */
    private static final SecurityArb INSTANCE=new SecurityArb();

    private SecurityArb() {
        // Passes this class's own class loader for the bundle lookup.
        super(BUNDLE_NAME, SecurityArb.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }
    
    /**
     * The key should be one of these constants or another key present in the bundle; what an
     * absent key returns is up to MessagesBase.
     */
    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * A shorter alias for getString.
     */
    public static String get(String key) {
        return getString(key);
    }
    
    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }
    
    /**
     * The args are varargs, so callers can pass the values inline after the key.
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
