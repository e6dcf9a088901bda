/*
 * Exposes one resource bundle for the utils package through static methods. The key constants name
 * bundle entries; URLChooserShortcuts, for example, uses UNABLE_TO_CREATE_SHORTCUT with the
 * REASON_* entries. The private constructor passes the bundle base name and this class's class
 * loader to MessagesBase, and the eager INSTANCE sets the bundle up when the class initializes.
 * Each static accessor hands off to the matching MessagesBase method on that instance, and get is
 * just an alias for getString.
 */
package oracle.dbtools.raptor.utils;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

public class UtilsResources extends MessagesBase {
	
	public static final String DIAG_NAME = "DIAG_NAME";
	public static final String MY_DOCUMENTS = "MY_DOCUMENTS";
	public static final String ERROR_MESSAGE = "ERROR_MESSAGE";
	public static final String REASON_IS_HIDDEN = "REASON_IS_HIDDEN";
	public static final String SECURITY_TITLE = "SECURITY_TITLE";
	public static final String REASON_NOT_DIRECTORY = "REASON_NOT_DIRECTORY";
	public static final String DOCUMENTS = "DOCUMENTS";
	public static final String REASON_NOT_EXIST = "REASON_NOT_EXIST";
	public static final String DIAG_TITLE = "DIAG_TITLE";
	public static final String MANAGEMENT_PACK_LICENSE_TEXT = "MANAGEMENT_PACK_LICENSE_TEXT";
	public static final String TUNING_TITLE = "TUNING_TITLE";
	public static final String MESSAGE_NO_DBMS_CLOUD = "MESSAGE_NO_DBMS_CLOUD";
	public static final String COMPRESSION_TITLE = "COMPRESSION_TITLE";
	public static final String DESKTOP = "DESKTOP";
	public static final String UNABLE_TO_CREATE_SHORTCUT = "UNABLE_TO_CREATE_SHORTCUT";
	public static final String SQL = "SQL";
	public static final String SECURITY_NAME = "SECURITY_NAME";
	public static final String QUALIFIED_CONN_NAME_FORMAT = "QUALIFIED_CONN_NAME_FORMAT";
	public static final String CHANGE_MGMT_NAME = "CHANGE_MGMT_NAME";
	public static final String LICENSE_TEXT = "LICENSE_TEXT";
	public static final String COMPRESSION_NAME = "COMPRESSION_NAME";
	public static final String REASON_NOT_READABLE = "REASON_NOT_READABLE";
	public static final String CHANGE_MGMT_TITLE = "CHANGE_MGMT_TITLE";
	public static final String TUNING_NAME = "TUNING_NAME";

	/**
	 * The base name equals this class's fully qualified name, so the properties are found beside
	 * this class.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.utils.UtilsResources"; //$NON-NLS-1$

	private UtilsResources() {
		// Using this class's own loader makes the lookup go through whichever loader loaded this
		// class.
		super(BUNDLE_NAME, UtilsResources.class.getClassLoader());
	}

	/**
	 * Created when the class initializes; every static method goes through this one object.
	 */
	private static final UtilsResources INSTANCE = new UtilsResources();

	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	public static String getString(final String key) {
		return INSTANCE.getStringImpl(key);
	}

	public static String get(final String key) {
		return getString(key);
	}

	public static Image getImage(final String key) {
		return INSTANCE.getImageImpl(key);
	}

	/**
	 * The params fill the placeholders of the keyed pattern, as when the shortcut warning passes a
	 * path and a reason.
	 */
	public static String format(final String key, final Object... params) {
		return INSTANCE.formatImpl(key, params);
	}

	public static Icon getIcon(String key) {
		return INSTANCE.getIconImpl(key);
	}

	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
}
