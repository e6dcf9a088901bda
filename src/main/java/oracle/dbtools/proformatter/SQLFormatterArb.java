/*
 * Provides one shared lookup point for the formatter's localized texts, images, icons and numbers.
 * Key constants name the entries, and static accessors hand each key to a single private instance
 * built on MessagesBase. A call goes from a static method such as getString or format to the
 * matching ...Impl method inherited from the base class, which received the bundle name and this
 * class's loader at construction. The only shared state is that instance, created once during
 * class initialization, so callers need no setup step and no particular call order.
 */
package oracle.dbtools.proformatter;

import java.awt.Image;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Extends MessagesBase so the actual lookups in the ...Impl methods come from the base class; this
 * subclass only fixes the bundle name and class loader and exposes static wrappers around one
 * instance.
 */
public class SQLFormatterArb extends MessagesBase {
  /**
   * Every key constant holds a string equal to its own field name, and lookups use that string
   * value, not the identifier. A renamed field with an unchanged value still reaches the same
   * entry, while an edited value must match an entry in the bundle. The trailing //$NON-NLS-1$
   * marker tells Eclipse-style externalization checks that the literal is a key rather than
   * display text.
   */
  public static final String CodingStyleTreeDisplayPanel_SPACES = "CodingStyleTreeDisplayPanel_SPACES"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_SPACES_AROUND_BRACKETS = "CodingStyleTreeDisplayPanel_SPACES_AROUND_BRACKETS"; //$NON-NLS-1$
  public static final String FRESH_PRESERVE_NEWLINES = "FRESH_PRESERVE_NEWLINES"; //$NON-NLS-1$
  public static final String CodingStyleSQLProfile_SQL = "CodingStyleSQLProfile_SQL"; //$NON-NLS-1$
  public static final String OverallImportExport_EXPORT = "OverallImportExport_EXPORT"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_LINE_BREAKS = "CodingStyleTreeDisplayPanel_LINE_BREAKS"; //$NON-NLS-1$
  /**
   * Key text is compared exactly as written, including runs of underscores like the double ones
   * here. Copy it character for character when adding or renaming the matching bundle entry.
   */
  public static final String CodingStyleTreeDisplayPanel_ONE_SPACE_BEFORE__SELECT_A__B__C__ = "CodingStyleTreeDisplayPanel_ONE_SPACE_BEFORE__SELECT_A__B__C__"; //$NON-NLS-1$
  public static final String NEWLINES_OVERALL_LABEL = "NEWLINES_OVERALL_LABEL"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_FOR_BRACKETS_IN = "CodingStyleTreeDisplayPanel_FOR_BRACKETS_IN"; //$NON-NLS-1$
  public static final String MORE_NEWLINES = "MORE_NEWLINES"; //$NON-NLS-1$
  /**
   * This key and CodingStyleSQLProfile_KEEP_UNCHANGED further down are different strings, so each
   * needs its own entry in the bundle even if both show the same words.
   */
  public static final String CodingStyleTreeDisplayPanel_KEEP_UNCHANGED = "CodingStyleTreeDisplayPanel_KEEP_UNCHANGED"; //$NON-NLS-1$
  public static final String PREVIOUS_FORMAT_PREFERENCES = "PREVIOUS_FORMAT_PREFERENCES"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_CUSTOMIZED_SQL = "CodingStyleTreeDisplayPanel_CUSTOMIZED_SQL"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_WHITE_SPACE_2 = "CodingStyleTreeDisplayPanel_WHITE_SPACE_2"; //$NON-NLS-1$
  /**
   * Keys without a CodingStyle... prefix share one flat namespace with the prefixed ones. Nothing
   * here groups or checks them, so two fields holding the same string would address one entry.
   */
  public static final String INDENT_JOIN = "INDENT_JOIN"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_CASE_CHANGE = "CodingStyleTreeDisplayPanel_CASE_CHANGE"; //$NON-NLS-1$
  public static final String CodingStyleSQLProfile_ONE_SPACE_BEFORE_COMMA = "CodingStyleSQLProfile_ONE_SPACE_BEFORE_COMMA"; //$NON-NLS-1$
  public static final String PROFILE_NAME_LABEL = "PROFILE_NAME_LABEL"; //$NON-NLS-1$
  public static final String CodingStylePreferencesPanel_SAVEAS = "CodingStylePreferencesPanel_SAVEAS"; //$NON-NLS-1$
  public static final String EXPORT_OVERWRITE_WARNING_TITLE = "EXPORT_OVERWRITE_WARNING_TITLE"; //$NON-NLS-1$
  public static final String SQLSourcePreferences_INVALID_SETTING = "SQLSourcePreferences_INVALID_SETTING"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_BEFORE_COMMA = "CodingStyleTreeDisplayPanel_BEFORE_COMMA"; //$NON-NLS-1$
  public static final String OverallImportExport_IMPORT = "OverallImportExport_IMPORT"; //$NON-NLS-1$
  public static final String FRESH_MINIMUM_NEWLINES = "FRESH_MINIMUM_NEWLINES"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_CONCATENATED_SQL = "CodingStyleTreeDisplayPanel_CONCATENATED_SQL"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_ONE_SPACE_AFTER__SELECT_A__B__C_ = "CodingStyleTreeDisplayPanel_ONE_SPACE_AFTER__SELECT_A__B__C_"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_OUTPUT_SQL = "CodingStyleTreeDisplayPanel_OUTPUT_SQL"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_SCHEMA_TYPE = "CodingStyleTreeDisplayPanel_SCHEMA_TYPE"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_NUMBER_OF_COMMAS_PER_LINE = "CodingStyleTreeDisplayPanel_NUMBER_OF_COMMAS_PER_LINE"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_ALIGN_AS_KEYWORD = "CodingStyleTreeDisplayPanel_ALIGN_AS_KEYWORD"; //$NON-NLS-1$
  public static final String CodingStyleSQLProfile_ONE_SPACE_AFTER_COMMA = "CodingStyleSQLProfile_ONE_SPACE_AFTER_COMMA"; //$NON-NLS-1$
  public static final String ERRORON = "ERRORON"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_FOR_JOIN_STATEMENTS = "CodingStyleTreeDisplayPanel_FOR_JOIN_STATEMENTS"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_VB_STRING__4_ = "CodingStyleTreeDisplayPanel_VB_STRING__4_"; //$NON-NLS-1$
  public static final String CodingStylePreferencesPanel_RESTORE_DEFAULTS = "CodingStylePreferencesPanel_RESTORE_DEFAULTS"; //$NON-NLS-1$
  public static final String FORMAT_SQL = "FORMAT_SQL"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_DELETE_COMMENT = "CodingStyleTreeDisplayPanel_DELETE_COMMENT"; //$NON-NLS-1$
  public static final String CodingStylePreferencesPanel_CODING_STYLE_PROFILE = "CodingStylePreferencesPanel_CODING_STYLE_PROFILE"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_USE_TABULATOR = "CodingStyleTreeDisplayPanel_USE_TABULATOR"; //$NON-NLS-1$
  public static final String CodingStylePreferencesPanel_EXPORT = "CodingStylePreferencesPanel_EXPORT"; //$NON-NLS-1$
  public static final String FORMAT_TITLE = "FORMAT_TITLE"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_CONCAT = "CodingStyleTreeDisplayPanel_CONCAT"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_ONE_SPACE__WHERE_A___B___C = "CodingStyleTreeDisplayPanel_ONE_SPACE__WHERE_A___B___C"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_ASP_STRINGBUILD = "CodingStyleTreeDisplayPanel_ASP_STRINGBUILD"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_INPUTOUTPUT = "CodingStyleTreeDisplayPanel_INPUTOUTPUT"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_VB_STRING__3_ = "CodingStyleTreeDisplayPanel_VB_STRING__3_"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_VB_STRINGBUILDER = "CodingStyleTreeDisplayPanel_VB_STRINGBUILDER"; //$NON-NLS-1$
  /**
   * Paired with CodingStyleTreeDisplayPanel_WHOLE_SQL_UPPERCASE below; the two prefixes make two
   * independent keys, and changing the text of one entry does not affect the other.
   */
  public static final String CodingStyleSQLProfile_WHOLE_SQL_UPPERCASE = "CodingStyleSQLProfile_WHOLE_SQL_UPPERCASE"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_HTML_CODE = "CodingStyleTreeDisplayPanel_HTML_CODE"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_ONE_SPACE_OUTSIDE__MAX__C1___ = "CodingStyleTreeDisplayPanel_ONE_SPACE_OUTSIDE__MAX__C1___"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_COLORED_SQL = "CodingStyleTreeDisplayPanel_COLORED_SQL"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_WHOLE_SQL_LOWERCASE = "CodingStyleTreeDisplayPanel_WHOLE_SQL_LOWERCASE"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_AFTER_SELECT_FROM_WHERE = "CodingStyleTreeDisplayPanel_AFTER_SELECT_FROM_WHERE"; //$NON-NLS-1$
  public static final String CodingStyleSQLProfile_ONE_SPACE_EQUALS = "CodingStyleSQLProfile_ONE_SPACE_EQUALS"; //$NON-NLS-1$
  public static final String CodingStyleSQLProfile_NO_SPACES = "CodingStyleSQLProfile_NO_SPACES"; //$NON-NLS-1$
  public static final String INSERT_BRACKETS = "INSERT_BRACKETS"; //$NON-NLS-1$
  public static final String IMPORT_OVERWRITE_WARNING_TITLE = "IMPORT_OVERWRITE_WARNING_TITLE"; //$NON-NLS-1$
  /**
   * Likewise distinct from CodingStyleTreeDisplayPanel_1_LINE_SQL; which of the pair a caller
   * passes decides which entry's text appears.
   */
  public static final String CodingStyleSQLProfile_1_LINE_SQL = "CodingStyleSQLProfile_1_LINE_SQL"; //$NON-NLS-1$
  public static final String DELETE_PROFILE_TITLE = "DELETE_PROFILE_TITLE"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_INDENT_AND_OR = "CodingStyleTreeDisplayPanel_INDENT_AND_OR"; //$NON-NLS-1$
  public static final String CodingStylePreferencesPanel_NOT_FOUND = "CodingStylePreferencesPanel_NOT_FOUND"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_VB_STRING__2_ = "CodingStyleTreeDisplayPanel_VB_STRING__2_"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_NO_CHANGE = "CodingStyleTreeDisplayPanel_NO_CHANGE"; //$NON-NLS-1$
  public static final String CodingStyleSQLProfile_ONE_SPACE_INSIDE = "CodingStyleSQLProfile_ONE_SPACE_INSIDE"; //$NON-NLS-1$
  public static final String CodingStylePreferencesPanel_IMPORT = "CodingStylePreferencesPanel_IMPORT"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_SMALL_SQL = "CodingStyleTreeDisplayPanel_SMALL_SQL"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_KEYWORDS_UPPERCASE = "CodingStyleTreeDisplayPanel_KEYWORDS_UPPERCASE"; //$NON-NLS-1$
  public static final String SQLSourcePreferences_INVALID_NUMBER = "SQLSourcePreferences_INVALID_NUMBER"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_OTHER = "CodingStyleTreeDisplayPanel_OTHER"; //$NON-NLS-1$
  public static final String OverallImportExport_OVERALL_PROFILE_PREFERENCE = "OverallImportExport_OVERALL_PROFILE_PREFERENCE"; //$NON-NLS-1$
  public static final String CodingStyleSQLProfile_KEEP_UNCHANGED = "CodingStyleSQLProfile_KEEP_UNCHANGED"; //$NON-NLS-1$
  public static final String CodingStyleSQLProfile_ONE_SPACE_AROUND_COMMA = "CodingStyleSQLProfile_ONE_SPACE_AROUND_COMMA"; //$NON-NLS-1$
  public static final String CodingStylePreferencesPanel_DELETE = "CodingStylePreferencesPanel_DELETE"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_VB_STRING__1_ = "CodingStyleTreeDisplayPanel_VB_STRING__1_"; //$NON-NLS-1$
  /**
   * The spelling inside this value is part of the key, so it has to stay identical to the bundle
   * entry; editing it here alone makes the lookup miss that entry.
   */
  public static final String CodingStyleTreeDisplayPanel_COMENT_INSIDE_COMMENT = "CodingStyleTreeDisplayPanel_COMENT_INSIDE_COMMENT"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_NO_SPACES__WHERE_A_B_C = "CodingStyleTreeDisplayPanel_NO_SPACES__WHERE_A_B_C"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_AND_OR = "CodingStyleTreeDisplayPanel_AND_OR"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_ALIGN_BARBAR_AT_END_OF_LINE = "CodingStyleTreeDisplayPanel_ALIGN_BARBAR_AT_END_OF_LINE"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_MAX_LINE_WIDTH = "CodingStyleTreeDisplayPanel_MAX_LINE_WIDTH"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_BEFORE_BARBAR = "CodingStyleTreeDisplayPanel_BEFORE_BARBAR"; //$NON-NLS-1$
  public static final String CodingStyleSQLProfile_ONE_SPACE_AROUND = "CodingStyleSQLProfile_ONE_SPACE_AROUND"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_PHP_STRING = "CodingStyleTreeDisplayPanel_PHP_STRING"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_FOR_SUBSELECT_BRACKETS = "CodingStyleTreeDisplayPanel_FOR_SUBSELECT_BRACKETS"; //$NON-NLS-1$
  public static final String CodingStyleSQLProfile_KEYWORDS_UPPERCASE = "CodingStyleSQLProfile_KEYWORDS_UPPERCASE"; //$NON-NLS-1$
  public static final String CodingStyleSQLProfile_NO_SPACES_EQUALS = "CodingStyleSQLProfile_NO_SPACES_EQUALS"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_ALIGN_ON_SINGLE_LINE_COMMENTS = "CodingStyleTreeDisplayPanel_ALIGN_ON_SINGLE_LINE_COMMENTS"; //$NON-NLS-1$
  public static final String DELETE_PROFILE_MESSAGE = "DELETE_PROFILE_MESSAGE"; //$NON-NLS-1$
  public static final String PROFILE_FILTER_NAME = "PROFILE_FILTER_NAME"; //$NON-NLS-1$
  public static final String SAVE_PROFILE_TITLE = "SAVE_PROFILE_TITLE"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_FORCE_LINEBREAK = "CodingStyleTreeDisplayPanel_FORCE_LINEBREAK"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_COMMA = "CodingStyleTreeDisplayPanel_COMMA"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_ONE_SPACE_AROUND__SELECT_A___B___C__ = "CodingStyleTreeDisplayPanel_ONE_SPACE_AROUND__SELECT_A___B___C__"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_SOURCE_SQL_ENCLOSED_IN = "CodingStyleTreeDisplayPanel_SOURCE_SQL_ENCLOSED_IN"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_CASE_LINEBREAKS = "CodingStyleTreeDisplayPanel_CASE_LINEBREAKS"; //$NON-NLS-1$
  public static final String EXPORT_ERROR_TITLE = "EXPORT_ERROR_TITLE"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_SOURCE_SQL_COPIED_OUT_OF_PROGRAM_CODE = "CodingStyleTreeDisplayPanel_SOURCE_SQL_COPIED_OUT_OF_PROGRAM_CODE"; //$NON-NLS-1$
  public static final String CodingStyleSQLProfile_NO_SPACES_COMMAS = "CodingStyleSQLProfile_NO_SPACES_COMMAS"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_AFTER_BARBAR = "CodingStyleTreeDisplayPanel_AFTER_BARBAR"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_ONE_SPACE_INSIDE__MAX__C1___ = "CodingStyleTreeDisplayPanel_ONE_SPACE_INSIDE__MAX__C1___"; //$NON-NLS-1$
  /**
   * Which accessor suits a key is not recorded in this class. Callers choose whether to pass it to
   * getString, getImage or getIcon, and nothing here checks that the entry holds that kind of
   * value.
   */
  public static final String FORMAT_ICON = "FORMAT_ICON"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_1_LINE_SQL = "CodingStyleTreeDisplayPanel_1_LINE_SQL"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_SPACES_AROUND_COMMAS = "CodingStyleTreeDisplayPanel_SPACES_AROUND_COMMAS"; //$NON-NLS-1$
  /**
   * Differs from MORE_NEWLINES above in both prefix and plural, so the two cannot be swapped. Each
   * string must have its own bundle entry.
   */
  public static final String FRESH_MORE_NEWLINE = "FRESH_MORE_NEWLINE"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_NO_SPACES__MAX_C1__ = "CodingStyleTreeDisplayPanel_NO_SPACES__MAX_C1__"; //$NON-NLS-1$
  public static final String MODIFIED_PROFILE = "MODIFIED_PROFILE"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_BEFORE_AND_OR = "CodingStyleTreeDisplayPanel_BEFORE_AND_OR"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_JAVA_STRINGBUFFER = "CodingStyleTreeDisplayPanel_JAVA_STRINGBUFFER"; //$NON-NLS-1$
  public static final String CodingStylePreferencesPanel_PREVIEW = "CodingStylePreferencesPanel_PREVIEW"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_SOURCE_SQL_ESCAPE = "CodingStyleTreeDisplayPanel_SOURCE_SQL_ESCAPE"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_INDENTATION = "CodingStyleTreeDisplayPanel_INDENTATION"; //$NON-NLS-1$
  public static final String SAVE_AS_OVERWRITE_WARNING_MESSAGE = "SAVE_AS_OVERWRITE_WARNING_MESSAGE"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_ALIGNMENT = "CodingStyleTreeDisplayPanel_ALIGNMENT"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_SPACES_AROUND_OPERATORS = "CodingStyleTreeDisplayPanel_SPACES_AROUND_OPERATORS"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_WHOLE_SQL_UPPERCASE = "CodingStyleTreeDisplayPanel_WHOLE_SQL_UPPERCASE"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_AFTER_AND_OR = "CodingStyleTreeDisplayPanel_AFTER_AND_OR"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_ALIGN_VARIABLE_DECLARATION = "CodingStyleTreeDisplayPanel_ALIGN_VARIABLE_DECLARATION"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_SINGLE_LINE_COMMENT = "CodingStyleTreeDisplayPanel_SINGLE_LINE_COMMENT"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_RIGHT_ALIGN_MASTER_KEYWORDS = "CodingStyleTreeDisplayPanel_RIGHT_ALIGN_MASTER_KEYWORDS"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_JAVA_STRING = "CodingStyleTreeDisplayPanel_JAVA_STRING"; //$NON-NLS-1$
  public static final String EXPORT_OVERWRITE_WARNING_MESSAGE = "EXPORT_OVERWRITE_WARNING_MESSAGE"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_AFTER_COMMA = "CodingStyleTreeDisplayPanel_AFTER_COMMA"; //$NON-NLS-1$
  public static final String SAVE_PROFILE_LABEL = "SAVE_PROFILE_LABEL"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_FORCE_DIFFERENCE = "CodingStyleTreeDisplayPanel_FORCE_DIFFERENCE"; //$NON-NLS-1$
  public static final String CodingStylePreferencesPanel_EDIT = "CodingStylePreferencesPanel_EDIT"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_LARGE_SQL = "CodingStyleTreeDisplayPanel_LARGE_SQL"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_NO_SPACES__SELECT_A_B_C_ = "CodingStyleTreeDisplayPanel_NO_SPACES__SELECT_A_B_C_"; //$NON-NLS-1$
  public static final String FORMAT_SQL_POPUP = "FORMAT_SQL_POPUP"; //$NON-NLS-1$
  public static final String FULL_INPUT_FILE_PATH = "FULL_INPUT_FILE_PATH"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_MSSQL_STRING = "CodingStyleTreeDisplayPanel_MSSQL_STRING"; //$NON-NLS-1$
  public static final String CodingStylePreferencesPanel_PROFILE = "CodingStylePreferencesPanel_PROFILE"; //$NON-NLS-1$
  public static final String FULL_OUTPUT_FILE_PATH = "FULL_OUTPUT_FILE_PATH"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_ALIGN_ON_COMMAS = "CodingStyleTreeDisplayPanel_ALIGN_ON_COMMAS"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_ALIGN_OPERATOR_SIGNS = "CodingStyleTreeDisplayPanel_ALIGN_OPERATOR_SIGNS"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_ROOT = "CodingStyleTreeDisplayPanel_ROOT"; //$NON-NLS-1$
  public static final String EXPORT_READ_ONLY_MESSAGE = "EXPORT_READ_ONLY_MESSAGE"; //$NON-NLS-1$
  /**
   * As with the other keys, the value is matched literally; keep its spelling in step with the
   * bundle entry.
   */
  public static final String CodingStyleTreeDisplayPanel_THREASHOLD_FOR_SMALL_SQL = "CodingStyleTreeDisplayPanel_THREASHOLD_FOR_SMALL_SQL"; //$NON-NLS-1$
  public static final String EXPORT_PROFILE_TITLE = "EXPORT_PROFILE_TITLE"; //$NON-NLS-1$
  public static final String CodingStyleSQLProfile_WHOLE_SQL_LOWERCASE = "CodingStyleSQLProfile_WHOLE_SQL_LOWERCASE"; //$NON-NLS-1$
  public static final String ERRORONCWD = "ERRORONCWD"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_ONE_SPACE_AROUND__MAX___C1____ = "CodingStyleTreeDisplayPanel_ONE_SPACE_AROUND__MAX___C1____"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_PASCAL_STRING = "CodingStyleTreeDisplayPanel_PASCAL_STRING"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_ALIGN_EQUALS_SIGNS = "CodingStyleTreeDisplayPanel_ALIGN_EQUALS_SIGNS"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_C__STRINGBUILDER = "CodingStyleTreeDisplayPanel_C__STRINGBUILDER"; //$NON-NLS-1$
  public static final String OverallImportExport_IMPORT_AND_EXPORT_ALL_THE_SETTINGS = "OverallImportExport_IMPORT_AND_EXPORT_ALL_THE_SETTINGS"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_INDENT_MAIN_KEYWORD_X2 = "CodingStyleTreeDisplayPanel_INDENT_MAIN_KEYWORD_X2"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_QUOTE_CHARACTER_FOR_LITERALS = "CodingStyleTreeDisplayPanel_QUOTE_CHARACTER_FOR_LITERALS"; //$NON-NLS-1$
  public static final String IMPORT_PROFILE_TITLE = "IMPORT_PROFILE_TITLE"; //$NON-NLS-1$
  public static final String SAVE_AS_OVERWRITE_WARNING_TITLE = "SAVE_AS_OVERWRITE_WARNING_TITLE"; //$NON-NLS-1$
  public static final String IMPORT_OVERWRITE_WARNING_MESSAGE = "IMPORT_OVERWRITE_WARNING_MESSAGE"; //$NON-NLS-1$
  public static final String CodingStyleSQLProfile_ONE_SPACE_OUTSIDE = "CodingStyleSQLProfile_ONE_SPACE_OUTSIDE"; //$NON-NLS-1$
  public static final String CodingStyleTreeDisplayPanel_SQL = "CodingStyleTreeDisplayPanel_SQL"; //$NON-NLS-1$
  /**
   * A separate key from CodingStyleTreeDisplayPanel_JAVA_STRING; the suffix is part of the string,
   * so both entries must exist independently.
   */
  public static final String CodingStyleTreeDisplayPanel_JAVA_STRING_2 = "CodingStyleTreeDisplayPanel_JAVA_STRING_2"; //$NON-NLS-1$
  /**
   * All these fields are static final Strings initialized from literals, which makes them
   * compile-time constants. The compiler copies each value into every class that refers to it, so
   * reading one does not initialize this class or create INSTANCE. A changed value reaches other
   * classes only once they are recompiled.
   */
  public static final String EXPORT_ERROR_MESSAGE = "EXPORT_ERROR_MESSAGE"; //$NON-NLS-1$
 
  /**
   * Same text as this class's fully qualified name and handed only to the super constructor. As a
   * compile-time constant it already holds its value when the static initializer runs the
   * constructor, even though INSTANCE is assigned during that initializer.
   */
  private static final String BUNDLE_NAME = "oracle.dbtools.proformatter.SQLFormatterArb"; //$NON-NLS-1$
  
  /**
   * Private, so INSTANCE is the only object of this class. It passes MessagesBase the loader that
   * loaded SQLFormatterArb along with the bundle name; how the base class uses the two is decided
   * there.
   */
  private SQLFormatterArb() {
      super(BUNDLE_NAME, SQLFormatterArb.class.getClassLoader());
  }

  /**
   * Created when the class is initialized, which happens on the first call to one of the static
   * methods below; reading a key constant does not trigger it. Class initialization runs once per
   * class loader, so every accessor reaches this same object. If the base constructor throws, the
   * first call fails with ExceptionInInitializerError and later calls with NoClassDefFoundError.
   * BUNDLE_NAME is declared above this field; if it ever stopped being a constant, that order
   * would be needed so the constructor does not see null.
   */
  private static final SQLFormatterArb INSTANCE = new SQLFormatterArb();

  /**
   * Returns whatever getStringImpl yields for the key. This class adds no caching, default or null
   * handling, so the result for an unknown or null key is the base class's.
   */
  public static String getString(String key) {
    return INSTANCE.getStringImpl(key);
  }

  /**
   * Short alias that goes through getString rather than straight to INSTANCE, so any change made
   * in getString applies to get as well.
   */
  public static String get(String key) {
    return getString(key);
  }

  /**
   * Returns the image that getImageImpl produces for the key, unchanged; no conversion or caching
   * happens at this level.
   */
  public static Image getImage(String key) {
    return INSTANCE.getImageImpl(key);
  }

  /**
   * Java packs the trailing arguments into an array before the call. For example, format(k) passes
   * an empty Object[], format(k, "x", 2) passes an array of length 2, and format(k, (Object[])
   * arr) passes arr itself. That array goes unchanged to formatImpl, which builds the resulting
   * text.
   */
  public static String format(String key, Object... args) {
    return INSTANCE.formatImpl(key, args);
  }

  /**
   * Mirrors getImage but returns a Swing Icon, taken unchanged from getIconImpl for the same kind
   * of key.
   */
  public static Icon getIcon(String key) {
    return INSTANCE.getIconImpl(key);
  }
	
  /**
   * Returns the boxed Integer from getIntegerImpl as is. A call site that unboxes it into an int
   * throws NullPointerException whenever that result is null, so keep the Integer type where a
   * missing value is possible.
   */
  public static Integer getInteger(String key) {
    return INSTANCE.getIntegerImpl(key);
  }
}
