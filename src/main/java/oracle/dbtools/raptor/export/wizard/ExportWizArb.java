/*
 * Exposes the export wizard's localized strings, images, icons and integers through static lookups
 * keyed by the String constants declared here. One eagerly created instance backs every static
 * method. It is built from a fixed bundle name and this class's loader, and each method forwards
 * its key to an inherited implementation method of MessagesBase. Callers need no setup or call
 * order, because the instance exists as soon as the class is initialized.
 */
package oracle.dbtools.raptor.export.wizard;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Keeps no per-call state of its own; everything lives in the single INSTANCE. Subclassing
 * MessagesBase is what gives the static wrappers below access to the protected-style *Impl
 * lookups.
 */
public class ExportWizArb extends MessagesBase {
	/**
	 * Each key constant from here on is a compile-time String whose value is exactly its own field
	 * name, so a constant and its literal are interchangeable as keys. The value must match the
	 * bundle entry name; changing one without the other leaves the key pointing at no entry.
	 */
	public static final String OPT_TITLE_DATA = "OPT_TITLE_DATA";
	public static final String ALL_SEQ = "ALL_SEQ";
	public static final String ALL_MAT = "ALL_MAT";
	public static final String ENCLOSURE_RIGHT = "ENCLOSURE_RIGHT";
	public static final String FORMAT = "FORMAT";
	public static final String EDO_WHERE = "EDO_WHERE";
	public static final String EXPORT_ICON = "EXPORT_ICON";
	public static final String NO_DETAILS = "NO_DETAILS";
	public static final String EDO_TITLE_WHERE = "EDO_TITLE_WHERE";
	public static final String GOTO_SUMMARY = "GOTO_SUMMARY";
	public static final String TYPE = "TYPE";
	public static final String ENCLOSURE_RIGHT_DOUBLE = "ENCLOSURE_RIGHT_DOUBLE";
	public static final String NO_DATA = "NO_DATA";
	public static final String CONS = "CONS";
	public static final String VIEW_DDL = "VIEW_DDL";
	public static final String ENCLOSURES = "ENCLOSURES";
	public static final String EDO_TITLE_COLUMNS = "EDO_TITLE_COLUMNS";
	public static final String EDO_COLUMNS = "EDO_COLUMNS";
	public static final String ALL_VIEW = "ALL_VIEW";
	public static final String TRIG = "TRIG";
	public static final String TASK_SHORT_NAME = "TASK_SHORT_NAME";
	public static final String ALL_DATA_TABLES = "ALL_DATA_TABLES";
	public static final String QUEUE_TABLE = "QUEUE_TABLE";
	public static final String DB_LINK = "DB_LINK";
	public static final String SEQ = "SEQ";
	public static final String SINGLE_FILE_NOT_SUPPORTED = "SINGLE_FILE_NOT_SUPPORTED";
	public static final String CON_LABEL = "CON_LABEL";
	public static final String ENCLOSURE_LEFT = "ENCLOSURE_LEFT";
	public static final String OBJ_TITLE = "OBJ_TITLE";
	public static final String HEADER = "HEADER";
	public static final String ALL_PB = "ALL_PB";
	public static final String STEP4 = "STEP4";
	public static final String ALL_FUNC = "ALL_FUNC";
	public static final String ALL_DBL = "ALL_DBL";
	public static final String STEP5 = "STEP5";
	public static final String ALL_MAT_LOG = "ALL_MAT_LOG";
	public static final String EDO_URL_TIP = "EDO_URL_TIP";
	public static final String UNLOADING = "UNLOADING";
	public static final String SAVE_AS_NOT_SUPPORTED_FOR_FMT_WITH_MULT_OBJS = "SAVE_AS_NOT_SUPPORTED_FOR_FMT_WITH_MULT_OBJS";
	public static final String NO_CONNECTION = "NO_CONNECTION";
	public static final String MAT_VIEW_LOG = "MAT_VIEW_LOG";
	public static final String DATA_LABEL = "DATA_LABEL";
	public static final String SELECTED_DATA_TABLES = "SELECTED_DATA_TABLES";
	public static final String STEP1 = "STEP1";
	public static final String STEP2 = "STEP2";
	public static final String FUN = "FUN";
	public static final String STEP3 = "STEP3";
	public static final String CANNOT_LOCK_CONNECTION = "CANNOT_LOCK_CONNECTION";
	public static final String EXCEEDS_AUTO_OPEN_SIZE = "EXCEEDS_AUTO_OPEN_SIZE";
	public static final String FTP_DONE_MSG = "FTP_DONE_MSG";
	public static final String COMPRESSED = "COMPRESSED";
	public static final String QUERY_NAME = "QUERY_NAME";
	public static final String WORKSHEET_NAME = "WORKSHEET_NAME";
	public static final String NO_DATA_VIEWS = "NO_DATA_VIEWS";
	public static final String OPT_TITLE = "OPT_TITLE";
	public static final String ALL_SYN = "ALL_SYN";
	public static final String NO_FILE = "NO_FILE";
	public static final String FTP_ERROR_MSG = "FTP_ERROR_MSG";
	public static final String QUEUE = "QUEUE";
	public static final String CONTROL_PREFIX = "CONTROL_PREFIX";
	public static final String DATABASE_NOT_FOUND = "DATABASE_NOT_FOUND";
	public static final String PROC = "PROC";
	public static final String TAB = "TAB";
	public static final String OPT_TITLE_PREF = "OPT_TITLE_PREF";
	public static final String FTP_DONE_TITLE = "FTP_DONE_TITLE";
	public static final String FTP_ERROR_TITLE = "FTP_ERROR_TITLE";
	public static final String SUBJECT = "SUBJECT";
	public static final String FTP_SIZE_ERROR_MSG = "FTP_SIZE_ERROR_MSG";
	public static final String FILE_TYPE = "FILE_TYPE";
	public static final String CONNECTION_NOT_ALIVE = "CONNECTION_NOT_ALIVE";
	public static final String KEYWORDS = "KEYWORDS";
	public static final String DDL_OPTIONS = "DDL_OPTIONS";
	public static final String EXPORT_SUMMARY = "EXPORT_SUMMARY";
	public static final String ALL_IND = "ALL_IND";
	public static final String ALL_TRIG = "ALL_TRIG";
	public static final String TABLE_NAME = "TABLE_NAME";
	public static final String MAIN_TITLE = "MAIN_TITLE";
	public static final String ALL_DATA_MATVIEWS = "ALL_DATA_MATVIEWS";
	public static final String SELECTED_DATA_VIEWS = "SELECTED_DATA_VIEWS";
	public static final String NO_FORMAT = "NO_FORMAT";
	public static final String VIEW = "VIEW";
	public static final String EXPORTED_ROWS = "EXPORTED_ROWS";
	public static final String RECORD_TERMINATOR = "RECORD_TERMINATOR";
	public static final String DEPLOY_OPT_TITLE_PREF = "DEPLOY_OPT_TITLE_PREF";
	public static final String FTP_RETRY_MSG = "FTP_RETRY_MSG";
	public static final String TAB_DEPS = "TAB_DEPS";
	public static final String ALL_QT = "ALL_QT";
	public static final String SELECTED_DATA_MATVIEWS = "SELECTED_DATA_MATVIEWS";
	public static final String ALL_TYPE = "ALL_TYPE";
	public static final String ALL_Q = "ALL_Q";
	public static final String NO_CONN = "NO_CONN";
	public static final String SYN = "SYN";
	public static final String WIZ_IMAGE = "WIZ_IMAGE";
	public static final String FILTER_LABEL = "FILTER_LABEL";
	public static final String EXPORT_CANCEL = "EXPORT_CANCEL";
	public static final String MAT_VIEW = "MAT_VIEW";
	public static final String SQL = "SQL";
	public static final String NO_TYPE = "NO_TYPE";
	public static final String ALL_DEP = "ALL_DEP";
	public static final String DATA = "DATA";
	public static final String ALL_PS = "ALL_PS";
	public static final String EDO_URL = "EDO_URL";
	public static final String IND = "IND";
	public static final String ALL_CONS = "ALL_CONS";
	public static final String UNLOADING2 = "UNLOADING2";
	public static final String ALL_PROC = "ALL_PROC";
	/**
	 * Unlike the other keys this one is mixed case, and ResourceBundle keys are case-sensitive, so
	 * the bundle entry must be spelled DDLUseInternalGen exactly.
	 */
	public static final String DDLUseInternalGen = "DDLUseInternalGen";
	public static final String EXPORT_FAILED = "EXPORT_FAILED";
	public static final String EDO_WHERE_TIP = "EDO_WHERE_TIP";
	public static final String PACKB = "PACKB";
	public static final String DELIMITER = "DELIMITER";
	public static final String EDO_COLUMNS_TIP = "EDO_COLUMNS_TIP";
	public static final String COMMIT_ROWS = "COMMIT_ROWS";
	public static final String COLUMNS = "COLUMNS";
	public static final String WIZ_LOGO = "WIZ_LOGO";
	public static final String NO_DATA_MATVIEWS = "NO_DATA_MATVIEWS";
	public static final String SEPARATE_DATA_FILE = "SEPARATE_DATA_FILE";
	public static final String PACKS = "PACKS";
	public static final String SAVE_AS_NOT_SUPPORTED_FOR_FMT_WITH_OPT = "SAVE_AS_NOT_SUPPORTED_FOR_FMT_WITH_OPT";
	public static final String FILTER = "FILTER";
	public static final String ALL_TABS = "ALL_TABS";
	public static final String COMMIT = "COMMIT";
	public static final String FILES_CREATED = "FILES_CREATED";
	public static final String SAVE_AS_NOT_SUPPORTED_FOR_FMT = "SAVE_AS_NOT_SUPPORTED_FOR_FMT";
	public static final String DEP = "DEP";
	public static final String ALL_DATA_VIEWS = "ALL_DATA_VIEWS";
	public static final String NOTHING_TO_DO = "NOTHING_TO_DO";
	public static final String ENCODING = "ENCODING";
	public static final String SAVE_QUERY = "SAVE_QUERY";
	public static final String TITLE = "TITLE";
	public static final String DEFAULT_EXPORT_NAME = "DEFAULT_EXPORT_NAME";
	public static final String FTP_ERROR_WRITE_DEPLOY = "FTP_ERROR_WRITE_DEPLOY";
	/**
	 * Equal to this class's fully qualified name, so the bundle is looked up under the same
	 * package and base name as the class. Being a constant variable, it is already set when
	 * INSTANCE is constructed on the next line.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.export.wizard.ExportWizArb";
	/**
	 * Created during class initialization, after every constant above is in place. A non-constant
	 * field declared below this line would still be null when the constructor ran.
	 */
	private static final ExportWizArb INSTANCE = new ExportWizArb();

	/**
	 * Private so that INSTANCE stays the only object and all access goes through the static
	 * methods.
	 */
	private ExportWizArb() {
		// Hands the base class both the bundle name and the loader that loaded this class, which
		// is the loader the lookups are tied to.
		super(BUNDLE_NAME, ExportWizArb.class.getClassLoader());
	}

	/**
	 * Returns whatever bundle the base class holds for this instance, for callers that need the
	 * raw ResourceBundle rather than a single value.
	 */
	public static ResourceBundle getBundle() {
		return INSTANCE.getResourceBundle();
	}

	/**
	 * Forwards the key unchanged; what comes back for an unknown or null key is decided by
	 * getStringImpl.
	 */
	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * A shorter alias that returns the same result as getString for the same key.
	 */
	public static String get(String key) {
		return getString(key);
	}

	/**
	 * Resolves the key to an Image through the base class; the bundle entry is expected to
	 * describe an image resource rather than display text.
	 */
	public static Image getImage(String key) {
		return INSTANCE.getImageImpl(key);
	}

	/**
	 * The varargs are passed on as one array, so a call with no arguments sends an empty array and
	 * still goes through formatting. For example, format(EXPORTED_ROWS, 42) hands formatImpl the
	 * key and the one-element array holding 42.
	 */
	public static String format(String key, Object... args) {
		return INSTANCE.formatImpl(key, args);
	}

	/**
	 * Same lookup path as getImage, but the result comes back as a Swing Icon for use on
	 * components.
	 */
	public static Icon getIcon(String key) {
		return INSTANCE.getIconImpl(key);
	}

	/**
	 * Returns a boxed Integer, so callers that unbox it should expect whatever getIntegerImpl
	 * gives for a missing or unparsable entry.
	 */
	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
}
