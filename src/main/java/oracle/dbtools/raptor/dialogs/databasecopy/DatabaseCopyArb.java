/*
 * Gives static, key-based access to the localized text, images, icons and integers of the database
 * copy dialogs. A single private instance is bound to the bundle named after this class and loaded
 * through this class's loader. Every static method hands its key to the matching MessagesBase
 * method on that instance.
 */
package oracle.dbtools.raptor.dialogs.databasecopy;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class DatabaseCopyArb extends MessagesBase {

	/**
	 * Each key's value equals its own constant name, so bundle entries must use exactly these
	 * spellings.
	 */
	public static final String NOT_PERMITTED = "NOT_PERMITTED"; //$NON-NLS-1$
	public static final String CREATING_SUPPORTING_OBJ = "CREATING_SUPPORTING_OBJ"; //$NON-NLS-1$
	public static final String OPTION_DROP = "OPTION_DROP"; //$NON-NLS-1$
	public static final String SKIPPING_OBJ = "SKIPPING_OBJ"; //$NON-NLS-1$
	public static final String VALIDATING_PERMISSIONS = "VALIDATING_PERMISSIONS"; //$NON-NLS-1$
	public static final String OBJECT_EXISTS = "OBJECT_EXISTS"; //$NON-NLS-1$
	public static final String COPY_START = "COPY_START"; //$NON-NLS-1$
	public static final String DROPPINT_OBJ = "DROPPINT_OBJ"; //$NON-NLS-1$
	public static final String OPTION_TRUNC = "OPTION_TRUNC"; //$NON-NLS-1$
	public static final String CHOOSE_ACTION = "CHOOSE_ACTION"; //$NON-NLS-1$
	public static final String NOT_PERMITTED2 = "NOT_PERMITTED2"; //$NON-NLS-1$
	public static final String OPTION_APPEND_ROWS = "OPTION_APPEND_ROWS"; //$NON-NLS-1$
	public static final String OBJECT_NOT_EXISTS = "OBJECT_NOT_EXISTS"; //$NON-NLS-1$
	public static final String DIALOG_TITLE = "DIALOG_TITLE"; //$NON-NLS-1$
	public static final String CREATING_OBJ = "CREATING_OBJ"; //$NON-NLS-1$
	public static final String DISABLE_CONST = "DISABLE_CONST"; //$NON-NLS-1$
	public static final String ENABLE_CONST = "ENABLE_CONST"; //$NON-NLS-1$
	public static final String MOVING_DATA = "MOVING_DATA"; //$NON-NLS-1$
	public static final String COPY_NOT_RUN = "COPY_NOT_RUN"; //$NON-NLS-1$
	public static final String DROP_OBJ = "DROP_OBJ"; //$NON-NLS-1$
	public static final String COPY_GEN = "COPY_GEN"; //$NON-NLS-1$
	public static final String TRUNC_OBJ = "TRUNC_OBJ"; //$NON-NLS-1$

	/**
	 * Fully qualified name of this class, used as the base name of the properties bundle.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.dialogs.databasecopy.DatabaseCopyArb"; //$NON-NLS-1$

	/**
	 * Private, so INSTANCE is the only object and all access goes through the static methods.
	 */
	private DatabaseCopyArb(){
		super(BUNDLE_NAME, DatabaseCopyArb.class.getClassLoader ());
	}
	
	private static final DatabaseCopyArb INSTANCE = new DatabaseCopyArb();

	public static ResourceBundle getBundle(){
		return INSTANCE.getResourceBundle();
	}

	public static String getString(String aKey){
		return INSTANCE.getStringImpl(aKey);
	}

	/**
	 * Alias of getString that returns the same result.
	 */
	public static String get(String aKey) {
		return getString(aKey);
	}

	public static Image getImage(String aKey){
		return INSTANCE.getImageImpl(aKey);
	}
	
	/**
	 * Passes the key and the varargs array unchanged to formatImpl.
	 */
	public static String format(String aKey, Object... values){
		return INSTANCE.formatImpl(aKey, values);
	}

	public static Icon getIcon(String aKey){
		return INSTANCE.getIconImpl(aKey);
	}
	
	public static Integer getInteger(String aKey){
		return INSTANCE.getIntegerImpl(aKey);
	}
}
