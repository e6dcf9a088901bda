/*
 * Gives static access to one resource bundle for strings, images, icons, integers and formatted
 * messages. Public constants name the bundle keys. A single private instance is built from the
 * bundle name and this class's class loader, and is created when the class is initialized. Every
 * static method forwards its key to the matching Impl method of that instance, and get is an alias
 * of getString, so both return the same value for a key.
 */
package oracle.dbtools.raptor;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Used only as a static facade: the constructor is private, and callers reach the bundle through
 * the static methods below.
 */
public class RaptorExtrasResources extends MessagesBase {
	
	//////////////////////////////////////////////////
	// Public constants used to reference bundle keys
	//////////////////////////////////////////////////

	public static final String PRODUCTEXTENSION = "PRODUCTEXTENSION";
	/**
	 * Each constant's value is exactly its own name. The constant, the key passed to the lookup
	 * methods and the entry in the bundle must all be spelled the same, so adding a key means
	 * adding a constant with a matching string.
	 */
	public static final String CONN_CLOSED_LABEL = "CONN_CLOSED_LABEL";
	public static final String GETSTARTED = "GETSTARTED";
	public static final String TUTORIALALL = "TUTORIALALL";
	public static final String DBCOPY = "DBCOPY";
	public static final String TUNINGUTILS = "TUNINGUTILS";
	public static final String REPORTING = "REPORTING";
	public static final String TRAININGRESOURCES = "TRAININGRESOURCES";
	public static final String DISC_CONN_CMD_FROM_FOLDER_LABEL = "DISC_CONN_CMD_FROM_FOLDER_LABEL";
	public static final String BLOGS = "BLOGS";
	public static final String ONLINEDEMONSTRATIONS = "ONLINEDEMONSTRATIONS";
	public static final String SQLOTN = "SQLOTN";
	public static final String WHATSNEW = "WHATSNEW";
	public static final String ORACLEOLAP = "ORACLEOLAP";
	public static final String MIGRATIONS = "MIGRATIONS";
	public static final String DBDOCUMENTATIONFULL = "DBDOCUMENTATIONFULL";
	public static final String TASK_PROGRESS_LABEL = "TASK_PROGRESS_LABEL";
	public static final String FILES_FOLDER = "FILES_FOLDER";
	public static final String ORACLE_ICON = "ORACLE_ICON";
	public static final String DISC_CONN_CMD_LABEL = "DISC_CONN_CMD_LABEL";
	public static final String YOUTUBE_ICON = "YOUTUBE_ICON";
	public static final String COMMUNITY = "COMMUNITY";
	public static final String SOCIALMEDIA = "SOCIALMEDIA";
	public static final String FOLDERS_CTX_NEW = "FOLDERS_CTX_NEW";
	public static final String TRAININGDATAMODELER = "TRAININGDATAMODELER";
	public static final String TASK_PROGRESS_ICON = "TASK_PROGRESS_ICON";
	public static final String ORACLEAPP = "ORACLEAPP";
	public static final String SQL_FILE_TYPE = "SQL_FILE_TYPE";
	public static final String DOCUMENTATION = "DOCUMENTATION";
	public static final String TP_INFO = "TP_INFO";
	public static final String SQL_FILE_ITEM_DESC = "SQL_FILE_ITEM_DESC";
	public static final String ORACLEDATAMINING = "ORACLEDATAMINING";
	public static final String DBDOCUMENTATION = "DBDOCUMENTATION";
	public static final String SQLDEVEXCHANGE = "SQLDEVEXCHANGE";
	public static final String FOLDERS_CTX_RENAME = "FOLDERS_CTX_RENAME";
	public static final String SQLDOCUMENTATION = "SQLDOCUMENTATION";
	public static final String TWITTERICON = "TWITTERICON";
	public static final String OTN = "OTN";
	public static final String OVERVIEWVIDEO = "OVERVIEWVIDEO";
	public static final String DATAPUMP = "DATAPUMP";
	public static final String FOLDERS_CTX_REMOVE_CONN = "FOLDERS_CTX_REMOVE_CONN";
	public static final String FOLDERS_CTX_REMOVE = "FOLDERS_CTX_REMOVE";
	public static final String FEATUREDONLINEDEMONSTRATIONS = "FEATUREDONLINEDEMONSTRATIONS";
	public static final String FACEBOOK_ICON = "FACEBOOK_ICON";
	public static final String EXTENDED_PASTE = "EXTENDED_PASTE";
	/**
	 * This key keeps its leading underscore and mixed case in both the name and the value, and the
	 * bundle entry has to match that spelling exactly.
	 */
	public static final String _Recent_Objects = "_Recent_Objects";
	public static final String ORACLESPATIAL = "ORACLESPATIAL";
	public static final String ORACLETIMESTEN = "ORACLETIMESTEN";
	public static final String FACEBOOK = "FACEBOOK";
	public static final String SQLDOCUMENTATIONFULL = "SQLDOCUMENTATIONFULL";
	public static final String NAVIGATOR_NEW_LOCAL_CONN_LABEL = "NAVIGATOR_NEW_LOCAL_CONN_LABEL";
	public static final String CERTIFICATIONS = "CERTIFICATIONS";
	public static final String PRODUCT_ICON = "PRODUCT_ICON";
	public static final String OPTIMIZER = "OPTIMIZER";
	public static final String NEWTOSQL = "NEWTOSQL";
	public static final String FACEBOOKICON = "FACEBOOKICON";
	public static final String YOUTUBEICON = "YOUTUBEICON";
	public static final String SQLDEVMIGRATIONS = "SQLDEVMIGRATIONS";
	public static final String RELEASENOTES = "RELEASENOTES";
	public static final String ONLINETUTORIALS = "ONLINETUTORIALS";
	public static final String SQDEVFORUM = "SQDEVFORUM";
	public static final String TUNING = "TUNING";
	public static final String OTNFULL = "OTNFULL";
	public static final String TWITTER_ICON = "TWITTER_ICON";
	public static final String DATABASE_MENU_LABEL = "DATABASE_MENU_LABEL";
	public static final String TWITTER = "TWITTER";
	public static final String ORACLE_CLIENT_PREF = "ORACLE_CLIENT_PREF";
	public static final String FEATUREDTUTORIALS = "FEATUREDTUTORIALS";
	public static final String USAGES_PREFS_SEARCH_TAGS = "USAGES_PREFS_SEARCH_TAGS";
	public static final String SQLDEVDATAMODELER = "SQLDEVDATAMODELER";
	public static final String DATAMODELING = "DATAMODELING";
	public static final String YOUTUBE = "YOUTUBE";
	public static final String USAGES_PREFS_LABEL = "USAGES_PREFS_LABEL";
	public static final String MEDIA = "MEDIA";
	public static final String FOLDERS_CTX_NAME = "FOLDERS_CTX_NAME";
	public static final String CONNS_CLOSED_MESSAGE = "CONNS_CLOSED_MESSAGE";

	//////////////////////////////////////////////////
	// END Public constants used to reference keys
	//////////////////////////////////////////////////

	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.RaptorExtrasResources";             //$NON-NLS-1$

	/**
	 * Private, so INSTANCE is the only object; it hands the bundle name and the class loader that
	 * loaded this class to the MessagesBase constructor.
	 */
	private RaptorExtrasResources() {
		super(BUNDLE_NAME, RaptorExtrasResources.class.getClassLoader());
	}

	/**
	 * Created once during class initialization. Reading a constant above does not trigger that
	 * initialization, because those are compile-time constants; the first static method call does.
	 */
	private static final RaptorExtrasResources INSTANCE = new RaptorExtrasResources();

	/**
	 * Delegates straight to the shared instance; for example, getString(GETSTARTED) asks it for
	 * the key GETSTARTED.
	 */
	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	public static String get(String key) {
		return getString(key);
	}

	/**
	 * Same delegation for image keys such as ORACLE_ICON or PRODUCT_ICON, returning the
	 * java.awt.Image from getImageImpl.
	 */
	public static Image getImage(String key){
		return INSTANCE.getImageImpl(key);
	}

	/**
	 * The varargs arrive as one Object[]: format(key, a, b) passes {a, b}, and format(key) passes
	 * an empty array, not null.
	 */
	public static String format(String key,Object... args){
		return INSTANCE.formatImpl(key,args);
	}

	/**
	 * Swing counterpart of getImage, for icon keys such as TWITTER_ICON.
	 */
	public static Icon getIcon(String key){
		return INSTANCE.getIconImpl(key);
	}

	/**
	 * Returns a boxed Integer, so assigning the result to an int throws NullPointerException
	 * whenever the lookup yields null.
	 */
	public static Integer getInteger(String key){
		return INSTANCE.getIntegerImpl(key);
	}

}
