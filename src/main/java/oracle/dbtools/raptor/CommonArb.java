package oracle.dbtools.raptor;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Accessor for the CommonArb resource bundle. The constants below are keys into it, and each key's
 * text equals its name.
 */
public class CommonArb extends MessagesBase
{
  /**
   * The $NON-NLS-1$ markers flag these literals as keys that are not to be translated.
   */
  public static final String UNSHAREDWORKSHEET_ICON = "UNSHAREDWORKSHEET_ICON"; //$NON-NLS-1$
  public static final String NAVIGATOR_TOOLBAR_ICON = "NAVIGATOR_TOOLBAR_ICON"; //$NON-NLS-1$
  public static final String CONN_NAVIGATOR_TOOLBAR = "CONN_NAVIGATOR_TOOLBAR"; //$NON-NLS-1$
  public static final String SERVICE_ERROR = "SERVICE_ERROR"; //$NON-NLS-1$
  public static final String EXCEL_EXTENSION_TITLE = "EXCEL_EXTENSION_TITLE"; //$NON-NLS-1$
  public static final String EXCEL_EXTENSION_ERROR = "EXCEL_EXTENSION_ERROR"; //$NON-NLS-1$
  public static final String ERROR_CONNECTING = "ERROR_CONNECTING"; //$NON-NLS-1$
  public static final String CONN_NAVIGATOR_TOOLBAR_MNEMONIC = "CONN_NAVIGATOR_TOOLBAR_MNEMONIC"; //$NON-NLS-1$
  public static final String SQLWORKSHEET_ICON = "SQLWORKSHEET_ICON"; //$NON-NLS-1$
  public static final String SERVICE_CONNECTION_DOESNT_EXIST = "SERVICE_CONNECTION_DOESNT_EXIST"; //$NON-NLS-1$
  public static final String SQLTUNINGADVISOR_ICON = "SQLTUNINGADVISOR_ICON"; //$NON-NLS-1$
  public static final String UNIQUE_LIST_SELECTED = "UNIQUE_LIST_SELECTED"; //$NON-NLS-1$
  public static final String QB_CANVAS_TIP = "QB_CANVAS_TIP"; //$NON-NLS-1$
  public static final String SERVICE_CONNECTING = "SERVICE_CONNECTING"; //$NON-NLS-1$
  public static final String UNIQUE_LIST_AVAILABLE = "UNIQUE_LIST_AVAILABLE"; //$NON-NLS-1$
  public static final String SERVICE_UNABLE_TO_CONNECT = "SERVICE_UNABLE_TO_CONNECT"; //$NON-NLS-1$
  public static final String AUTOTRACE_ICON = "AUTOTRACE_ICON"; //$NON-NLS-1$

  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.CommonArb"; //$NON-NLS-1$

  /**
   * One instance is built eagerly when the class loads, and every static accessor delegates to it.
   * BUNDLE_NAME is a compile-time constant, so it is already set when this constructor runs.
   */
  private static final CommonArb INSTANCE = new CommonArb();

  private CommonArb()
  {
    // The bundle is looked up through this class's own loader.
    super(BUNDLE_NAME, CommonArb.class.getClassLoader());
  }

  public static ResourceBundle getBundle()
  {
    // Exposes the underlying bundle for callers that need it directly.
    return INSTANCE.getResourceBundle();
  }

  /**
   * Gets the String value for the given key.
   * @param key the key whose value is used to initialize the String
   * @return the String assicated with the key
   * @throws java.lang.NullPointerException something is null
   * @throws java.util.MissingResourceException key was not found
   * @throws ClassCastException object type is not a String.
   */
  public static String getString(String key)
  {
    return INSTANCE.getStringImpl(key);
  }

  /**
   * Synonymous with the <code>getString()</code> method.
   * @param key the key whose value is used to initialize the String
   * @return the String assicated with the key
   * @throws java.lang.NullPointerException something is null
   * @throws java.util.MissingResourceException key was not found
   * @throws ClassCastException object type is not a String.
   */
  public static String get(String key)
  {
    return getString(key);
  }

  /**
   * Gets the Image value for the given key.
   * @param key the key whose value is used to initialize the Image
   * @return the Image assicated with the key
   * @throws java.lang.NullPointerException something is null
   * @throws java.util.MissingResourceException key was not found
   * @throws ClassCastException object type is not a String.
   */
  public static Image getImage(String key)
  {
    return INSTANCE.getImageImpl(key);
  }

  public static String format(String key, Object... arguments)
  {
    // Fills the arguments into the message stored under the key. The lookup and formatting are
    // done by formatImpl.
    return INSTANCE.formatImpl(key, arguments);
  }

  /**
   * Gets the Icon value for the given key.
   * @param key the key whose value is used to initialize the Icon
   * @return the Icon assicated with the key
   * @throws java.lang.NullPointerException something is null
   * @throws java.util.MissingResourceException key was not found
   * @throws ClassCastException object type is not a String.
   */
  public static Icon getIcon(String key)
  {
    return INSTANCE.getIconImpl(key);
  }

  /**
   * Gets the Integer value for the given key.
   * @param key the key whose value is used to initialize the Integer
   * @return the Integer assicated with the key
   * @throws java.lang.NullPointerException something is null
   * @throws java.util.MissingResourceException key was not found
   * @throws ClassCastException object type is not a String.
   */
  public static Integer getInteger(String key)
  {
    return INSTANCE.getIntegerImpl(key);
  }
}
