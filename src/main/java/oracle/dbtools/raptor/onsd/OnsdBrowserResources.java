/*
 * Gives static access to this package's resource bundle of strings, formatted messages, images,
 * icons and integers. The constants name the bundle keys, and each constant's value is its own
 * name. A single private instance is built from the bundle's base name and this class's loader,
 * and every static accessor hands its key to the matching method inherited from MessagesBase.
 */
package oracle.dbtools.raptor.onsd;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Extends MessagesBase, which supplies the lookup logic behind the static accessors.
 */
public class OnsdBrowserResources extends MessagesBase {
  // Static keys for each string in the resource bundle
  public static final String VERSION_LABEL = "VERSION_LABEL";
  /**
   * Each key string must match an entry in the bundle, so renaming a constant's value breaks its
   * lookup.
   */
  public static final String PROPERTY_LABEL = "PROPERTY_LABEL";
  /**
   * Validation message keys such as this one are used when a required new-connection field is
   * empty.
   */
  public static final String NEW_CONN_MISSING_HOST =
    "NEW_CONN_MISSING_HOST";
  public static final String NEW_CONN_TEST = "NEW_CONN_TEST";
  public static final String NEW_CONN_NAME = "NEW_CONN_NAME";
  /**
   * Icon keys such as this are meant for getIcon or getImage rather than getString.
   */
  public static final String ONSD_OPEN_ICON = "ONSD_OPEN_ICON";
  /**
   * Keys named NEW_CONN_TITLE_*, like this one, title the file and directory choosers of the
   * connection dialog.
   */
  public static final String NEW_CONN_TITLE_WALLET_DIR =
    "NEW_CONN_TITLE_WALLET_DIR";
  public static final String NEW_CONN_STORE_NAME = "NEW_CONN_STORE_NAME";
  public static final String MESSAGE_UNKNOWN_HOST =
    "MESSAGE_UNKNOWN_HOST";
  public static final String NEW_CONN_TITLE_PROP_FILE =
    "NEW_CONN_TITLE_PROP_FILE";
  public static final String NEW_PUBLIC_CONN_SERVICE =
    "NEW_PUBLIC_CONN_SERVICE";
  public static final String ONSD_CONNS_ICON = "ONSD_CONNS_ICON";
  public static final String TABLE_TITLE = "TABLE_TITLE";
  /**
   * Message key for a connection name that is already in use.
   */
  public static final String NEW_CONN_DUPLICATE_NAME =
    "NEW_CONN_DUPLICATE_NAME";
  public static final String NEW_PUBLIC_CONN_LABEL =
    "NEW_PUBLIC_CONN_LABEL";
  public static final String NEW_CONN_PASSWORD = "NEW_CONN_PASSWORD";
  public static final String NEW_CONN_SSL_LABEL = "NEW_CONN_SSL_LABEL";
  public static final String NEW_PUBLIC_SECURITY_LABEL =
    "NEW_PUBLIC_SECURITY_LABEL";
  /**
   * Keys from here on label table, column and constraint details in the browser.
   */
  public static final String TABLE_FULL_NAME_LABEL =
    "TABLE_FULL_NAME_LABEL";
  public static final String CHILD_TABLE_LABEL =
    "CHILD_TABLE_LABEL";
  public static final String PARENT_LABEL =
    "PARENT_LABEL";
  public static final String NEW_PUBLIC_TRANSPORT_LABEL =
    "NEW_PUBLIC_TRANSPORT_LABEL";
  public static final String NEW_CONN_TITLE_PWD_FILE =
    "NEW_CONN_TITLE_PWD_FILE";
  public static final String PK_LABEL =
    "PK_LABEL";
  public static final String PARENT_TABLE_LABEL =
    "PARENT_TABLE_LABEL";
  public static final String EDIT_CONN_TITLE = "EDIT_CONN_TITLE";
  public static final String NEW_CONN_STATUS = "NEW_CONN_STATUS";
  public static final String DEFAULT_LABEL =
    "DEFAULT_LABEL";
  public static final String NEW_CONN_USERNAME = "NEW_CONN_USERNAME";
  /**
   * Key for the task name shown while connecting.
   */
  public static final String TASK_ONSD_CONNECT = "TASK_ONSD_CONNECT";
  public static final String NEW_CONN_TITLE = "NEW_CONN_TITLE";
  public static final String DEFAULT_VALUE_LABEL =
    "DEFAULT_VALUE_LABEL";
  public static final String DESCRIPTION_LABEL =
    "DESCRIPTION_LABEL";
  public static final String NEW_CONN_MISSING_PORT_NUMBER =
    "NEW_CONN_MISSING_PORT_NUMBER";
  public static final String ONSD_CONNECTIONS_NODE = "ONSD_CONNECTIONS_NODE";
  public static final String DATA_LABEL = "DATA_LABEL";
  public static final String NEW_CONN_TITLE_KEY_FILE =
    "NEW_CONN_TITLE_KEY_FILE";
  public static final String NEW_CONN_MISSING_USERNAME =
    "NEW_CONN_MISSING_USERNAME";
  public static final String DETAILS_LABEL =
    "DETAILS_LABEL";
  public static final String NULLABLE_LABEL =
    "NULLABLE_LABEL";
  public static final String NEW_PUBLIC_DB_LABEL =
    "NEW_PUBLIC_DB_LABEL";
  public static final String COLUMN_ID_LABEL =
    "COLUMN_ID_LABEL";
  /**
   * Key for the advanced dialog of public connections.
   */
  public static final String NEW_PUBLIC_CONN_ADV_DIALOG =
    "NEW_PUBLIC_CONN_ADV_DIALOG";
  public static final String FULL_NAME_LABEL = "FULL_NAME_LABEL";
  public static final String NEW_CONN_BROWSE_BTN = "NEW_CONN_BROWSE_BTN";
  public static final String NEW_CONN_MISSING_NAME =
    "NEW_CONN_MISSING_NAME";
  public static final String EDIT_CONN_OPEN_CONN =
    "EDIT_CONN_OPEN_CONN";
  public static final String NEW_CONN_MISSING_HOST_NAME =
    "NEW_CONN_MISSING_HOST_NAME";
  public static final String DATA_TYPE_LABEL =
    "DATA_TYPE_LABEL";
  public static final String NEW_CONN_PORT_NUMBER = "NEW_CONN_PORT_NUMBER";
  public static final String NEW_CONN_SAVE = "NEW_CONN_SAVE";
  public static final String NEW_CONN_CONNECT = "NEW_CONN_CONNECT";
  public static final String COLUMNS_LABEL =
    "COLUMNS_LABEL";
  public static final String TABLE_VERSION_LABEL = "TABLE_VERSION_LABEL";
  public static final String AUTHORIZATION_FAILURE_TITLE =
    "AUTHORIZATION_FAILURE_TITLE";
  public static final String COLUMN_LABEL =
    "COLUMN_LABEL";
  public static final String NEW_CONN_WALLETDIR_LABEL =
    "NEW_CONN_WALLETDIR_LABEL";
  public static final String LENGTH_LABEL =
    "LENGTH_LABEL";
  public static final String NEW_CONN_MISSING_KEY_FILE =
    "NEW_CONN_MISSING_KEY_FILE";
  public static final String NEW_CONN_PROPFILE_LABEL =
    "NEW_CONN_PROPFILE_LABEL";
  public static final String NEW_CONN_KEYFILE_LABEL =
    "NEW_CONN_KEYFILE_LABEL";
  public static final String SELECTOR_TOOLTIP =
    "SELECTOR_TOOLTIP";
  public static final String BASE_DEFAULT_NAME =
    "BASE_DEFAULT_NAME";
  public static final String NEW_CONN_HOST_NAME =
    "NEW_CONN_HOST_NAME";
  public static final String AUTHENTICATION_PWD_TOOLTIP =
    "AUTHENTICATION_PWD_TOOLTIP";
  /**
   * Key for the general icon, alongside ONSD_OPEN_ICON and ONSD_CONNS_ICON.
   */
  public static final String ONSD_ICON = "ONSD_ICON";
  public static final String NAME_LABEL =
    "NAME_LABEL";
  public static final String VALUE_LABEL =
    "VALUE_LABEL";
  public static final String TABLE_NAME_LABEL =
    "TABLE_NAME_LABEL";
  public static final String NEW_CONN_PWDFILE_LABEL =
    "NEW_CONN_PWDFILE_LABEL";
  public static final String NEW_CONN_SSL_REQUIRED =
    "NEW_CONN_SSL_REQUIRED";
  public static final String INDEX_LABEL =
    "INDEX_LABEL";
  public static final String NEW_CONN_MISSING_STORE_NAME =
    "NEW_CONN_MISSING_STORE_NAME";
  /**
   * The value matches the constant name exactly, spelling included.
   */
  public static final String COLUMN_NAME_LABLE =
    "COLUMN_NAME_LABLE";
  public static final String NEW_CONN_CLEAR = "NEW_CONN_CLEAR";
  public static final String COMMENT_LABEL = "COMMENT_LABEL";
  
  /**
   * The base name equals this class's fully qualified name, so the bundle resolves from the same
   * package.
   */
  private static final String BUNDLE_NAME =
    "oracle.dbtools.raptor.onsd.OnsdBrowserResources";
  /**
   * Created once during class initialization; every static accessor goes through this instance.
   */
  private static final OnsdBrowserResources INSTANCE =
    new OnsdBrowserResources();
  
  /**
   * A private constructor keeps INSTANCE as the only object of this class.
   */
  private OnsdBrowserResources() {
    // Uses this class's own loader so the bundle is searched for on the classpath that loaded this
    // class.
    super(BUNDLE_NAME, OnsdBrowserResources.class.getClassLoader());
  }
  
  /**
   * Returns the string that the inherited getStringImpl resolves for the key.
   */
  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }
  
  /** Alias of {@link #getString} */
  public static String get(String key) {
    return getString(key);
  }
  /**
   * Resolves an image key such as ONSD_ICON through the inherited image lookup.
   */
  public static Image getImage(String key) {
    return INSTANCE.getImageImpl(key);
  }
    
  /**
   * The varargs are passed unchanged to formatImpl, which fills them into the message found under
   * the key.
   */
  public static String format(String key, Object... args) {
    return INSTANCE.formatImpl(key, args);
  }
  
  /**
   * Returns the Icon that the inherited getIconImpl resolves for the key.
   */
  public static Icon getIcon(String key) {
    return INSTANCE.getIconImpl(key);
  }

  /**
   * Returns an Integer, a boxed type, from the inherited integer lookup.
   */
  public static Integer getInteger(String key) {
      return INSTANCE.getIntegerImpl(key);
  }
  
}
