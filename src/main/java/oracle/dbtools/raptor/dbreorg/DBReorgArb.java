/*
 * Gives static, key-based access to the reorganization wizard's localized resources: strings,
 * formatted messages, images, icons and integers. One private instance is built when the class
 * loads, from the bundle name and this class's class loader. Each static method passes its key to
 * the matching lookup on that instance, inherited from MessagesBase. The public constants are the
 * keys callers pass in.
 */
package oracle.dbtools.raptor.dbreorg;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class DBReorgArb extends MessagesBase {
	// must match properties file
	 public static final String 	SCHEMA_OBJECT="SCHEMA_OBJECT";
	 public static final String MAIN_TITLE="MAIN_TITLE";
	 public static final String 	WIZ_IMAGE="WIZ_IMAGE";
	 public static final String 	D_CON_LABEL ="D_CON_LABEL";
	 public static final String TABLESPACE="TABLESPACE";
	 public static final String 	STEP4="STEP4";
	 public static final String 	STEP5="STEP5";
	 public static final String ERROR_CONNECTION ="ERROR_CONNECTION";
	 public static final String ERROR_LICENSING ="ERROR_LICENSING";
	 public static final String 	SCHEMA="SCHEMA";
	 public static final String 	S_CON_LABEL = "S_CON_LABEL";
	 public static final String GOTO_SUMMARY="GOTO_SUMMARY";
	 public static final String NO_DEST_CONNECTION ="NO_DEST_CONNECTION";
	 public static final String 	STEP1="STEP1";
	 public static final String TYPE_TITLE="TYPE_TITLE";
	 public static final String 	NO_SOURCE_CONNECTION="NO_SOURCE_CONNECTION";
	 public static final String 	STEP2= "STEP2";
	 public static final String  STEP3= "STEP3";


	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.dbreorg.DBReorgArb"; //$NON-NLS-1$
	/**
	 * Created eagerly and never replaced, so every static call uses the same bundle.
	 */
	private static final DBReorgArb INSTANCE = new DBReorgArb();
	private DBReorgArb() {
		super( BUNDLE_NAME, DBReorgArb.class.getClassLoader() );
	}
	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}
	public static String getString( String key ) {
		return INSTANCE.getStringImpl( key );
	}
	/**
	 * Short alias for getString with identical behaviour.
	 */
	public static String get( String key ) {
		return getString( key );
	}
	public static Image getImage( String key ) {
		return INSTANCE.getImageImpl( key );
	}
	/**
	 * The key names a message pattern, and the arguments are handed to formatImpl unchanged to
	 * fill it.
	 */
	public static String format( String key, Object... args ) {
		return INSTANCE.formatImpl( key, args );
	}
	public static Icon getIcon( String key ) {
		return INSTANCE.getIconImpl( key );
	}
	public static Integer getInteger( String key ) {
		return INSTANCE.getIntegerImpl( key );
	}
}
