/*
 * Exposes a fixed set of message keys for the headless import tool, plus static accessors that
 * read text, formatted text, images, icons and integers from one resource bundle. A single shared
 * instance is built when the class initializes, and each static method delegates to the matching
 * inherited lookup on that instance. Callers such as the command processor pass one of the key
 * constants and get back localized text.
 */
package oracle.dbtools.raptor.data.headless;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Constructed only through the private constructor, so INSTANCE is the one object every accessor
 * reads from.
 */
public class ImportHeadlessResources extends MessagesBase {
	/**
	 * Each constant's value is its own name spelled out. The string value, not the field name, is
	 * what gets looked up, so it must match a key in the bundle.
	 */
	public static final String FLD_VAL_WARNING = "FLD_VAL_WARNING"; //$NON-NLS-1$
	public static final String IMPORT_SEV_ERROR = "IMPORT_SEV_ERROR"; //$NON-NLS-1$
	public static final String CART_MISSING = "CART_MISSING"; //$NON-NLS-1$
	/**
	 * Printed when no arguments are given, printed after an invalid command word, and returned by
	 * the processor's getUsageString.
	 */
	public static final String USAGE_STRING = "USAGE_STRING"; //$NON-NLS-1$
	public static final String INVALID_OPTION = "INVALID_OPTION"; //$NON-NLS-1$
	public static final String NOT_EXISTS_OBJECT = "NOT_EXISTS_OBJECT"; //$NON-NLS-1$
	public static final String IMPORT_SEV_WARN = "IMPORT_SEV_WARN"; //$NON-NLS-1$
	public static final String FLD_VAL_SUCCESS = "FLD_VAL_SUCCESS"; //$NON-NLS-1$
	public static final String IMPORT_SEV_SEVERE = "IMPORT_SEV_SEVERE"; //$NON-NLS-1$
	public static final String FIELD_VAL = "FIELD_VAL"; //$NON-NLS-1$
	public static final String FLD_VAL_ERROR = "FLD_VAL_ERROR"; //$NON-NLS-1$
	/**
	 * Formatted with the rejected command word as its single argument.
	 */
	public static final String INVALID_COMMAND = "INVALID_COMMAND"; //$NON-NLS-1$
	public static final String NO_CONNECTIONS_MESSAGE = "NO_CONNECTIONS_MESSAGE"; //$NON-NLS-1$
	public static final String STATUS = "STATUS"; //$NON-NLS-1$
	public static final String XML_FILE_ERROR_TITLE = "XML_FILE_ERROR_TITLE"; //$NON-NLS-1$
	public static final String VAL_WARNING = "VAL_WARNING"; //$NON-NLS-1$
	public static final String HELP_STRING_UTILITY_IMPORT = "HELP_STRING_UTILITY_IMPORT"; //$NON-NLS-1$
	public static final String FLD_VAL_SEVERE = "FLD_VAL_SEVERE"; //$NON-NLS-1$
	public static final String XML_FILE_NO_KEY = "XML_FILE_NO_KEY"; //$NON-NLS-1$
	public static final String VAL_SEVERE = "VAL_SEVERE"; //$NON-NLS-1$
	public static final String CONFIG_MISSING = "CONFIG_MISSING"; //$NON-NLS-1$
	public static final String CONFIG_INVALID = "CONFIG_INVALID"; //$NON-NLS-1$
	public static final String DATA_INVALID = "DATA_INVALID"; //$NON-NLS-1$
	public static final String XML_CONN_ERROR_TITLE = "XML_CONN_ERROR_TITLE"; //$NON-NLS-1$
	public static final String CONN_INVALID = "CONN_INVALID"; //$NON-NLS-1$
	/**
	 * Formatted with the option name, without its hyphen, whose value count was wrong.
	 */
	public static final String INVALID_OPTION_VALUE = "INVALID_OPTION_VALUE"; //$NON-NLS-1$
	public static final String XML_CONN_ERROR_MESSAGE2 = "XML_CONN_ERROR_MESSAGE2"; //$NON-NLS-1$
	public static final String XML_CONN_ERROR_MESSAGE1 = "XML_CONN_ERROR_MESSAGE1"; //$NON-NLS-1$
	public static final String IMPORT_VALIDATION_COMPLETED = "IMPORT_VALIDATION_COMPLETED"; //$NON-NLS-1$
	public static final String XML_CONN_ERROR_MESSAGE4 = "XML_CONN_ERROR_MESSAGE4"; //$NON-NLS-1$
	public static final String XML_CONN_ERROR_MESSAGE3 = "XML_CONN_ERROR_MESSAGE3"; //$NON-NLS-1$
	public static final String VAL_ERROR = "VAL_ERROR"; //$NON-NLS-1$
	public static final String IMPORT_WARNING = "IMPORT_WARNING"; //$NON-NLS-1$
	public static final String XML_FILE_ERROR_MESSAGE = "XML_FILE_ERROR_MESSAGE"; //$NON-NLS-1$
	public static final String VAL_SUCCESS = "VAL_SUCCESS"; //$NON-NLS-1$
	public static final String EXIT = "EXIT"; //$NON-NLS-1$
	public static final String CONNECTION_DEFINITION = "CONNECTION_DEFINITION"; //$NON-NLS-1$
	public static final String TABLE_INVALID = "TABLE_INVALID"; //$NON-NLS-1$
	/**
	 * The bundle name matches this class's own package and class name, so the bundle is looked for
	 * under that base name.
	 */
	private final static String BUNDLE_NAME = "oracle.dbtools.raptor.data.headless.ImportHeadlessResources";
	/**
	 * Created during class initialization. Every static accessor goes through it, so the bundle is
	 * bound once for as long as the class stays loaded.
	 */
	private static final ImportHeadlessResources INSTANCE = new ImportHeadlessResources();

	/**
	 * Passes this class's own loader, so the bundle is resolved from the loader that loaded this
	 * class.
	 */
	private ImportHeadlessResources() {
		super(BUNDLE_NAME, ImportHeadlessResources.class.getClassLoader());
	}

	/**
	 * Returns the bundle held by the shared instance, for callers that need raw access rather than
	 * one key.
	 */
	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * Alias of getString with the same lookup and result.
	 */
	public static String get(String key) {
		return getString(key);
	}

	public static Image getImage(String key) {
		return INSTANCE.getImageImpl(key);
	}

	/**
	 * Looks up the key, then fills in the arguments; for example, INVALID_COMMAND is formatted
	 * with the command word.
	 */
	public static String format(String key, Object... args) {
		return INSTANCE.formatImpl(key, args);
	}

	public static Icon getIcon(String key) {
		return INSTANCE.getIconImpl(key);
	}

	/**
	 * Looks up the key and returns its value as an Integer through the inherited integer lookup.
	 */
	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}

}
