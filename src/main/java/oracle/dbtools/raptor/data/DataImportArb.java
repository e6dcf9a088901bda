/*
 * Hands out localized text, images, icons and integers for the data-import code, all read through
 * one resource bundle. Every public static method ends in a call on a single private instance.
 * That instance is built once, during class initialization, from the bundle name and this class's
 * class loader, so callers never construct or hold one. The String constants are the keys callers
 * pass in, and each one's value is spelled exactly like its name, so getString(TRIM) looks up the
 * key "TRIM". No method here keeps per-call state; each only forwards the key and any arguments.
 */
package oracle.dbtools.raptor.data;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * A convenience class to access localized messages from the
 * oracle.dbtools.raptor.data.DataImportArb resource bundle.
 */
public class DataImportArb extends MessagesBase
{
   /**
    * Each key below is a String whose value equals its own name, and lookups go by that value.
    * Renaming the Java identifier leaves lookups unchanged, but editing the quoted text changes
    * which bundle entry is read, so the quoted value and the bundle entry must stay in agreement.
    */
   public static final String GIZMO_TITLE = "GIZMO_TITLE";
   /**
    * Constants with a _TIP suffix, such as CONVERSION_ERRORS_TIP further down, are separate keys
    * from their base constant. Nothing in this class falls back from one to the other, so each
    * needs its own entry in the bundle.
    */
   public static final String CONVERSION_ERRORS = "CONVERSION_ERRORS";
   public static final String COLUMN_SIZE_ERROR_IN_DATA = "COLUMN_SIZE_ERROR_IN_DATA";
   public static final String COLUMN_NAME_WHITESPACE_ERROR = "COLUMN_NAME_WHITESPACE_ERROR";
   /**
    * TRIM, LTRIM, RTRIM and NOTRIM are four independent keys as far as this class goes; nothing
    * here links them, orders them or derives one from another.
    */
   public static final String TRIM = "TRIM";
   public static final String COLUMN_COMMENT_LABEL = "COLUMN_COMMENT_LABEL";
   public static final String FORMAT_MISSING = "FORMAT_MISSING";
   public static final String INVALID_STAGING_TABLE_NAME = "INVALID_STAGING_TABLE_NAME";
   /**
    * The COLUMN_ON_EXIT_..._FORMAT_ERR constants (DATE, TS, TSTZ and TSLTZ variants) and the plain
    * COLUMN_ON_EXIT_ERR are distinct keys, and this class offers no lookup that picks a variant,
    * so the choice is left to callers.
    */
   public static final String COLUMN_ON_EXIT_TS_FORMAT_ERR = "COLUMN_ON_EXIT_TS_FORMAT_ERR";
   public static final String TERRITORY = "TERRITORY";
   public static final String TABLE_NAME_LABEL = "TABLE_NAME_LABEL";
   /**
    * The FORMAT_DATA_ keys are scattered through this list rather than grouped. No code in this
    * class depends on the order of these fields, so new keys can be added anywhere.
    */
   public static final String FORMAT_DATA_DATE_ORDER = "FORMAT_DATA_DATE_ORDER";
   public static final String GENERATED_FILES_IN = "GENERATED_FILES_IN";
   public static final String DATA_FILE_SAMPLE = "DATA_FILE_SAMPLE";
   public static final String COLUMN_SIZE_INVALID = "COLUMN_SIZE_INVALID";
   public static final String BLANK_COLUMNS_TIP = "BLANK_COLUMNS_TIP";
   public static final String DATA_FILE_INFO = "DATA_FILE_INFO";
   public static final String PLATFORM = "PLATFORM";
   public static final String COLUMN_ON_EXIT_DATE_FORMAT_ERR = "COLUMN_ON_EXIT_DATE_FORMAT_ERR";
   public static final String SUMMARY_BAD_TITLE = "SUMMARY_BAD_TITLE";
   public static final String SUMMARY_TEST_PROMPT = "SUMMARY_TEST_PROMPT";
   public static final String DB_OBJECT = "DB_OBJECT";
   public static final String COLUMN_DEFAULT_LABEL = "COLUMN_DEFAULT_LABEL";
   public static final String IMPORT_CANCELLED = "IMPORT_CANCELLED";
   public static final String DATA_MAPPING_CREATE_INFO = "DATA_MAPPING_CREATE_INFO";
   public static final String WIZARD_ROWS = "WIZARD_ROWS";
   public static final String VERIFY_DATA_SIZE = "VERIFY_DATA_SIZE";
   public static final String METADATA_ERROR_TITLE = "METADATA_ERROR_TITLE";
   public static final String VERIFY_TYPE_SUPPORTED = "VERIFY_TYPE_SUPPORTED";
   public static final String WIZARD_PREVIEW_LIMIT = "WIZARD_PREVIEW_LIMIT";
   public static final String SAVE_IN_INPUT_DIR_TIP = "SAVE_IN_INPUT_DIR_TIP";
   public static final String USE_EXISTING_MAP = "USE_EXISTING_MAP";
   /**
    * The constants carry no type. Nothing here ties WIZARD_IMAGE, or any other key, to getImage or
    * getIcon rather than getString or getInteger, so the caller must choose the accessor that
    * matches the value stored under the key.
    */
   public static final String WIZARD_IMAGE = "WIZARD_IMAGE";
   public static final String FORMAT_DATA_CURRENCY_SYMBOL = "FORMAT_DATA_CURRENCY_SYMBOL";
   public static final String NEW_FILE_ERROR = "NEW_FILE_ERROR";
   public static final String REJECT_OPTIONS = "REJECT_OPTIONS";
   public static final String LTRIM = "LTRIM";
   /**
    * SAVE_CONFIG_INSTRUCTIONS2 is its own key and is not appended to SAVE_CONFIG_INSTRUCTIONS by
    * this class; a caller that wants both texts has to look up each one.
    */
   public static final String SAVE_CONFIG_INSTRUCTIONS2 = "SAVE_CONFIG_INSTRUCTIONS2";
   public static final String DATA_FILE_IMPORT_LABEL = "DATA_FILE_IMPORT_LABEL";
   public static final String WIZARD_INVALID_COLUMN_PREFIX = "WIZARD_INVALID_COLUMN_PREFIX";
   public static final String WIZARD_INVALID_COLUMN_NAME = "WIZARD_INVALID_COLUMN_NAME";
   public static final String COLUMN_SCALE_LABEL = "COLUMN_SCALE_LABEL";
   public static final String COMMIT_ROWS_INTERVAL = "COMMIT_ROWS_INTERVAL";
   public static final String CREATE_DIRS = "CREATE_DIRS";
   public static final String SUMMARY_TEST_ROWS = "SUMMARY_TEST_ROWS";
   public static final String VALIDATE_EXTERNAL_TABLE_OPTIONS = "VALIDATE_EXTERNAL_TABLE_OPTIONS";
   /**
    * TASK_PROGRESS_INS and TASK_PROGRESS_INS2 follow the same pattern, as do the _FAIL and _FAIL2
    * keys further down: each is a separate key that is resolved on its own.
    */
   public static final String TASK_PROGRESS_INS = "TASK_PROGRESS_INS";
   public static final String VERIFY_DATA_SIZE_AGAINST_READER = "VERIFY_DATA_SIZE_AGAINST_READER";
   public static final String TASK_PROGRESS_INS2 = "TASK_PROGRESS_INS2";
   public static final String TASK_PROGRESS_INS_FAIL = "TASK_PROGRESS_INS_FAIL";
   public static final String VERIFY_TABLE_NAME = "VERIFY_TABLE_NAME";
   public static final String WIZARD_DATA_IMPORT_TITLE = "WIZARD_DATA_IMPORT_TITLE";
   public static final String NOT_A_DIR = "NOT_A_DIR";
   public static final String COLUMN_PRECISION_LABEL = "COLUMN_PRECISION_LABEL";
   public static final String SHUTTLE_AVAIL_COLUMNS = "SHUTTLE_AVAIL_COLUMNS";
   public static final String CONFIG_FILE_TYPE = "CONFIG_FILE_TYPE";
   /**
    * METHOD_CREATE_INFO, METHOD_CREATE_INFO_ADWC_LOCAL and METHOD_CREATE_INFO_ADWC_OSS are three
    * separate keys, and the same holds for the METHOD_EXISTING_INFO variants. This class has no
    * lookup that adds a suffix, so the caller selects the variant.
    */
   public static final String METHOD_CREATE_INFO_ADWC_LOCAL = "METHOD_CREATE_INFO_ADWC_LOCAL";
   public static final String RESTORE_STATE_VAL_DETAILS_TITLE = "RESTORE_STATE_VAL_DETAILS_TITLE";
   public static final String BAD_FILE = "BAD_FILE";
   public static final String LOCALE = "LOCALE";
   public static final String MISSING_STAGING_TABLE_NAME = "MISSING_STAGING_TABLE_NAME";
   public static final String TARGET_TABLE_NAME_LABEL = "TARGET_TABLE_NAME_LABEL";
   public static final String TRIM_SPACES_TIP = "TRIM_SPACES_TIP";
   public static final String VERIFY_COLUMN_DATA_TYPES = "VERIFY_COLUMN_DATA_TYPES";
   public static final String CREDENTIAL = "CREDENTIAL";
   public static final String FORMAT_DATA_DATE_DELIMITER = "FORMAT_DATA_DATE_DELIMITER";
   public static final String PREVIEW = "PREVIEW";
   public static final String CONFIG_SAVE_STATE = "CONFIG_SAVE_STATE";
   public static final String WIZARD_PREVIEW_DATA = "WIZARD_PREVIEW_DATA";
   public static final String SUMMARY_TEST_XTAB_DATA = "SUMMARY_TEST_XTAB_DATA";
   public static final String OSS_FILE_TIP = "OSS_FILE_TIP";
   public static final String CREDENTIAL_TIP = "CREDENTIAL_TIP";
   public static final String COPY_LOG_TIP = "COPY_LOG_TIP";
   public static final String COPY_BAD = "COPY_BAD";
   public static final String EXISTING_IMPORT_MODE = "EXISTING_IMPORT_MODE";
   public static final String TRIM_SPACES = "TRIM_SPACES";
   public static final String SCONN_TOOLTIP = "SCONN_TOOLTIP";
   public static final String CONFIRM_CREATE_DIR = "CONFIRM_CREATE_DIR";
   public static final String METHOD_LABEL = "METHOD_LABEL";
   public static final String SUMMARY_GET_BAD_TIP = "SUMMARY_GET_BAD_TIP";
   public static final String DISCARD_FILE_NAME = "DISCARD_FILE_NAME";
   public static final String WIZARD_NO_FILE_CHOSEN = "WIZARD_NO_FILE_CHOSEN";
   public static final String TABLE_NAME_ERROR = "TABLE_NAME_ERROR";
   public static final String NULL_LINES = "NULL_LINES";
   public static final String TABLE_PROP_FILE = "TABLE_PROP_FILE";
   public static final String INSERT_ERRORS = "INSERT_ERRORS";
   public static final String SAVE_CONFIG_ERROR_TITLE = "SAVE_CONFIG_ERROR_TITLE";
   public static final String WIZARD_HEADER_LABEL = "WIZARD_HEADER_LABEL";
   public static final String DATA_MAPPING_SRC_COLUMNS = "DATA_MAPPING_SRC_COLUMNS";
   public static final String SAVE_CONFIG_ERROR = "SAVE_CONFIG_ERROR";
   public static final String INVALID_SCALE = "INVALID_SCALE";
   public static final String META_INFO = "META_INFO";
   public static final String TEST_CREATE_INFO_ADWC_OSS = "TEST_CREATE_INFO_ADWC_OSS";
   public static final String RESTORE_CONFIG = "RESTORE_CONFIG";
   public static final String INVALID_TABLE_NAME = "INVALID_TABLE_NAME";
   public static final String IMPORT_SUMMARY = "IMPORT_SUMMARY";
   public static final String IGNORE_ROW = "IGNORE_ROW";
   public static final String METHOD_CREATE_INFO = "METHOD_CREATE_INFO";
   /**
    * GIZMO_TITLE_RECORDS and GIZMO_TITLE_ONE_COL are independent of GIZMO_TITLE. Looking up one
    * never returns the text of another.
    */
   public static final String GIZMO_TITLE_RECORDS = "GIZMO_TITLE_RECORDS";
   public static final String WIZARD_CHOOSE_COLUMNS = "WIZARD_CHOOSE_COLUMNS";
   public static final String METHOD_EXISTING_INFO_ADWC_OSS = "METHOD_EXISTING_INFO_ADWC_OSS";
   public static final String RESTORE_STATE_VAL_TITLE = "RESTORE_STATE_VAL_TITLE";
   public static final String FILE_FORMAT = "FILE_FORMAT";
   public static final String NLS_NUMERIC = "NLS_NUMERIC";
   public static final String LOB_WARNING = "LOB_WARNING";
   public static final String SOURCE_CREDENTIAL = "SOURCE_CREDENTIAL";
   public static final String MATCH_BY_GO = "MATCH_BY_GO";
   public static final String DATA_FILE_TIP = "DATA_FILE_TIP";
   public static final String SAVE_CONFIG_WARNING_TITLE = "SAVE_CONFIG_WARNING_TITLE";
   public static final String WIZARD_PREVIEW_SKIP_ROWS = "WIZARD_PREVIEW_SKIP_ROWS";
   public static final String SHUTTLE_CHOSEN_COLUMNS = "SHUTTLE_CHOSEN_COLUMNS";
   public static final String SEARCH_DIALOG_TITLE = "SEARCH_DIALOG_TITLE";
   public static final String BAD_FILE_NAME = "BAD_FILE_NAME";
   public static final String OSS_FILE = "OSS_FILE";
   public static final String METHOD_EXISTING_INFO_ADWC_LOCAL = "METHOD_EXISTING_INFO_ADWC_LOCAL";
   public static final String METHOD_SEND_TO_WORKSHEET_OSS = "METHOD_SEND_TO_WORKSHEET_OSS";
   public static final String FIND_INSTRUCTIONS = "FIND_INSTRUCTIONS";
   public static final String STAGING_TABLE_NAME_EXISTS_ERROR = "STAGING_TABLE_NAME_EXISTS_ERROR";
   public static final String DROP_BAD_LOG_TIP = "DROP_BAD_LOG_TIP";
   public static final String LOG_FILE_NAME = "LOG_FILE_NAME";
   public static final String DATA_FILE = "DATA_FILE";
   public static final String DATA_TABLE_INFO = "DATA_TABLE_INFO";
   public static final String OPEN_CONFIG_DETAILS_TIP = "OPEN_CONFIG_DETAILS_TIP";
   public static final String BIG = "BIG";
   public static final String REJECT_LIMIT = "REJECT_LIMIT";
   public static final String SOURCE_TYPE_TIP = "SOURCE_TYPE_TIP";
   public static final String WIZARD_NO_READER_AVAILABLE = "WIZARD_NO_READER_AVAILABLE";
   public static final String METHOD_DROP_STAGING_TIP = "METHOD_DROP_STAGING_TIP";
   public static final String COLUMN_ON_EXIT_TSLTZ_FORMAT_ERR = "COLUMN_ON_EXIT_TSLTZ_FORMAT_ERR";
   /**
    * The MATCH_BY_ keys (GO, NAME, POSITION, NONE and LABEL) are plain strings rather than an
    * enum. The compiler therefore cannot stop a caller from passing an unrelated key where one of
    * them is expected.
    */
   public static final String MATCH_BY_NAME = "MATCH_BY_NAME";
   public static final String MISSING_FIELDS_TIP = "MISSING_FIELDS_TIP";
   public static final String SUMMARY_TEST_ERROR = "SUMMARY_TEST_ERROR";
   public static final String DATA_TYPE_NOT_SUPPORTED = "DATA_TYPE_NOT_SUPPORTED";
   public static final String FORMAT_DATA_FIRST_ROW = "FORMAT_DATA_FIRST_ROW";
   public static final String WIZARD_DEFINE_COLUMNS = "WIZARD_DEFINE_COLUMNS";
   public static final String VALIDATE = "VALIDATE";
   public static final String NOTRIM = "NOTRIM";
   public static final String CCON_LABEL = "CCON_LABEL";
   public static final String COLUMN_NAME_INVALID = "COLUMN_NAME_INVALID";
   public static final String DIR_NOT_WRITABLE = "DIR_NOT_WRITABLE";
   public static final String TASK_PROGRESS_INS_FAIL2 = "TASK_PROGRESS_INS_FAIL2";
   public static final String TABLE_NAME_EXISTS_ERROR = "TABLE_NAME_EXISTS_ERROR";
   public static final String S_BORDER = "S_BORDER";
   public static final String NEW_IMPORT_MODE = "NEW_IMPORT_MODE";
   public static final String SCRIPT_FORMAT_ERRORS = "SCRIPT_FORMAT_ERRORS";
   public static final String VERIFY_COLUMNS_MAPPED = "VERIFY_COLUMNS_MAPPED";
   public static final String SUMMARY_TASK_TITLE = "SUMMARY_TASK_TITLE";
   public static final String FORMAT_DATA_FOUR_DIGIT_YEARS = "FORMAT_DATA_FOUR_DIGIT_YEARS";
   public static final String TASK_PROGRESS_SCRIPT_CONTINUE = "TASK_PROGRESS_SCRIPT_CONTINUE";
   public static final String TABLE_PROP_SOURCE = "TABLE_PROP_SOURCE";
   public static final String NLS_SETTING = "NLS_SETTING";
   public static final String LANGUAGE = "LANGUAGE";
   public static final String TRUNCATE_COLUMNS = "TRUNCATE_COLUMNS";
   public static final String SUMMARY_TEST_PROGRESS = "SUMMARY_TEST_PROGRESS";
   public static final String FORMAT_DATA_TIME_TITLE = "FORMAT_DATA_TIME_TITLE";
   public static final String XTABLE_TITLE = "XTABLE_TITLE";
   public static final String COLUMN_PRECISION_TIP = "COLUMN_PRECISION_TIP";
   public static final String GEN_FILES_LOCATION = "GEN_FILES_LOCATION";
   public static final String REJECT_ROW = "REJECT_ROW";
   public static final String LITTLE = "LITTLE";
   public static final String WIZARD_LOAD_LIMIT = "WIZARD_LOAD_LIMIT";
   public static final String COLUMN_NAME_LABEL = "COLUMN_NAME_LABEL";
   public static final String DATA_FILE_BROWSE = "DATA_FILE_BROWSE";
   public static final String CHECK = "CHECK";
   public static final String FILTER_DESCRIPTION = "FILTER_DESCRIPTION";
   public static final String COLUMN_ON_EXIT_ERR = "COLUMN_ON_EXIT_ERR";
   public static final String COLUMNS_NOT_MAPPED_ERROR = "COLUMNS_NOT_MAPPED_ERROR";
   public static final String NULL_LINES_TIP = "NULL_LINES_TIP";
   public static final String DROP_BAD_LOG = "DROP_BAD_LOG";
   public static final String SAVE_CONFIG_INSTRUCTIONS = "SAVE_CONFIG_INSTRUCTIONS";
   public static final String WIZARD_LOAD_METADATA = "WIZARD_LOAD_METADATA";
   public static final String SAVE_CONFIG_DIALOG_TITLE = "SAVE_CONFIG_DIALOG_TITLE";
   public static final String BLANK_COLUMNS = "BLANK_COLUMNS";
   public static final String IGNORE = "IGNORE";
   public static final String COPY_BAD_ADVICE = "COPY_BAD_ADVICE";
   public static final String DATA_FILE_REJECT_LABEL = "DATA_FILE_REJECT_LABEL";
   public static final String CHARACTERS = "CHARACTERS";
   public static final String SUMMARY_NO_DATA = "SUMMARY_NO_DATA";
   public static final String DATA_MAPPING_EXISTING_INFO = "DATA_MAPPING_EXISTING_INFO";
   public static final String TABLE_TYPE_NOT_SUPPORTED = "TABLE_TYPE_NOT_SUPPORTED";
   public static final String SUMMARY_GET_BAD = "SUMMARY_GET_BAD";
   public static final String FORMAT_DATA_FILE_LOC = "FORMAT_DATA_FILE_LOC";
   public static final String DATE_MASK_ERROR = "DATE_MASK_ERROR";
   public static final String METHOD_LOAD_OPTIONS = "METHOD_LOAD_OPTIONS";
   public static final String COLUMN_NAMES_INVALID_ERROR = "COLUMN_NAMES_INVALID_ERROR";
   public static final String ENTERNEWDIR = "ENTERNEWDIR";
   public static final String REJECTS_UNLIMITED = "REJECTS_UNLIMITED";
   public static final String DATA_MAPPING_TGT_COLUMNS = "DATA_MAPPING_TGT_COLUMNS";
   public static final String VALIDATE_LIMIT_TIP = "VALIDATE_LIMIT_TIP";
   public static final String NOT_WRITABLE = "NOT_WRITABLE";
   public static final String TASK_PROGRESS_CONTINUE = "TASK_PROGRESS_CONTINUE";
   public static final String DATA_NOT_COMPAT = "DATA_NOT_COMPAT";
   public static final String NO_DIR = "NO_DIR";
   public static final String INVALID_PRECISION = "INVALID_PRECISION";
   public static final String DUPLICATE_COLUMNS_MAPPED_ERROR = "DUPLICATE_COLUMNS_MAPPED_ERROR";
   public static final String VERIFY_DATE_MASK = "VERIFY_DATE_MASK";
   public static final String VALIDATION_FAILED = "VALIDATION_FAILED";
   public static final String VALIDATE_TIP = "VALIDATE_TIP";
   public static final String IMPORT_MAX_LENGTH = "IMPORT_MAX_LENGTH";
   public static final String MATCH_BY_POSITION = "MATCH_BY_POSITION";
   public static final String NO_CHECK = "NO_CHECK";
   public static final String WIZARD_REJECT_LIMIT = "WIZARD_REJECT_LIMIT";
   public static final String WIZARD_COLUMN_DETAILS = "WIZARD_COLUMN_DETAILS";
   public static final String BYTES = "BYTES";
   public static final String TEST_EXISTING_INFO_ADWC_OSS = "TEST_EXISTING_INFO_ADWC_OSS";
   public static final String CONN_LABEL = "CONN_LABEL";
   public static final String FORMAT_INVALID = "FORMAT_INVALID";
   public static final String FORMAT_DATA_LAST_ROW = "FORMAT_DATA_LAST_ROW";
   public static final String DETAILS = "DETAILS";
   public static final String VERIFY_COLUMN_NAME = "VERIFY_COLUMN_NAME";
   public static final String TABLE_PROP_TABLE = "TABLE_PROP_TABLE";
   public static final String SHUTTLE_INFO = "SHUTTLE_INFO";
   public static final String SCHEMA_LABEL = "SCHEMA_LABEL";
   public static final String METHOD_EXISTING_INFO = "METHOD_EXISTING_INFO";
   public static final String INVALID_DIR = "INVALID_DIR";
   public static final String SAVE_CONFIG_NOFILE_WARNING = "SAVE_CONFIG_NOFILE_WARNING";
   public static final String FIND = "FIND";
   public static final String SUMMARY_INFO = "SUMMARY_INFO";
   public static final String FORMAT_DATA_DECIMAL_SYMBOL = "FORMAT_DATA_DECIMAL_SYMBOL";
   public static final String CCON_TOOLTIP = "CCON_TOOLTIP";
   public static final String SET_NULL = "SET_NULL";
   /**
    * NULL is the non-null String "NULL", so getString(NULL) looks up the key named NULL. It has
    * nothing to do with passing a Java null key, whose handling belongs to the inherited lookup.
    */
   public static final String NULL = "NULL";
   public static final String TASK_PROGRESS_INS_SCRIPT_FAIL = "TASK_PROGRESS_INS_SCRIPT_FAIL";
   public static final String NOT_USED = "NOT_USED";
   public static final String METHOD_CREATE_INFO_ADWC_OSS = "METHOD_CREATE_INFO_ADWC_OSS";
   public static final String FORMAT_DATA_LOGICAL_VALUES = "FORMAT_DATA_LOGICAL_VALUES";
   public static final String LOCAL_FILE = "LOCAL_FILE";
   public static final String GIZMO_TITLE_ONE_COL = "GIZMO_TITLE_ONE_COL";
   public static final String ENDIAN = "ENDIAN";
   public static final String ACCEPT = "ACCEPT";
   public static final String FORMAT_DATA_THOUSAND_SEPARATOR = "FORMAT_DATA_THOUSAND_SEPARATOR";
   public static final String CONVERSION_ERRORS_TIP = "CONVERSION_ERRORS_TIP";
   public static final String MATCH_BY_NONE = "MATCH_BY_NONE";
   public static final String OPTIONS_DBMS_CLOUD_INSTR = "OPTIONS_DBMS_CLOUD_INSTR";
   public static final String FORMAT_DATA_LEADING_ZEROS = "FORMAT_DATA_LEADING_ZEROS";
   public static final String SAVE_IN_GEN_DIR_TIP = "SAVE_IN_GEN_DIR_TIP";
   public static final String ROW = "ROW";
   public static final String INPUT_FILE_NEWLINE = "INPUT_FILE_NEWLINE";
   public static final String DATA_FILE_SAMPLE_TIP = "DATA_FILE_SAMPLE_TIP";
   public static final String SAVE_CONFIG_TIP = "SAVE_CONFIG_TIP";
   public static final String COPY_BAD_TIP = "COPY_BAD_TIP";
   public static final String VALIDATE_LIMIT = "VALIDATE_LIMIT";
   public static final String MISSING_FIELDS = "MISSING_FIELDS";
   public static final String SUMMARY_TEST = "SUMMARY_TEST";
   public static final String COPY_LOG = "COPY_LOG";
   public static final String SUMMARY_NO_BAD = "SUMMARY_NO_BAD";
   public static final String DB_OBJECT_TIP = "DB_OBJECT_TIP";
   public static final String NLS_LENGTH = "NLS_LENGTH";
   public static final String SUMMARY_TEST_TITLE = "SUMMARY_TEST_TITLE";
   public static final String SOURCE_TYPE = "SOURCE_TYPE";
   public static final String SUMMARY_DDL_TITLE = "SUMMARY_DDL_TITLE";
   public static final String TRUNCATE_COLUMNS_TIP = "TRUNCATE_COLUMNS_TIP";
   public static final String TASK_STARTED = "TASK_STARTED";
   public static final String RTRIM = "RTRIM";
   public static final String OPEN_CONFIG_DIALOG_TITLE = "OPEN_CONFIG_DIALOG_TITLE";
   public static final String TABLE_NAME_WHITESPACE_ERROR = "TABLE_NAME_WHITESPACE_ERROR";
   public static final String MAPPING_FILE_LABEL = "MAPPING_FILE_LABEL";
   public static final String TASK_PROGRESS_GEN = "TASK_PROGRESS_GEN";
   public static final String SUMMARY_SUMMARY_TITLE = "SUMMARY_SUMMARY_TITLE";
   public static final String FIELD_OPTIONS = "FIELD_OPTIONS";
   public static final String MATCH_BY_LABEL = "MATCH_BY_LABEL";
   public static final String COLUMN_DATA_TYPE_ERROR = "COLUMN_DATA_TYPE_ERROR";
   public static final String CONFIG_RESTORE_STATE = "CONFIG_RESTORE_STATE";
   public static final String FORMAT_DATA_TIME_DELIMITER = "FORMAT_DATA_TIME_DELIMITER";
   public static final String COLUMN_SIZE_ERROR = "COLUMN_SIZE_ERROR";
   public static final String COLUMN_DATATYPE_LABEL = "COLUMN_DATATYPE_LABEL";
   public static final String COLUMN_ON_EXIT_TSTZ_FORMAT_ERR = "COLUMN_ON_EXIT_TSTZ_FORMAT_ERR";
   public static final String SAVE_CONFIG = "SAVE_CONFIG";
   public static final String SAVE_IN_INPUT_DIR = "SAVE_IN_INPUT_DIR";
   public static final String BYTE_ORDER_MARK = "BYTE_ORDER_MARK";
   public static final String COLUMN_DELIMITER = "COLUMN_DELIMITER";

   /**
    * BUNDLE_NAME equals this class's fully qualified name, so the bundle shares the class's base
    * name. Because it is a compile-time constant, its value is already fixed when INSTANCE is
    * built on the next line, even though both are set during static initialization.
    */
   private static final String BUNDLE_NAME = "oracle.dbtools.raptor.data.DataImportArb";
   /**
    * INSTANCE is created eagerly when the class initializes, so the first call to any static
    * method builds it. Reading one of the key constants alone does not trigger that, because
    * compile-time constants are inlined at the use site.
    */
   private static final DataImportArb INSTANCE = new DataImportArb();

   /**
    * The constructor is private so that INSTANCE stays the only object of this class. It passes
    * the bundle name together with the loader that loaded DataImportArb, and this subclass adds no
    * fields of its own.
    */
   private DataImportArb()
   {
      super(BUNDLE_NAME, DataImportArb.class.getClassLoader());
   }

   /**
    * Returns whatever the inherited getResourceBundle gives for INSTANCE, for code that works with
    * a ResourceBundle directly instead of the typed helpers below.
    */
   public static ResourceBundle getBundle()
   {
      return INSTANCE.getResourceBundle();
   }

   /**
    * Forwards the key unchanged to the inherited getStringImpl. What comes back for a key with no
    * entry depends entirely on that method.
    */
   public static String getString(String key)
   {
      return INSTANCE.getStringImpl(key);
   }
   /**
    * Gives the same result as getString for the same key; it only adds a shorter name and one
    * extra call frame.
    */
   public static String get(String key)
   {
      return getString(key);
   }

   /**
    * Returns an AWT Image from the inherited getImageImpl. getIcon below is the Swing Icon
    * counterpart and takes the same kind of String key.
    */
   public static Image getImage(String key)
   {
      return INSTANCE.getImageImpl(key);
   }

   /**
    * Forwards the key and the varargs array to formatImpl, following Java's varargs rules. For
    * example, format(key, a, b) passes new Object[]{a, b}, and format(key) passes an empty array.
    * An Object[] given as the only argument becomes the whole array rather than one element, and a
    * bare null as the only argument passes a null array.
    */
   public static String format(String key, Object... args)
   {
      return INSTANCE.formatImpl(key, args);
   }

   /**
    * Returns a Swing Icon from the inherited getIconImpl for the key. Whether a given key holds a
    * usable icon is decided by the bundle and that method, not here.
    */
   public static Icon getIcon(String key)
   {
      return INSTANCE.getIconImpl(key);
   }

   /**
    * Returns a boxed Integer from getIntegerImpl. Assigning the result straight to an int unboxes
    * it, which would throw NullPointerException whenever that method returns null.
    */
   public static Integer getInteger(String key)
   {
      return INSTANCE.getIntegerImpl(key);
   }

}
