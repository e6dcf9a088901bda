/*
 * Gives static, key-based access to image, icon and text resources through one shared instance of
 * a MessagesBase subclass. The public String constants are lookup keys, and each static getter
 * passes its key to the matching *Impl method on that instance. The instance is built once, during
 * class initialization, from the bundle name and this class's loader. Callers never construct the
 * class; they call the static methods with one of the keys.
 */
package oracle.dbtools.raptor.images;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Instances cannot be created from outside, because the constructor is private. All lookups go
 * through the single INSTANCE below, so resource state lives in that one object for the whole
 * class loader.
 */
public class RaptorImagesArb extends MessagesBase {
	/**
	 * Each key constant holds its own name as its value, so RaptorImagesArb.SQLDEV_LARGE and the
	 * literal "SQLDEV_LARGE" are the same key. Nothing here ties a key to one getter: getIcon,
	 * getImage, getString and the others all accept any string. A key only yields something useful
	 * where the bundle holds a suitable entry for it. Keys must be spelled exactly as declared,
	 * TRIGGER_DISBALED included.
	 */
	public static final String SQLDEV_LARGE = "SQLDEV_LARGE";
	public static final String OTHER_TABLES = "OTHER_TABLES";
	public static final String SHUTTLE_UP = "SHUTTLE_UP";
	public static final String RECYCLE_BIN_FULL = "RECYCLE_BIN_FULL";
	public static final String EXPORT = "EXPORT";
	public static final String SUITES = "SUITES";
	public static final String TRIGGER_DISBALED = "TRIGGER_DISBALED";
	public static final String TEST_NODE = "TEST_NODE";
	public static final String SQLWORKSHEET = "SQLWORKSHEET";
	public static final String TEMPORARY_TABLE = "TEMPORARY_TABLE";
	public static final String SNIPPET = "SNIPPET";
	public static final String APEX_FOLDER = "APEX_FOLDER";
	public static final String TYPE_FOLDER = "TYPE_FOLDER";
	public static final String CREATERTS = "CREATERTS";
	public static final String PARTITION = "PARTITION";
	public static final String OBJECT_FOLDER = "OBJECT_FOLDER";
	public static final String CUT = "CUT";
	public static final String SQLDEV_HEADER = "SQLDEV_HEADER";
	public static final String TELESCOPE = "TELESCOPE";
	public static final String APEX_ICON = "APEX_ICON";
	public static final String SHARDED_TABLE = "SHARDED_TABLE";
	public static final String EDIT = "EDIT";
	public static final String MATERIALIZED_VIEW_FOLDER = "MATERIALIZED_VIEW_FOLDER";
	public static final String XML_SCHEMAS = "XML_SCHEMAS";
	public static final String FUNCTION = "FUNCTION";
	public static final String CASE = "CASE";
	public static final String SAVEAS = "SAVEAS";
	public static final String RECYCLE_BIN = "RECYCLE_BIN";
	public static final String COMPILE_DEBUG = "COMPILE_DEBUG";
	public static final String LIB_STARTUPS_FOLDER = "LIB_STARTUPS_FOLDER";
	public static final String SYNONYM_FOLDER = "SYNONYM_FOLDER";
	public static final String USERS = "USERS";
	public static final String SQLDEV_512 = "SQLDEV_512";
	public static final String MVIEW_LOG = "MVIEW_LOG";
	public static final String GRAY = "GRAY";
	public static final String LIB_STARTUP = "LIB_STARTUP";
	public static final String MY_DOCUMENTS = "MY_DOCUMENTS";
	public static final String MERGE = "MERGE";
	public static final String EDIT_FUNCTION = "EDIT_FUNCTION";
	public static final String RUNTABLE = "RUNTABLE";
	public static final String SUITE_FOLDER = "SUITE_FOLDER";
	public static final String INVALID = "INVALID";
	public static final String PREVIOUS = "PREVIOUS";
	public static final String VALIDATE_REG_EXP = "VALIDATE_REG_EXP";
	public static final String DELETE = "DELETE";
	public static final String VIEW_FOLDER = "VIEW_FOLDER";
	public static final String LIB_TEARDOWN = "LIB_TEARDOWN";
	public static final String PUB_DBLINKS = "PUB_DBLINKS";
	public static final String PRIVATE_FUNCTION = "PRIVATE_FUNCTION";
	public static final String JAVA_FOLDER = "JAVA_FOLDER";
	public static final String COMPILE = "COMPILE";
	public static final String SQLDEV_128 = "SQLDEV_128";
	public static final String PROCEDURE = "PROCEDURE";
	public static final String NAVIGATE_BACK = "NAVIGATE_BACK";
	public static final String PACKAGE_FOLDER = "PACKAGE_FOLDER";
	public static final String DESKTOP = "DESKTOP";
	public static final String COPY = "COPY";
	public static final String PLUG_OVERLAY = "PLUG_OVERLAY";
	public static final String RUN = "RUN";
	public static final String SQL_TUNING_ADVISOR = "SQL_TUNING_ADVISOR";
	public static final String FIRST = "FIRST";
	public static final String REPORT_ROOT = "REPORT_ROOT";
	public static final String EDIT_CODE_BROKEN = "EDIT_CODE_BROKEN";
	public static final String RED = "RED";
	public static final String UNIT_TEST_ROOT = "UNIT_TEST_ROOT";
	public static final String PINNED = "PINNED";
	public static final String EXCLAMATION = "EXCLAMATION";
	public static final String ARBORI = "ARBORI";
	public static final String STRING = "STRING";
	public static final String PUB_SYNONYM = "PUB_SYNONYM";
	public static final String DB = "DB";
	public static final String CURSOR = "CURSOR";
	public static final String SERVERS = "SERVERS";
	public static final String UNLOCKED_OVERLAY = "UNLOCKED_OVERLAY";
	public static final String LIB_VALIDATION_FOLDER = "LIB_VALIDATION_FOLDER";
	public static final String TASK_PROGRESS = "TASK_PROGRESS";
	public static final String SQLDEV_256 = "SQLDEV_256";
	public static final String SHUTTLE_DOWN_ALL = "SHUTTLE_DOWN_ALL";
	public static final String COLUMN = "COLUMN";
	public static final String SPEECHBUBBLE = "SPEECHBUBBLE";
	public static final String PUB_SYNONYM_FOLDER = "PUB_SYNONYM_FOLDER";
	public static final String INDEX_FOLDER = "INDEX_FOLDER";
	public static final String UNSHAREDWORKSHEET = "UNSHAREDWORKSHEET";
	public static final String OWA_OUTPUT = "OWA_OUTPUT";
	public static final String DATATYPE_FOLDER = "DATATYPE_FOLDER";
	public static final String AUTOTRACE = "AUTOTRACE";
	public static final String LOOKUP_FOLDER = "LOOKUP_FOLDER";
	public static final String EDIT_CODE_WRITE = "EDIT_CODE_WRITE";
	public static final String FUNCTION_FOLDER = "FUNCTION_FOLDER";
	public static final String JOB_FOLDER = "JOB_FOLDER";
	public static final String PACKAGE = "PACKAGE";
	public static final String PRODUCT = "PRODUCT";
	public static final String EDIT_CODE = "EDIT_CODE";
	public static final String PARTITIONED_TABLE = "PARTITIONED_TABLE";
	public static final String LOOKUP_ATTRIBUTE = "LOOKUP_ATTRIBUTE";
	public static final String RECENTACTIVITIES_QUALIFIER = "RECENTACTIVITIES_QUALIFIER";
	public static final String JOB = "JOB";
	public static final String SHUTTLE_DOWN = "SHUTTLE_DOWN";
	public static final String GENERATED_TABLE = "GENERATED_TABLE";
	public static final String DATABASELINK_FOLDER = "DATABASELINK_FOLDER";
	public static final String DBMS_OUTPUT = "DBMS_OUTPUT";
	public static final String FILES = "FILES";
	public static final String BOOLEAN = "BOOLEAN";
	public static final String GEAR = "GEAR";
	public static final String NOT_CONVERTED = "NOT_CONVERTED";
	public static final String SHOPPING_CART = "SHOPPING_CART";
	public static final String SHUTTLE_UP_ALL = "SHUTTLE_UP_ALL";
	public static final String DATE = "DATE";
	public static final String TABLE_FOLDER = "TABLE_FOLDER";
	public static final String LAST = "LAST";
	public static final String DUPLICATED_TABLE = "DUPLICATED_TABLE";
	public static final String SIGMA = "SIGMA";
	public static final String ORDS_OVERLAY = "ORDS_OVERLAY";
	public static final String EXTERNAL_TABLE = "EXTERNAL_TABLE";
	public static final String SQLDEV = "SQLDEV";
	public static final String EDIT_PKG = "EDIT_PKG";
	public static final String CLOUD = "CLOUD";
	public static final String APEX_ICON_64 = "APEX_ICON_64";
	public static final String APEX_PAGE_ICON = "APEX_PAGE_ICON";
	public static final String EDIT_PROC = "EDIT_PROC";
	public static final String TRIGGER_FOLDER = "TRIGGER_FOLDER";
	public static final String TEST_IMPL = "TEST_IMPL";
	public static final String SCHEMA = "SCHEMA";
	public static final String DB_W_PLUG = "DB_W_PLUG";
	public static final String NEXT = "NEXT";
	public static final String MICROSCOPE = "MICROSCOPE";
	public static final String PROCEDURE_FOLDER = "PROCEDURE_FOLDER";
	public static final String CONNECTIONS_FOLDER = "CONNECTIONS_FOLDER";
	public static final String SHARDED_CONNECTION_OVERLAY = "SHARDED_CONNECTION_OVERLAY";
	public static final String BUG_OVERLAY = "BUG_OVERLAY";
	public static final String LIB_EDITOR = "LIB_EDITOR";
	public static final String REPORT = "REPORT";
	public static final String ERASER = "ERASER";
	public static final String LIBRARY_FOLDER = "LIBRARY_FOLDER";
	public static final String IOT = "IOT";
	public static final String EXC = "EXC";
	public static final String PRIVATE_PROCEDURE = "PRIVATE_PROCEDURE";
	public static final String TEST_FOLDER = "TEST_FOLDER";
	public static final String SCHEMA_FOLDER = "SCHEMA_FOLDER";
	public static final String PASTE = "PASTE";
	public static final String SEQUENCE_FOLDER = "SEQUENCE_FOLDER";
	public static final String LOCKED_OVERLAY = "LOCKED_OVERLAY";
	public static final String LIB_TEARDOWNS_FOLDER = "LIB_TEARDOWNS_FOLDER";
	public static final String SQLDEV_48 = "SQLDEV_48";

	/**
	 * The base name is the fully qualified name of this class. Because it is a literal, it will
	 * not change if the class is renamed or moved to another package.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.images.RaptorImagesArb";

	/**
	 * Created when the class initializes, before any static getter can run. BUNDLE_NAME is a
	 * compile-time constant, so it already has its value when the constructor reads it, whatever
	 * the field order.
	 */
	private static final RaptorImagesArb INSTANCE = new RaptorImagesArb();

	/**
	 * Private, so INSTANCE is the only object of this type.
	 */
	private RaptorImagesArb() {
		// Hands MessagesBase the bundle base name and this class's own loader, so lookups go
		// through the loader that loaded RaptorImagesArb.
		super(BUNDLE_NAME, RaptorImagesArb.class.getClassLoader());
	}

	/**
	 * Returns whatever bundle the shared instance reports. Every caller gets it from the same
	 * instance.
	 */
	public static java.util.ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	/**
	 * The text lookup that get(key) also relies on. What comes back for a key the bundle lacks is
	 * decided by getStringImpl, not here.
	 */
	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * Shorter alias that returns exactly what getString(key) returns for the same key, since it
	 * simply calls it.
	 */
	public static String get(String key) {
		return getString(key);
	}

	/**
	 * Fully qualified return type, although java.awt.Image is already imported; both name the same
	 * class. The image is resolved by getImageImpl on the shared instance.
	 */
	public static java.awt.Image getImage(String key) {
		return INSTANCE.getImageImpl(key);
	}

	/**
	 * The varargs arrive as one array. A call with no arguments passes an empty array, and a call
	 * with one Object[] argument passes that array itself. The pattern text comes from the entry
	 * for key.
	 */
	public static String format(String key, Object... args) {
		return INSTANCE.formatImpl(key, args);
	}

	/**
	 * Same key lookup as getImage, but it returns a Swing Icon built by getIconImpl.
	 */
	public static Icon getIcon(String key) {
		return INSTANCE.getIconImpl(key);
	}

	/**
	 * Boxed Integer result taken straight from getIntegerImpl. Callers that unbox it should check
	 * that the value they get back is non-null.
	 */
	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
}
