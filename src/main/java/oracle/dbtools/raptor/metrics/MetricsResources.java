/*
 * Holds the string keys for the metrics feature's localized resources and exposes static lookups
 * that all go through one shared instance of this MessagesBase subclass. That instance is built
 * once when the class loads. It is bound to the bundle named by BUNDLE_NAME and to this class's
 * class loader. Every static getter forwards its key to the matching inherited method, and callers
 * pass one of the constants below as that key.
 */
package oracle.dbtools.raptor.metrics;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class MetricsResources extends MessagesBase {
  /**
   * Each key constant's value is its own name spelled out, so the bundle must hold an entry under
   * exactly that text. Renaming the Java field does not affect the lookup, but changing the string
   * without changing the bundle makes every caller ask for a different entry.
   */
  public static final String METRICS_CONSOLE_RUN_ELAPSED_TIME = "METRICS_CONSOLE_RUN_ELAPSED_TIME";
  public static final String METRICS_CONSOLE_RUN_INTERVAL = "METRICS_CONSOLE_RUN_INTERVAL";
  public static final String METRICS_CONSOLE_RUN_STATUS = "METRICS_CONSOLE_RUN_STATUS";
  public static final String METRICS_CONSOLE_PINNED = "METRICS_CONSOLE_PINNED";
  public static final String METRICS_CONSOLE_CONNECTED = "METRICS_CONSOLE_CONNECTED";
  public static final String METRICS_CONSOLE_NOTHING_RUNNING = "METRICS_CONSOLE_NOTHING_RUNNING";
  public static final String METRICS_CONSOLE_DISABLED = "METRICS_CONSOLE_DISABLED";
  public static final String METRICS_CONSOLE_CONNECTION_TYPE = "METRICS_CONSOLE_CONNECTION_TYPE";
  public static final String METRICS_CONSOLE_CONNECTION_EXCEPTION = "METRICS_CONSOLE_CONNECTION_EXCEPTION";
  public static final String METRICS_CONSOLE_CONNECT_INTERVAL = "METRICS_CONSOLE_CONNECT_INTERVAL";
  public static final String METRICS_CONSOLE_POOL_SIZE = "METRICS_CONSOLE_POOL_SIZE";
  public static final String METRICS_CONSOLE_CONNECTION_TYPES = "METRICS_CONSOLE_CONNECTION_TYPES";
  public static final String METRICS_CONSOLE_DEFAULT_DISABLED = "METRICS_CONSOLE_DEFAULT_DISABLED";


  // Viewer labels
  public static final String METRICS_LABEL_CONNECTING = "METRICS_LABEL_CONNECTING";
  /**
   * The class holds no default wording for any of these keys. What a caller gets for a key absent
   * from the bundle depends entirely on the inherited lookup methods.
   */
  public static final String METRICS_LABEL_CHECKING_SOURCE = "METRICS_LABEL_CHECKING_SOURCE";
  public static final String METRICS_LABEL_ADJUSTING_SOURCE = "METRICS_LABEL_ADJUSTING_SOURCE";
  public static final String METRICS_LABEL_DISCONNECTING_SOURCE = "METRICS_LABEL_DISCONNECTING_SOURCE";
  public static final String METRICS_LABEL_CONNECTING_SOURCE = "METRICS_LABEL_CONNECTING_SOURCE";
  public static final String METRICS_LABEL_UNABLE_TO_CONNECT = "METRICS_LABEL_UNABLE_TO_CONNECT";
  public static final String METRICS_LABEL_ERROR = "METRICS_LABEL_ERROR";
  public static final String METRICS_LABEL_RUNNING_JOB = "METRICS_LABEL_RUNNING_JOB";

  // Console
  public static final String METRICS_CONSOLE_TITLE = "METRICS_CONSOLE_TITLE";
  public static final String METRICS_CONSOLE_CONNECTIONS = "METRICS_CONSOLE_CONNECTIONS";
  public static final String METRICS_CONSOLE_JOB_NOT_CHANGED = "METRICS_CONSOLE_JOB_NOT_CHANGED";
  public static final String METRICS_CONSOLE_JOB_PATH = "METRICS_CONSOLE_JOB_PATH";
  public static final String METRICS_CONSOLE_JOB_RESET = "METRICS_CONSOLE_JOB_RESET";
  public static final String METRICS_CONSOLE_JOB_UPDATED = "METRICS_CONSOLE_JOB_UPDATED";
  public static final String METRICS_CONSOLE_JOB_TYPE_NOT_CHANGED = "METRICS_CONSOLE_JOB_TYPE_NOT_CHANGED";
  public static final String METRICS_CONSOLE_JOB_TYPE_PATH = "METRICS_CONSOLE_JOB_TYPE_PATH";
  public static final String METRICS_CONSOLE_JOB_TYPE_RESET = "METRICS_CONSOLE_JOB_TYPE_RESET";
  public static final String METRICS_CONSOLE_JOB_TYPE_UPDATED = "METRICS_CONSOLE_JOB_TYPE_UPDATED";
  public static final String METRICS_CONSOLE_SOURCE_TYPE_NOT_CHANGED = "METRICS_CONSOLE_SOURCE_TYPE_NOT_CHANGED";
  public static final String METRICS_CONSOLE_SOURCE_NOT_CHANGED = "METRICS_CONSOLE_SOURCE_NOT_CHANGED";
  public static final String METRICS_CONSOLE_SOURCE_ID = "METRICS_CONSOLE_SOURCE_ID";
  public static final String METRICS_CONSOLE_SOURCE_TYPE_PATH = "METRICS_CONSOLE_SOURCE_TYPE_PATH";
  public static final String METRICS_CONSOLE_SOURCE_TYPES = "METRICS_CONSOLE_SOURCE_TYPES";
  public static final String METRICS_CONSOLE_SOURCE_TYPE_RESET = "METRICS_CONSOLE_SOURCE_TYPE_RESET";
  public static final String METRICS_CONSOLE_SOURCE_TYPE_UPDATED = "METRICS_CONSOLE_SOURCE_TYPE_UPDATED";
  public static final String METRICS_CONSOLE_ITEM_PATH = "METRICS_CONSOLE_ITEM_PATH";
  public static final String METRICS_CONSOLE_ITEM_TYPE_PATH = "METRICS_CONSOLE_ITEM_TYPE_PATH";
  public static final String METRICS_CONSOLE_SOURCE_UPDATED = "METRICS_CONSOLE_SOURCE_UPDATED";
  public static final String METRICS_CONSOLE_SOURCE_RESET = "METRICS_CONSOLE_SOURCE_RESET";
  public static final String METRICS_CONSOLE_CHANGE_CLASS = "METRICS_CONSOLE_CHANGE_CLASS";
  public static final String METRICS_CONSOLE_LABEL_DEFAULT = "METRICS_CONSOLE_LABEL_DEFAULT";
  public static final String METRICS_CONSOLE_DEFAULT_INTERVAL = "METRICS_CONSOLE_DEFAULT_INTERVAL";
  public static final String METRICS_JOB_INTERVAL_OFF = "METRICS_JOB_INTERVAL_OFF";
  public static final String METRICS_COPY_LABEL = "METRICS_COPY_LABEL";
  public static final String METRICS_CONSOLE_EDIT_DIALOG_TITLE = "METRICS_CONSOLE_EDIT_DIALOG_TITLE";

  /**
   * Each key here is a separate bundle entry. Nothing in this class ties the all-successful,
   * some-failed and warning outcomes together, so a new outcome needs its own constant and bundle
   * entry.
   */
  public static final String METRICS_CONSOLE_MENU_EDIT = "METRICS_CONSOLE_MENU_EDIT";
  public static final String METRICS_CONSOLE_UPDATE_INFORMATION = "METRICS_CONSOLE_UPDATE_INFORMATION";
  public static final String METRICS_CONSOLE_UPDATE_SOME_FAILED = "METRICS_CONSOLE_UPDATE_SOME_FAILED";
  public static final String METRICS_CONSOLE_UPDATE_ALL_SUCCESSFUL = "METRICS_CONSOLE_UPDATE_ALL_SUCCESSFUL";
  public static final String METRICS_CONSOLE_UPDATE_WARNING = "METRICS_CONSOLE_UPDATE_WARNING";
  
  public static final String METRICS_CONSOLE_TABLE_HEADER_ATTRIBUTE = "METRICS_CONSOLE_TABLE_HEADER_ATTRIBUTE";
  public static final String METRICS_CONSOLE_TABLE_HEADER_VALUE = "METRICS_CONSOLE_TABLE_HEADER_VALUE";
  public static final String METRICS_CONSOLE_PROPERTY_EDITOR_RESET = "METRICS_CONSOLE_PROPERTY_EDITOR_RESET";
  /**
   * The declaration wraps over two lines, but the value still matches the field name exactly, like
   * every other key.
   */
  public static final String METRICS_CONSOLE_PROPERTY_EDITOR_USED_DEFAULT =
    "METRICS_CONSOLE_PROPERTY_EDITOR_USED_DEFAULT";  
    
  /**
   * Property keys follow the same name-equals-value rule as the console keys above, so the bundle
   * entries must match these strings character for character.
   */
  public static final String METRICS_PROPERTY_DISABLED = "METRICS_PROPERTY_DISABLED";
  public static final String METRICS_PROPERTY_CONNECTION_COUNT = "METRICS_PROPERTY_CONNECTION_COUNT";
  public static final String METRICS_PROPERTY_MINIMUM_CONNECT_INTERVAL = "METRICS_PROPERTY_MINIMUM_CONNECT_INTERVAL";
  public static final String METRICS_PROPERTY_MINIMUM_JOB_INTERVAL = "METRICS_PROPERTY_MINIMUM_JOB_INTERVAL";

  public static final String METRICS_LOADING = "METRICS_LOADING";

  // Save Image
  public static final String  METRICS_SAVE_IMAGE_SUCCESS_TITLE = "METRICS_SAVE_IMAGE_SUCCESS_TITLE";
  public static final String  METRICS_SAVE_IMAGE_SUCCESS_HEADER = "METRICS_SAVE_IMAGE_SUCCESS_HEADER";
  public static final String  METRICS_SAVE_IMAGE_SUCCESS_CONTENT = "METRICS_SAVE_IMAGE_SUCCESS_CONTENT";
  public static final String  METRICS_SAVE_IMAGE_ERROR_TITLE = "METRICS_SAVE_IMAGE_ERROR_TITLE";
  public static final String  METRICS_SAVE_IMAGE_ERROR_HEADER = "METRICS_SAVE_IMAGE_ERROR_HEADER";
  public static final String  METRICS_SAVE_IMAGE_ERROR_CONTENT = "METRICS_SAVE_IMAGE_ERROR_CONTENT";
  public static final String  METRICS_ALL_FILES_FILTER_NAME = "METRICS_ALL_FILES_FILTER_NAME";
  public static final String  METRICS_SAVE_IMAGE_TITLE = "METRICS_SAVE_IMAGE_TITLE";
  public static final String  METRICS_IMAGE_FILES_FILTER_NAME = "METRICS_IMAGE_FILES_FILTER_NAME";
  
  

  
  /**
   * The base name equals this class's fully qualified name. Moving or renaming the class does not
   * update this string, so it must be changed by hand together with the bundle's location.
   */
  private static final String BUNDLE_NAME =
    "oracle.dbtools.raptor.metrics.MetricsResources";
  /**
   * This single shared instance is created during class initialization, so each static getter
   * below works on the same bundle and no caller constructs one.
   */
  private static final MetricsResources INSTANCE = new MetricsResources();

  /**
   * The constructor is private, so INSTANCE stays the only object. It hands the superclass this
   * class's own class loader for locating the bundle named above.
   */
  private MetricsResources() {
    super(BUNDLE_NAME, MetricsResources.class.getClassLoader());
  }

  /**
   * Return the resource bundle for this resource set.
   */
  public static ResourceBundle getBundle() {
    // Exposes the underlying ResourceBundle for code that needs the raw bundle rather than a
    // single looked-up value.
    return INSTANCE.getResourceBundle();
  }
  /**
   * Return a string from the resources
   */
  public static String getString(String key) {
    // Looks the key up through the inherited implementation. For example,
    // getString(METRICS_LOADING) asks for the entry keyed "METRICS_LOADING".
    return INSTANCE.getStringImpl(key);
  }
  /**
   * Convenience method
   */
  public static String get(String key) {
    // Shorter alias that calls getString, so it gives the same result for the same key.
    return getString(key);
  }
  /**
   * Return an image from the resources
   */
  public static Image getImage(String key) {
    // Image lookup uses the same shared instance, and so the same bundle, as the string getters.
    return INSTANCE.getImageImpl(key);
  }
  /**
   * Return a formatted string from the resources
   */
  public static String format(String key, Object... values) {
    // The values array goes unchanged to formatImpl, so the number and order of the arguments must
    // match what the keyed entry expects. A call with no values passes an empty array.
    return INSTANCE.formatImpl(key, values);
  }
  /**
   * Icon
   */
  public static Icon getIcon(String key) {
    // Swing Icon counterpart of getImage, using the same shared instance.
    return INSTANCE.getIconImpl(key);
  }
  /**
   * Get an integer for a key
   */
  public static Integer getInteger(String key) {
    // Returns the boxed Integer exactly as getIntegerImpl produces it. Callers unboxing into int
    // must handle whatever that method returns for a key the bundle lacks.
    return INSTANCE.getIntegerImpl(key);
  }

}
