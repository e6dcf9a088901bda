/*
 * Gives static access to strings, images, icons and integers from one resource bundle, passing
 * each call to the matching lookup in the parent class through a single shared instance. The
 * string constants are bundle keys, each equal to its own name, so a caller writes
 * getString(CONN_CLOSED_LABEL).
 */
package oracle.dbtools.raptor.standalone;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class ExtrasArb extends MessagesBase {

	public static final String RESET_PWD_MISSING_USERNAME="RESET_PWD_MISSING_USERNAME";
	public static final String DNDCharSet="DNDCharSet";
	public static final String CONN_CLOSED_LABEL="CONN_CLOSED_LABEL";
	public static final String DNDTitle="DNDTitle";
	public static final String NEW_GALLERY_CREATE_LABEL_1="NEW_GALLERY_CREATE_LABEL_1";
	public static final String JDK_VERSION_ERROR_TITLE="JDK_VERSION_ERROR_TITLE";
	public static final String NEW_GALLERY_CREATE_LABEL="NEW_GALLERY_CREATE_LABEL";
	public static final String RESET_PWD_CURR="RESET_PWD_CURR";
	public static final String JDK_VERSION_ERROR="JDK_VERSION_ERROR";
	public static final String RESET_PWD_MISSING_ORIG="RESET_PWD_MISSING_ORIG";

	

	private static final String BUNDLE_NAME="oracle.dbtools.raptor.standalone.ExtrasArb";
	/**
	 * Built once when the class initializes; the private constructor makes it the only instance,
	 * and every static method below uses it.
	 */
	private static final ExtrasArb INSTANCE=new ExtrasArb();
	private ExtrasArb(){
		super(BUNDLE_NAME, ExtrasArb.class.getClassLoader());
	}
	public static String getString(String key){
		return INSTANCE.getStringImpl(key);
	}
	/**
	 * A shorter alias that returns the same result as getString.
	 */
	public static String get(String key){
		return getString(key);
	}
	public static Image getImage(String key){
		return INSTANCE.getImageImpl(key);
	}
	/**
	 * Passes the key and the varargs, as one array, to formatImpl.
	 */
	public static String format(String key, Object... args){
		return INSTANCE.formatImpl(key, args);
	}
	public static Icon getIcon(String key){
		return INSTANCE.getIconImpl(key);
	}
	public static Integer getInteger(String key){
		return INSTANCE.getIntegerImpl(key);
	}
}
