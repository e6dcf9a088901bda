/*
 * Gives the DDL code one shared place to look up localized strings, formatted messages, images,
 * icons and integers by key. The public constants are the lookup keys, and each string value is
 * spelled the same as its constant name. Every static accessor forwards to one private instance,
 * built when the class loads, and that instance hands the work to the inherited MessagesBase
 * methods. The instance is tied to this class's bundle name and class loader. Callers such as
 * DDLTypesHelper can also build keys at run time, so a key only resolves if the bundle holds an
 * entry with exactly that spelling.
 */
package oracle.dbtools.raptor.ddl;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * DDL NLS support class for string, key and icon support.
 * <br><br>
 *
 * NLS extends {@link MessagesBase}.
 *
 */
public class DDLResources extends MessagesBase {

  // Keys
  public final static String PACKAGE_SPEC_FOLDER_ICON = "PACKAGE_SPEC_FOLDER_ICON"; //$NON-NLS-1$
  public final static String QUEUE_TABLE_FOLDER_LABEL = "QUEUE_TABLE_FOLDER_LABEL"; //$NON-NLS-1$
  public final static String OVERWRITE_DIR = "OVERWRITE_DIR"; //$NON-NLS-1$
  public final static String INDEX_FOLDER_ICON = "INDEX_FOLDER_ICON"; //$NON-NLS-1$
  public final static String APEX_FOLDER_ICON = "APEX_FOLDER_ICON"; //$NON-NLS-1$
  public final static String PACKAGE_SPEC_FOLDER_LABEL = "PACKAGE_SPEC_FOLDER_LABEL"; //$NON-NLS-1$
  public final static String DIR_LABEL = "DIR_LABEL"; //$NON-NLS-1$
  public final static String CONSTRAINT_FOLDER_LABEL = "CONSTRAINT_FOLDER_LABEL"; //$NON-NLS-1$
  public final static String PROCEDURE_FOLDER_LABEL = "PROCEDURE_FOLDER_LABEL"; //$NON-NLS-1$
  public final static String ANALYTIC_VIEW_FOLDER_ICON = "ANALYTIC_VIEW_FOLDER_ICON"; //$NON-NLS-1$
  /**
   * REF_CON, CON and TRIG are short keys that sit next to longer ones such as GEN_REF_CON and
   * GEN_CON. They are separate entries, so each needs its own bundle text.
   */
  public final static String REF_CON = "REF_CON"; //$NON-NLS-1$
  public final static String BYTE = "BYTE"; //$NON-NLS-1$
  /**
   * Keys prefixed GEN_, and most keys prefixed IGN_, are names only here. Whatever option they
   * label is decided by the code that passes them in, not by this class.
   */
  public final static String GEN_SQL_TERM = "GEN_SQL_TERM"; //$NON-NLS-1$
  public final static String SEQUENCE_FOLDER_LABEL = "SEQUENCE_FOLDER_LABEL"; //$NON-NLS-1$
  public final static String SAVE_AS_MULTIPLE_FILES = "SAVE_AS_MULTIPLE_FILES"; //$NON-NLS-1$
  public final static String GEN_CON_IDX = "GEN_CON_IDX"; //$NON-NLS-1$
  public final static String HIERARCHY_FOLDER_ICON = "HIERARCHY_FOLDER_ICON"; //$NON-NLS-1$
  public final static String STORAGE = "STORAGE"; //$NON-NLS-1$
  public final static String ATTRIBUTE_DIMENSION_FOLDER_ICON = "ATTRIBUTE_DIMENSION_FOLDER_ICON"; //$NON-NLS-1$
  public final static String INDEX_FOLDER_LABEL = "INDEX_FOLDER_LABEL"; //$NON-NLS-1$
  /**
   * The //$NON-NLS-1$ marker tells externalization tooling that the literal is a key rather than
   * user text, so it must not be translated or moved into the bundle itself.
   */
  public final static String LOG_COMPARE = "LOG_COMPARE"; //$NON-NLS-1$
  public final static String DATABASE_LINK_FOLDER_ICON = "DATABASE_LINK_FOLDER_ICON"; //$NON-NLS-1$
  public final static String FUNCTION_FOLDER_LABEL = "FUNCTION_FOLDER_LABEL"; //$NON-NLS-1$
  public final static String DATA_FOLDER_LABEL = "DATA_FOLDER_LABEL"; //$NON-NLS-1$
  public final static String SAVE_AS_BY_TYPE = "SAVE_AS_BY_TYPE"; //$NON-NLS-1$
  public final static String DIR_FOUND = "DIR_FOUND"; //$NON-NLS-1$
  public final static String PACKAGE_FOLDER_LABEL = "PACKAGE_FOLDER_LABEL"; //$NON-NLS-1$
  public final static String DEFAULT_EXPORT = "DEFAULT_EXPORT"; //$NON-NLS-1$
  public final static String FORCE = "FORCE"; //$NON-NLS-1$
  public final static String MATERIALIZED_VIEW_FOLDER_ICON = "MATERIALIZED_VIEW_FOLDER_ICON"; //$NON-NLS-1$
  public final static String SEQUENCE_FOLDER_ICON = "SEQUENCE_FOLDER_ICON"; //$NON-NLS-1$
  public final static String TRIGGER_FOLDER_ICON = "TRIGGER_FOLDER_ICON"; //$NON-NLS-1$
  public final static String SYNONYM_FOLDER_LABEL = "SYNONYM_FOLDER_LABEL"; //$NON-NLS-1$
  public final static String REFCONSTRAINT_FOLDER_ICON = "REFCONSTRAINT_FOLDER_ICON"; //$NON-NLS-1$
  public final static String TRIG = "TRIG"; //$NON-NLS-1$
  public final static String GEN_PASS = "GEN_PASS"; //$NON-NLS-1$
  public final static String ALTER = "ALTER"; //$NON-NLS-1$
  public final static String DIFF_DDL_GEN_OPTIONS = "DIFF_DDL_GEN_OPTIONS"; //$NON-NLS-1$
  public final static String DATABASE_LINK_FOLDER_LABEL = "DATABASE_LINK_FOLDER_LABEL"; //$NON-NLS-1$
  public final static String SAVE_AS_TYPE_NA = "SAVE_AS_TYPE_NA"; //$NON-NLS-1$
  public final static String FILE_FOUND = "FILE_FOUND"; //$NON-NLS-1$
  public final static String MATCH_CONS_BY_DEF = "MATCH_CONS_BY_DEF"; //$NON-NLS-1$
  public final static String SAVE_AS_CLIPBOARD = "SAVE_AS_CLIPBOARD"; //$NON-NLS-1$
  public final static String IGN_SEG_ATTR = "IGN_SEG_ATTR"; //$NON-NLS-1$
  public final static String CASCADE = "CASCADE"; //$NON-NLS-1$
  /**
   * The DEFAULT_*_FILENAME keys, like every other key, return whatever text the bundle supplies
   * for the current locale. A localized bundle can therefore change the default file name a user
   * sees.
   */
  public final static String DEFAULT_CART_FILENAME = "DEFAULT_CART_FILENAME"; //$NON-NLS-1$
  public final static String LOCATION_LABEL = "LOCATION_LABEL"; //$NON-NLS-1$
  public final static String CREATE_DIRS = "CREATE_DIRS"; //$NON-NLS-1$
  public final static String APEX_PAGE_FOLDER_ICON = "APEX_PAGE_FOLDER_ICON"; //$NON-NLS-1$
  public final static String TERM = "TERM"; //$NON-NLS-1$
  public final static String QUEUE_FOLDER_LABEL = "QUEUE_FOLDER_LABEL"; //$NON-NLS-1$
  public final static String IGN_TABLESPACE = "IGN_TABLESPACE"; //$NON-NLS-1$
  public final static String RPT_CONS_NAME_DIFF = "RPT_CONS_NAME_DIFF"; //$NON-NLS-1$
  /**
   * Keys such as DDL_NOT_AVAIL, FILE_NOT_FOUND and the INVALID_* and CONFIRM_* entries are message
   * keys. Where the text holds placeholders, callers pass the values through format rather than
   * getString.
   */
  public final static String DDL_NOT_AVAIL = "DDL_NOT_AVAIL"; //$NON-NLS-1$
  public final static String GEN_COMMENTS = "GEN_COMMENTS"; //$NON-NLS-1$
  public final static String TARGET_OPTIONS = "TARGET_OPTIONS"; //$NON-NLS-1$
  public final static String PRETTY = "PRETTY"; //$NON-NLS-1$
  public final static String MAINTAIN_SCHEMA = "MAINTAIN_SCHEMA"; //$NON-NLS-1$
  public final static String IGN_TBL_COL_POS = "IGN_TBL_COL_POS"; //$NON-NLS-1$
  public final static String SAVE_AS = "SAVE_AS"; //$NON-NLS-1$
  public final static String DEPS = "DEPS"; //$NON-NLS-1$
  public final static String DIRECTORY_FOLDER_ICON = "DIRECTORY_FOLDER_ICON"; //$NON-NLS-1$
  public final static String PACKAGE_BODY_FOLDER_LABEL = "PACKAGE_BODY_FOLDER_LABEL"; //$NON-NLS-1$
  public final static String CONNECTION_FOLDER_ICON = "CONNECTION_FOLDER_ICON"; //$NON-NLS-1$
  public final static String SAVE_AS_SEP_DIRS = "SAVE_AS_SEP_DIRS"; //$NON-NLS-1$
  public final static String CON = "CON"; //$NON-NLS-1$
  public final static String SAVE_AS_WORKSHEET = "SAVE_AS_WORKSHEET"; //$NON-NLS-1$
  public final static String GENERAL_GROUP = "GENERAL_GROUP"; //$NON-NLS-1$
  public final static String VIEW_FOLDER_ICON = "VIEW_FOLDER_ICON"; //$NON-NLS-1$
  public final static String PHYSICAL_GROUP = "PHYSICAL_GROUP"; //$NON-NLS-1$
  public final static String NOT_WRITABLE = "NOT_WRITABLE"; //$NON-NLS-1$
  public final static String UNABLE_TO_DELETE_FILE = "UNABLE_TO_DELETE_FILE"; //$NON-NLS-1$
  public final static String NO_DIR = "NO_DIR"; //$NON-NLS-1$
  public final static String IGN_STG = "IGN_STG"; //$NON-NLS-1$
  public final static String FILE_NOT_FOUND = "FILE_NOT_FOUND"; //$NON-NLS-1$
  public final static String APEX_FOLDER_LABEL = "APEX_FOLDER_LABEL"; //$NON-NLS-1$
  /**
   * The value of VERSION is just the key text "VERSION". The version string shown to users comes
   * from the bundle entry, not from this constant.
   */
  public final static String VERSION = "VERSION"; //$NON-NLS-1$
  public final static String TYPE_FOLDER_ICON = "TYPE_FOLDER_ICON"; //$NON-NLS-1$
  public final static String CONFIRM_OVERWRITE = "CONFIRM_OVERWRITE"; //$NON-NLS-1$
  public final static String OPERATOR_FOLDER_ICON = "OPERATOR_FOLDER_ICON"; //$NON-NLS-1$
  public final static String FILE_TYPE = "FILE_TYPE"; //$NON-NLS-1$
  public final static String INVALID_DEFAULT_DIR = "INVALID_DEFAULT_DIR"; //$NON-NLS-1$
  public final static String PACKAGE_BODY_FOLDER_ICON = "PACKAGE_BODY_FOLDER_ICON"; //$NON-NLS-1$
  public final static String TRUNCATE = "TRUNCATE"; //$NON-NLS-1$
  public final static String DDL_OPTIONS = "DDL_OPTIONS"; //$NON-NLS-1$
  public final static String TABLE_FOLDER_ICON = "TABLE_FOLDER_ICON"; //$NON-NLS-1$
  public final static String QUEUE_FOLDER_ICON = "QUEUE_FOLDER_ICON"; //$NON-NLS-1$
  public final static String CONSTRAINT_FOLDER_ICON = "CONSTRAINT_FOLDER_ICON"; //$NON-NLS-1$
  public final static String DDL_GEN_OPTIONS = "DDL_GEN_OPTIONS"; //$NON-NLS-1$
  public final static String OVERWRITE_FILE = "OVERWRITE_FILE"; //$NON-NLS-1$
  public final static String SAVE_AS_CSTORAGE_MULTIPLE_FILES = "SAVE_AS_CSTORAGE_MULTIPLE_FILES"; //$NON-NLS-1$
  public final static String MATERIALIZED_VIEW_LOG_FOLDER_ICON = "MATERIALIZED_VIEW_LOG_FOLDER_ICON"; //$NON-NLS-1$
  public final static String IGN_PHYS = "IGN_PHYS"; //$NON-NLS-1$
  public final static String PACKAGE_FOLDER_ICON = "PACKAGE_FOLDER_ICON"; //$NON-NLS-1$
  public final static String CONFIRM_CREATE_DIR = "CONFIRM_CREATE_DIR"; //$NON-NLS-1$
  public final static String DEPLOY_OPT_TITLE_PREF = "DEPLOY_OPT_TITLE_PREF"; //$NON-NLS-1$
  public final static String INVALID_DIR = "INVALID_DIR"; //$NON-NLS-1$
  public final static String TABLE_FOLDER_LABEL = "TABLE_FOLDER_LABEL"; //$NON-NLS-1$
  public final static String MATCH_CONS_GROUP = "MATCH_CONS_GROUP"; //$NON-NLS-1$
  public final static String NO_DEFAULT_DIR = "NO_DEFAULT_DIR"; //$NON-NLS-1$
  public final static String GEN_REF_CON = "GEN_REF_CON"; //$NON-NLS-1$
  public final static String IGN_PARTITIONING = "IGN_PARTITIONING"; //$NON-NLS-1$
  public final static String PROCEDURE_FOLDER_ICON = "PROCEDURE_FOLDER_ICON"; //$NON-NLS-1$
  public final static String DIRECTORY_FOLDER_LABEL = "DIRECTORY_FOLDER_LABEL"; //$NON-NLS-1$
  public final static String MATCH_CONS_BY_NAME = "MATCH_CONS_BY_NAME"; //$NON-NLS-1$
  public final static String SCHEMA_GROUP = "SCHEMA_GROUP"; //$NON-NLS-1$
  public final static String TRIGGER_FOLDER_LABEL = "TRIGGER_FOLDER_LABEL"; //$NON-NLS-1$
  public final static String CONSOLIDATE_SCHEMA = "CONSOLIDATE_SCHEMA"; //$NON-NLS-1$
  public final static String GEN_DATE = "GEN_DATE"; //$NON-NLS-1$
  public final static String INVALID_FILE = "INVALID_FILE"; //$NON-NLS-1$
  public final static String TABLESPACE = "TABLESPACE"; //$NON-NLS-1$
  public final static String OPEN_FILE = "OPEN_FILE"; //$NON-NLS-1$
  public final static String ANALYTIC_VIEW_FOLDER_LABEL = "ANALYTIC_VIEW_FOLDER_LABEL"; //$NON-NLS-1$
  public final static String DEFAULT_EXPORT_FILENAME = "DEFAULT_EXPORT_FILENAME"; //$NON-NLS-1$
  public final static String DEFAULT_DIR_NOT_WRITABLE = "DEFAULT_DIR_NOT_WRITABLE"; //$NON-NLS-1$
  public final static String OPERATOR_FOLDER_LABEL = "OPERATOR_FOLDER_LABEL"; //$NON-NLS-1$
  public final static String FILE_LABEL = "FILE_LABEL"; //$NON-NLS-1$
  public final static String DIR_REQUIRED = "DIR_REQUIRED"; //$NON-NLS-1$
  public final static String DEFAULT_DEPLOY_FILENAME = "DEFAULT_DEPLOY_FILENAME"; //$NON-NLS-1$
  public final static String CONFIRM_DEFAULT_DIR = "CONFIRM_DEFAULT_DIR"; //$NON-NLS-1$
  public final static String GEN_SCHEMA = "GEN_SCHEMA"; //$NON-NLS-1$
  /**
   * This is the one key written in mixed case. Bundle keys are matched by exact, case-sensitive
   * string comparison, so the entry must be spelled "DDLUseInternalGen" and not in upper case.
   */
  public final static String DDLUseInternalGen = "DDLUseInternalGen"; //$NON-NLS-1$
  public final static String GEN_CON = "GEN_CON"; //$NON-NLS-1$
  public final static String STATS = "STATS"; //$NON-NLS-1$
  public final static String ATTRIBUTE_DIMENSION_FOLDER_LABEL = "ATTRIBUTE_DIMENSION_FOLDER_LABEL"; //$NON-NLS-1$
  public final static String MATERIALIZED_VIEW_FOLDER_LABEL = "MATERIALIZED_VIEW_FOLDER_LABEL"; //$NON-NLS-1$
  public final static String FILE_REQUIRED = "FILE_REQUIRED"; //$NON-NLS-1$
  public final static String NO_SAVE_AS = "NO_SAVE_AS"; //$NON-NLS-1$
  public final static String TYPE_FOLDER_LABEL = "TYPE_FOLDER_LABEL"; //$NON-NLS-1$
  public final static String COMPARISON_OPTIONS = "COMPARISON_OPTIONS"; //$NON-NLS-1$
  public final static String DROP = "DROP"; //$NON-NLS-1$
  public final static String MATERIALIZED_VIEW_LOG_FOLDER_LABEL = "MATERIALIZED_VIEW_LOG_FOLDER_LABEL"; //$NON-NLS-1$
  public final static String DB_LINK_FOLDER_ICON = "DB_LINK_FOLDER_ICON"; //$NON-NLS-1$
  public final static String HIERARCHY_FOLDER_LABEL = "HIERARCHY_FOLDER_LABEL"; //$NON-NLS-1$
  public final static String SCHEMA = "SCHEMA"; //$NON-NLS-1$
  public final static String PARTITIONING = "PARTITIONING"; //$NON-NLS-1$
  public final static String VIEW_FOLDER_LABEL = "VIEW_FOLDER_LABEL"; //$NON-NLS-1$
  public final static String FUNCTION_FOLDER_ICON = "FUNCTION_FOLDER_ICON"; //$NON-NLS-1$
  public final static String DB_LINK_FOLDER_LABEL = "DB_LINK_FOLDER_LABEL"; //$NON-NLS-1$
  public final static String REFCONSTRAINT_FOLDER_LABEL = "REFCONSTRAINT_FOLDER_LABEL"; //$NON-NLS-1$
  public final static String COMPRESSION = "COMPRESSION"; //$NON-NLS-1$
  public final static String GEN_SCRIPT = "GEN_SCRIPT"; //$NON-NLS-1$
  public final static String SAVE_AS_SINGLE = "SAVE_AS_SINGLE"; //$NON-NLS-1$
  public final static String GRANT = "GRANT"; //$NON-NLS-1$
  public final static String INVALID_FILE_EXISTS = "INVALID_FILE_EXISTS"; //$NON-NLS-1$
  public final static String ENCODING = "ENCODING"; //$NON-NLS-1$
  public final static String SYNONYM_FOLDER_ICON = "SYNONYM_FOLDER_ICON"; //$NON-NLS-1$
  public final static String IGN_HIGH_VALUES = "IGN_HIGH_VALUES"; //$NON-NLS-1$
  public final static String APEX_PAGE_FOLDER_LABEL = "APEX_PAGE_FOLDER_LABEL"; //$NON-NLS-1$
  public final static String QUEUE_TABLE_FOLDER_ICON = "QUEUE_TABLE_FOLDER_ICON"; //$NON-NLS-1$
  
  /**
   * The bundle base name is this class's own fully qualified name. Moving or renaming the class
   * does not update this string, so the two must be changed together.
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.raptor.ddl.DDLResources"; //$NON-NLS-1$
  
  /**
   * The instance is created eagerly during class initialization, which the JVM runs once and under
   * its own lock. Because of that, every static accessor can use INSTANCE without null checks or
   * extra synchronization. If the constructor throws, the first use of the class fails with
   * ExceptionInInitializerError, and later uses fail with NoClassDefFoundError.
   */
  private final static DDLResources INSTANCE = new DDLResources();

  /**
   * The constructor is private, so INSTANCE is the only object of this type and all lookups share
   * its single loaded bundle.
   */
  private DDLResources() {
      // Passing DDLResources.class.getClassLoader() makes the base class search for the bundle
      // through the loader that loaded this class, rather than through one chosen by the caller.
      super(BUNDLE_NAME, DDLResources.class.getClassLoader());
  }

  /**
   * Retrieves the resource bundle.
   *
   * @return ResourceBundle
   */
  public static ResourceBundle getBundle() {
    // Returns the bundle held by the shared instance. This lets callers enumerate or query it
    // directly, bypassing the typed accessors below.
    return INSTANCE.getResourceBundle();
  }

  /**
   * Retrieves the String resource for the given key
   *
   * @param key java.lang.String
   * @return java.lang.String
   */
  public static String getString(String key) {
    // This method is the main string path: the key goes unchanged to the inherited getStringImpl.
    // What comes back for a key that is null or absent is decided there, not here.
    return INSTANCE.getStringImpl(key);
  }

  /**
   * get is an alias of getString and returns exactly the same result, so either name can be used.
   */
  public static String get(String key) {
    return getString(key);
  }
  
  /**
   * Retrieves the Image resource for the given key
   *
   * @param key java.lang.String
   * @return java.awt.Image
   */
  public static Image getImage(String key) {
    // Image lookups go through the same shared instance and key space as strings. An image key
    // must therefore name an entry that the base class knows how to turn into an image.
    return INSTANCE.getImageImpl(key);
  }

  /**
   * Formats the String that is retrieved for the given key
   * @param key resource key
   * @param args format arguments
   * @return formatted string
   */
  public static String format(String key, Object... args) {
    // The args are passed on as one array; a call with no extra arguments passes an empty array,
    // not null. Filling the retrieved text with the arguments is done entirely by formatImpl.
    return INSTANCE.formatImpl(key, args);
  }

  /**
   * Retrieves the Icon resource for the given key
   *
   * @param key java.lang.String
   * @return javax.swing.Icon
   */
  public static Icon getIcon(String key) {
    // DDLTypesHelper.getFolderIcon relies on this method, handing it derived *_FOLDER_ICON keys.
    // Each such key must therefore exist as an icon entry for the folder type involved.
    return INSTANCE.getIconImpl(key);
  }

  /**
   * Retrieves the Integer resource for the given key
   *
   * @param key java.lang.String
   * @return java.lang.Integer
   */
  public static Integer getInteger(String key) {
    // The result is a boxed Integer produced by getIntegerImpl. Callers that unbox it should first
    // check how the base class handles a key that is missing or holds no number.
    return INSTANCE.getIntegerImpl(key);
  }
}
