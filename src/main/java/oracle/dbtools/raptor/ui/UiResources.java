/*
 * Gives UI code one shared lookup point for texts, images, icons and integers kept under the
 * resource bundle whose base name is this class's own qualified name. A single instance is built
 * when the class loads, and every static method hands its key to that instance's inherited lookup
 * methods. The public constants hold the keys callers pass in, so a call looks like
 * UiResources.getString(UiResources.ERROR_TITLE) rather than repeating a literal key.
 */
package oracle.dbtools.raptor.ui;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class UiResources extends MessagesBase {

	/**
	 * Each key constant's value is exactly its own name, so the value passed to the lookup methods
	 * is the text seen here; renaming a constant without its value keeps the same key.
	 */
	public static final String SIZE_TERA_BYTE = "SIZE_TERA_BYTE";
	public static final String SELECTED_TABLESPACE_DESC = "SELECTED_TABLESPACE_DESC";
	public static final String SIZE_KILO_BYTE = "SIZE_KILO_BYTE";
	public static final String REMOVE_SELECTED = "REMOVE_SELECTED";
	public static final String DDL_TAB = "DDL_TAB";
	public static final String ERROR_TITLE = "ERROR_TITLE";
	public static final String ERROR = "ERROR";
	public static final String ACCESS_ERROR = "ACCESS_ERROR";
	public static final String GOTO_SUMMARY = "GOTO_SUMMARY";
	public static final String TYPE = "TYPE";
	public static final String PROPERTIES_TAB = "PROPERTIES_TAB";
	/**
	 * Mixed-case keys such as this one are still plain strings passed on unchanged, so their case
	 * must match what the lookup expects.
	 */
	public static final String DelayedLoadingComboBox_LOADING_MSG = "DelayedLoadingComboBox_LOADING_MSG";
	public static final String CONS = "CONS";
	public static final String EO_COLUMNS_TIP = "EO_COLUMNS_TIP";
	public static final String SELECTED_SCHEMA_DESC = "SELECTED_SCHEMA_DESC";
	public static final String LIST_ACCESS = "LIST_ACCESS";
	public static final String EO_WHERE = "EO_WHERE";
	public static final String TOGGLE2 = "TOGGLE2";
	public static final String TRIG = "TRIG";
	public static final String PACK = "PACK";
	public static final String QUEUE_TABLE = "QUEUE_TABLE";
	public static final String SEQ = "SEQ";
	public static final String DB_LINK = "DB_LINK";
	public static final String REMOVE_ALL = "REMOVE_ALL";
	public static final String StringSearchCategory_FILTER_BEGINS_LABEL = "StringSearchCategory_FILTER_BEGINS_LABEL";
	public static final String OBJ_TITLE = "OBJ_TITLE";
	public static final String SIZE_YOTTA_BYTE = "SIZE_YOTTA_BYTE";
	public static final String MAT_VIEW_LOG = "MAT_VIEW_LOG";
	public static final String EXT_OBJ_TITLE = "EXT_OBJ_TITLE";
	public static final String SQL_TAB = "SQL_TAB";
	public static final String SUCCESS_TITLE = "SUCCESS_TITLE";
	public static final String FUN = "FUN";
	public static final String PERFORM_ACTION = "PERFORM_ACTION";
	public static final String NULL_SELECT_TOOLTIP = "NULL_SELECT_TOOLTIP";
	public static final String EO_TITLE_WHERE = "EO_TITLE_WHERE";
	public static final String OPER = "OPER";
	public static final String QUEUE = "QUEUE";
	public static final String PROC = "PROC";
	public static final String TAB = "TAB";
	public static final String StringSearchCategory_FILTER_ENDS_LABEL = "StringSearchCategory_FILTER_ENDS_LABEL";
	public static final String SOURCE_TABLESPACE_DESC = "SOURCE_TABLESPACE_DESC";
	public static final String EO_URL = "EO_URL";
	public static final String SELECT_SAVE_DIALOG_TITLE = "SELECT_SAVE_DIALOG_TITLE";
	public static final String SIZE_GIGA_BYTE = "SIZE_GIGA_BYTE";
	public static final String DETAILS_MSG = "DETAILS_MSG";
	public static final String TOGGLE = "TOGGLE";
	public static final String REF_CONS = "REF_CONS";
	public static final String SELECTED_OBJECT = "SELECTED_OBJECT";
	public static final String INFO = "INFO";
	public static final String VIEW = "VIEW";
	public static final String SQL_FAILURE = "SQL_FAILURE";
	public static final String SQL_SUCCESS = "SQL_SUCCESS";
	public static final String TYPE_REQUIRED = "TYPE_REQUIRED";
	public static final String SYN = "SYN";
	public static final String ADD_ALL = "ADD_ALL";
	public static final String NULL_LABEL = "NULL_LABEL";
	public static final String DETAILS_BTN2 = "DETAILS_BTN2";
	public static final String DETAILS_BTN1 = "DETAILS_BTN1";
	public static final String MAT_VIEW = "MAT_VIEW";
	public static final String WARNING = "WARNING";
	public static final String SELECT_LABEL = "SELECT_LABEL";
	public static final String ALL_DEP = "ALL_DEP";
	public static final String DATA = "DATA";
	public static final String ADD_BUTTON_LABEL = "ADD_BUTTON_LABEL";
	public static final String TYPES_INSTRUCTIONS = "TYPES_INSTRUCTIONS";
	public static final String IND = "IND";
	public static final String FILTER_LIST_ACCESS = "FILTER_LIST_ACCESS";
	public static final String USE_DEFAULT_DESELECT_TOOLTIP = "USE_DEFAULT_DESELECT_TOOLTIP";
	public static final String SOURCE_SCHEMA_DESC = "SOURCE_SCHEMA_DESC";
	public static final String GENERIC_FAILURE = "GENERIC_FAILURE";
	public static final String GENERIC_SUCCESS = "GENERIC_SUCCESS";
	public static final String EO_URL_TIP = "EO_URL_TIP";
	public static final String SIZE_PETA_BYTE = "SIZE_PETA_BYTE";
	public static final String SIZE_ZETTA_BYTE = "SIZE_ZETTA_BYTE";
	public static final String SEARCH_ALL_OBJECTS = "SEARCH_ALL_OBJECTS";
	public static final String EO_COLUMNS = "EO_COLUMNS";
	public static final String PACKB = "PACKB";
	public static final String NULL_DESELECT_TOOLTIP = "NULL_DESELECT_TOOLTIP";
	public static final String SELECT_OPEN_DIALOG_TITLE = "SELECT_OPEN_DIALOG_TITLE";
	public static final String SEARCH_ALL = "SEARCH_ALL";
	public static final String USE_DEFAULT_LABEL = "USE_DEFAULT_LABEL";
	public static final String EO_TITLE_COLUMNS = "EO_TITLE_COLUMNS";
	public static final String NO_PROPS_LABEL = "NO_PROPS_LABEL";
	public static final String PACKS = "PACKS";
	public static final String SIZE_EXA_BYTE = "SIZE_EXA_BYTE";
	public static final String SIZE_BYTE = "SIZE_BYTE";
	public static final String USE_DEFAULT_SELECT_TOOLTIP = "USE_DEFAULT_SELECT_TOOLTIP";
	public static final String StringSearchCategory_FILTER_CONTAINS_LABEL = "StringSearchCategory_FILTER_CONTAINS_LABEL";
	public static final String DEP = "DEP";
	public static final String EO_WHERE_TIP = "EO_WHERE_TIP";
	public static final String SIZE_MEGA_BYTE = "SIZE_MEGA_BYTE";
	public static final String ADD_SELECTED = "ADD_SELECTED";
	public static final String DIRECTORY = "DIRECTORY";
	public static final String SELECTIONS_TAB = "SELECTIONS_TAB";
	public static final String SELECT_SCHEMA_DESC = "SELECT_SCHEMA_DESC";
	public static final String SELECT_TABLESPACE_DESC = "SELECT_TABLESPACE_DESC";

	/**
	 * The //$NON-NLS-1$ marker tells externalization tooling this literal is not a translatable
	 * message.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.ui.UiResources"; //$NON-NLS-1$

	/**
	 * Created eagerly during class initialization, before any static method can run, so every
	 * static method works on this one object and no caller has to set it up first.
	 */
	private static final UiResources INSTANCE = new UiResources();
 
 /**
  * Passing this class's own loader makes the bundle be resolved from wherever this class was
  * loaded, not from the calling thread's context loader.
  */
 private UiResources() {
     super(BUNDLE_NAME, UiResources.class.getClassLoader());
 }

	/**
	 * Gives the underlying bundle itself for callers that need more than single-key lookups.
	 */
	public static ResourceBundle getBundle() {
 		return INSTANCE.getResourceBundle();
	}

	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * Short alias that takes the same path as getString, so both always return the same text for a
	 * key.
	 */
	public static String get(String key) {
		return getString(key);
	}

	public static Image getImage(String key) {
		return INSTANCE.getImageImpl(key);
	}
	
	/**
	 * The varargs arrive as one array in the order given; with no extra arguments that array is
	 * empty, and both are forwarded to formatImpl unchanged.
	 */
	public static String format(String key, Object...args){
		return INSTANCE.formatImpl(key, args);
	}

	public static Icon getIcon(String key) {
		return INSTANCE.getIconImpl(key);
	}

	/**
	 * Returns the wrapper type, so callers should not unbox it without knowing the lookup gives a
	 * value for that key.
	 */
	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
}
