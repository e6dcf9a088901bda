/*
 * Gives the import/export wizard static access to its localized strings, images, icons and
 * integers. Every static accessor delegates to one shared instance created at class
 * initialization. That instance is bound to the bundle named by BUNDLE_NAME and to this class's
 * class loader. The public constants are lookup keys, each string equal to its own field name, and
 * the panels and engines pass them to these accessors.
 */
package oracle.dbtools.raptor.connections.impexp;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class ImpExpResources extends MessagesBase {
  /**
   * Each key's string equals its field name, so renaming a field must not change the string unless
   * the bundle entry is renamed to match.
   */
  public static final String TITLE_EXPORT_DIALOG = "TITLE_EXPORT_DIALOG";
  public static final String LABEL_PASSWORDS_EXPORT_KEY = "LABEL_PASSWORDS_EXPORT_KEY";
  public static final String AUTOIMP_MESSAGE_NOT_EXIST = "AUTOIMP_MESSAGE_NOT_EXIST";
  public static final String AUTOIMP_MESSAGE_NO_CONNECTIONS = "AUTOIMP_MESSAGE_NO_CONNECTIONS";
  public static final String LABEL_CONNECTIONS = "LABEL_CONNECTIONS";
  public static final String TITLE_IMPORT_DIALOG = "TITLE_IMPORT_DIALOG";
  public static final String ERROR_MISSING_KEY = "ERROR_MISSING_KEY";
  public static final String CHOSER_TITLE_IMPORT = "CHOSER_TITLE_IMPORT";
  public static final String LABEL_DUPLICATION_MODE = "LABEL_DUPLICATION_MODE";
  public static final String LABEL_DECRYPT_KEY = "LABEL_DECRYPT_KEY";
  public static final String BOILERPLATE_PASSWORDS_EXPORT = "BOILERPLATE_PASSWORDS_EXPORT";
  public static final String OPTION_ENCRYPT_PASSWORDS = "OPTION_ENCRYPT_PASSWORDS";
  public static final String BOILERPLATE_EXPORT = "BOILERPLATE_EXPORT";
  public static final String FILE_READ_ERROR = "FILE_READ_ERROR";
  public static final String USERNAME_LABEL = "USERNAME_LABEL";
  public static final String CONNECTION_NAME_FORMAT = "CONNECTION_NAME_FORMAT";
  public static final String LABEL_KEY = "LABEL_KEY";
  public static final String CHOOSER_TITLE_EXPORT = "CHOOSER_TITLE_EXPORT";
  public static final String AUTOIMP_MESSAGE_NO_FILE = "AUTOIMP_MESSAGE_NO_FILE";
  public static final String TITLE_CONNECTIONS_SELECTION = "TITLE_CONNECTIONS_SELECTION";
  public static final String TITLE_DUPLICATE_CONNECTION = "TITLE_DUPLICATE_CONNECTION";
  public static final String TITLE_SOURCE = "TITLE_SOURCE";
  public static final String PROMPT_EXISTING_CONNECTION = "PROMPT_EXISTING_CONNECTION";
  public static final String CONNECTIONS_LABEL = "CONNECTIONS_LABEL";
  public static final String ERROR_KEY_NOT_VALID = "ERROR_KEY_NOT_VALID";
  public static final String OPTION_STRIP_IMPORTED_PASSWORDS = "OPTION_STRIP_IMPORTED_PASSWORDS";
  public static final String LABEL_PASSWORDS_LEGACY = "LABEL_PASSWORDS_LEGACY";
  public static final String ERROR_CANNOT_WRITE_FILE = "ERROR_CANNOT_WRITE_FILE";
  public static final String BOILERPLATE_PASSWORDS_IMPORT = "BOILERPLATE_PASSWORDS_IMPORT";
  public static final String OPTION_RENAME = "OPTION_RENAME";
  public static final String LABEL_DESTINATION = "LABEL_DESTINATION";
  public static final String LABEL_LEGACY_FILE_FORMAT = "LABEL_LEGACY_FILE_FORMAT";
  public static final String AUTOIMP_MESSAGE_DIRECTORY = "AUTOIMP_MESSAGE_DIRECTORY";
  public static final String OPTION_REPLACE = "OPTION_REPLACE";
  public static final String FILENAME_LABEL = "FILENAME_LABEL";
  public static final String LABEL_FINISH = "LABEL_FINISH";
  public static final String LABEL_VERIFY_KEY = "LABEL_VERIFY_KEY";
  public static final String ERROR_KEYS_DONT_MATCH = "ERROR_KEYS_DONT_MATCH";
  public static final String LABEL_PASSWORDS_IMPORT_KEY = "LABEL_PASSWORDS_IMPORT_KEY";
  public static final String TITLE_INVALID_KEY = "TITLE_INVALID_KEY";
  public static final String LABEL_SELECTED_CONNECTIONS = "LABEL_SELECTED_CONNECTIONS";
  public static final String AUTOIMP_MESSAGE_PROCESSING_ERROR = "AUTOIMP_MESSAGE_PROCESSING_ERROR";
  public static final String NAME_LABEL = "NAME_LABEL";
  public static final String FILE_READ_ERROR_TITLE = "FILE_READ_ERROR_TITLE";
  public static final String TITLE_DESTINATION = "TITLE_DESTINATION";
  public static final String PROMPT_OVERWRITE = "PROMPT_OVERWRITE";
  public static final String ERROR_NO_CONNECTIONS = "ERROR_NO_CONNECTIONS";
  public static final String LABEL_PASSWORDS = "LABEL_PASSWORDS";
  public static final String LABEL_DUPLICATION_MODE_RENAME = "LABEL_DUPLICATION_MODE_RENAME";
  public static final String TITLE_PASSWORD_HANDLING = "TITLE_PASSWORD_HANDLING";
  public static final String TITLE_SUMMARY = "TITLE_SUMMARY";
  public static final String ERROR_CANNOT_READ_FILE = "ERROR_CANNOT_READ_FILE";
  public static final String BOILERPLATE_IMPORT = "BOILERPLATE_IMPORT";
  public static final String CONNECTION_TOOLTIP_FORMAT = "CONNECTION_TOOLTIP_FORMAT";
  public static final String AUTOIMP_MESSAGE_UNSUPPORTED = "AUTOIMP_MESSAGE_UNSUPPORTED";
  public static final String OPTION_STRIP_PASSWORDS = "OPTION_STRIP_PASSWORDS";
  public static final String LABEL_DUPLICATION_MODE_REPLACE = "LABEL_DUPLICATION_MODE_REPLACE";
  public static final String URL_LABEL = "URL_LABEL";
  public static final String OPTION_IMPORT_KEY = "OPTION_IMPORT_KEY";
  public static final String BROWSE_BUTTON = "BROWSE_BUTTON";
  public static final String LABEL_SOURCE = "LABEL_SOURCE";
  public static final String LABEL_PASSWORDS_STRIP = "LABEL_PASSWORDS_STRIP";
  /**
   * Base name handed to MessagesBase; it equals this class's fully qualified name.
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.connections.impexp.ImpExpResources"; //$NON-NLS-1$
  /**
   * Eager singleton built during class initialization; every static method below reads through it,
   * so all lookups share one MessagesBase state.
   */
  private static final ImpExpResources INSTANCE = new ImpExpResources();

  /**
   * Private so INSTANCE is the only object; the bundle name and this class's loader are handed to
   * MessagesBase, which performs the actual lookups.
   */
  private ImpExpResources() {
    super(BUNDLE_NAME, ImpExpResources.class.getClassLoader());
  }

  /**
   * Exposes the underlying ResourceBundle for callers that need the raw bundle rather than single
   * values.
   */
  public static ResourceBundle getBundle() {
    return INSTANCE.getResourceBundle();
  }

  /**
   * Returns the localized text for a key, for example TITLE_IMPORT_DIALOG, which ImportEngine uses
   * as the import wizard title.
   */
  public static String getString(String aKey) {
    return INSTANCE.getStringImpl(aKey);
  }

  /**
   * Short alias for getString with the same result; ImportDestination.toString and ImportEngine's
   * step titles use this form.
   */
  public static String get(String aKey) {
    return getString(aKey);
  }

  /**
   * Image lookup by key, delegated to the shared MessagesBase instance.
   */
  public static Image getImage(String aKey) {
    return INSTANCE.getImageImpl(aKey);
  }
  
  /**
   * Fills the pattern stored under aKey with the given arguments; the varargs array is passed on
   * unchanged as one array.
   */
  public static String format(String aKey, Object ...objects) {
    return INSTANCE.formatImpl(aKey, objects);
  }

  /**
   * Icon lookup by key, delegated like the other accessors.
   */
  public static Icon getIcon(String aKey) {
    return INSTANCE.getIconImpl(aKey);
  }

  /**
   * Returns the bundle value under aKey as an Integer, using the MessagesBase conversion.
   */
  public static Integer getInteger(String aKey) {
    return INSTANCE.getIntegerImpl(aKey);
  }
}
