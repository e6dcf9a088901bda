/*
 * Declares several hundred resource-bundle keys as public String constants, each holding the exact
 * text of its own field name, plus one eagerly built instance that forwards every lookup to the
 * inherited MessagesBase helpers. Callers pass one of these keys to a static accessor, and each
 * accessor calls the matching instance method on INSTANCE. INSTANCE was constructed from the base
 * name in BUNDLE_NAME and the loader that defined this class. The only shared state is that single
 * instance, set once while the class initializes. Using a key constant on its own does not start
 * that initialization, because every key is a compile-time constant.
 */
package oracle.dbtools.raptor.dialogs;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Static holder of message keys and lookup entry points. The only constructor is private, so code
 * outside this class can neither create another instance nor subclass it. Every static accessor
 * therefore goes through the one INSTANCE.
 */
public class CreateDialogArb extends MessagesBase {

	/**
	 * Each key's value repeats its field name character for character, so the text handed to the
	 * lookup is the literal "UK_ERROR_DUPLICATE_DEFINITION". That string must match an entry in
	 * the bundle exactly, including case. You can rename the Java field without affecting lookups
	 * as long as the literal stays the same. Changing the literal instead means the bundle entry
	 * has to change with it.
	 */
	public static final String UK_ERROR_DUPLICATE_DEFINITION = "UK_ERROR_DUPLICATE_DEFINITION";
	/**
	 * Each of these fields is a static final String initialised from a literal, which makes it a
	 * constant variable. The Java compiler copies its value into every class that reads it. If you
	 * edit a literal here, every class that uses it must be recompiled, otherwise it keeps the old
	 * text. Reading the constant also does not initialise this class, so no bundle work happens
	 * until an accessor method runs.
	 */
	public static final String STORAGE_INFO_LABEL_MIN_EXTENTS = "STORAGE_INFO_LABEL_MIN_EXTENTS";
	public static final String MVIEW_CHOICE = "MVIEW_CHOICE";
	public static final String DATABASE_INFO_SAVE_PASSWORDS = "DATABASE_INFO_SAVE_PASSWORDS";
	public static final String SELECT_TEMPL_LABEL = "SELECT_TEMPL_LABEL";
	public static final String SELECT_LIST_TITLE = "SELECT_LIST_TITLE";
	public static final String STORAGE_INFO_ERROR_INVALID_PCT_FREE = "STORAGE_INFO_ERROR_INVALID_PCT_FREE";
	public static final String CONSTRAINTS_INFO_HEADER_ENABLED = "CONSTRAINTS_INFO_HEADER_ENABLED";
	public static final String SCHEMA_HEADER_DESC = "SCHEMA_HEADER_DESC";
	public static final String REVOKE_PRIV_DIALOG_TITLE = "REVOKE_PRIV_DIALOG_TITLE";
	public static final String CC_ERROR_NO_CONDITION = "CC_ERROR_NO_CONDITION";
	/**
	 * This key is separate from STORAGE_INFO_LABEL_INITIAL_EXTENTS. Its NEXT counterpart,
	 * STORAGE_INFO_NEXT_EXTENTS_ACCESSIBLE_COMBO_LABEL, is separate from
	 * STORAGE_INFO_LABEL_NEXT_EXTENTS in the same way. Each of the four is looked up on its own,
	 * so changing the text behind one leaves the others unchanged. A new combo-style label needs
	 * both a constant here and an entry in the bundle.
	 */
	public static final String STORAGE_INFO_INITIAL_EXTENTS_ACCESSIBLE_COMBO_LABEL = "STORAGE_INFO_INITIAL_EXTENTS_ACCESSIBLE_COMBO_LABEL";
	public static final String TRIGGER_ERROR_BAD_NAME = "TRIGGER_ERROR_BAD_NAME";
	public static final String FROM_QUERY_DESC = "FROM_QUERY_DESC";
	public static final String VIEW_INFO = "VIEW_INFO";
	public static final String COLUMN_INFO_LABEL_COLUMNS = "COLUMN_INFO_LABEL_COLUMNS";
	public static final String EXP_ADD_FUNC_TT = "EXP_ADD_FUNC_TT";
	public static final String MVIEW_REFRESH_FORCE = "MVIEW_REFRESH_FORCE";
	public static final String MVIEW_REFRESH_METHOD_PRIMARY = "MVIEW_REFRESH_METHOD_PRIMARY";
	/**
	 * The error text and its title are two separate keys: this one and
	 * COLUMN_INFO_ERROR_NO_SIZE_TITLE further down. The same pairing appears with NO_SCALE,
	 * MISSING_TYPE, TWO_LONGS and others. Each half is looked up independently, so a bundle
	 * missing either entry affects only that one lookup.
	 */
	public static final String COLUMN_INFO_ERROR_NO_SIZE = "COLUMN_INFO_ERROR_NO_SIZE";
	public static final String FK_LABEL_SCHEMA = "FK_LABEL_SCHEMA";
	public static final String EXP_INVALID_EXPRESSION = "EXP_INVALID_EXPRESSION";
	public static final String RECONCILE_SHUTTLE_REFERENCED_RELATION = "RECONCILE_SHUTTLE_REFERENCED_RELATION";
	public static final String STORAGE_INFO_ERROR_INVALID_PCT_FREE_USED = "STORAGE_INFO_ERROR_INVALID_PCT_FREE_USED";
	public static final String RECONCILE_SHUTTLE_DATATYPE = "RECONCILE_SHUTTLE_DATATYPE";
	public static final String COLUMN_INFO_TOOLTIP_ADD = "COLUMN_INFO_TOOLTIP_ADD";
	public static final String MVIEW_CHOICE_DECL = "MVIEW_CHOICE_DECL";
	public static final String COLUMN_INFO_ERROR_DEFAULT_INVALID_CHAR_LITERAL = "COLUMN_INFO_ERROR_DEFAULT_INVALID_CHAR_LITERAL";
	public static final String PASSWORD_UNCHANGED = "PASSWORD_UNCHANGED";
	public static final String VIEW_CHOICE_SQL_DESC = "VIEW_CHOICE_SQL_DESC";
	public static final String STORAGE_INFO_LABEL_PCT_INCREASE = "STORAGE_INFO_LABEL_PCT_INCREASE";
	public static final String TRIGGER_DML_LABEL_OLD = "TRIGGER_DML_LABEL_OLD";
	/**
	 * DATAED_ASC, DATAED_ASCENDING and ORDERBY_ASC are three distinct keys. DATAED_DESC,
	 * DATAED_DESCENDING and ORDERBY_DESC are likewise three distinct keys. Passing the wrong one
	 * of a set still compiles, because all are plain Strings. It simply fetches the other entry's
	 * text, so choose the constant whose exact name matches the place it is shown.
	 */
	public static final String DATAED_ASC = "DATAED_ASC";
	public static final String STORAGE_INFO_LABEL_FREE_LIST_GROUPS = "STORAGE_INFO_LABEL_FREE_LIST_GROUPS";
	public static final String TRIGGER_LABEL_BEFORE = "TRIGGER_LABEL_BEFORE";
	public static final String INDEX_PANEL_TOOLTIP_ADD = "INDEX_PANEL_TOOLTIP_ADD";
	/**
	 * The repeat-period keys are one per unit: this HR key, plus MON, MIN, WK and DAY keys
	 * elsewhere in the list. They are not built by appending a suffix at run time. Supporting
	 * another unit therefore needs a new constant with a matching literal, plus a bundle entry.
	 */
	public static final String MVIEW_REFRESH_PERIOD_REPEAT_HR = "MVIEW_REFRESH_PERIOD_REPEAT_HR";
	public static final String STORAGE_INFO_LABEL_INI_TRANS = "STORAGE_INFO_LABEL_INI_TRANS";
	public static final String RECONCILE_PANEL_ONLINE_DATABASE = "RECONCILE_PANEL_ONLINE_DATABASE";
	public static final String SCHEMA_EDIT = "SCHEMA_EDIT";
	public static final String COLUMN_INFO_ERROR_DUPLICATE_COLUMN_NAME = "COLUMN_INFO_ERROR_DUPLICATE_COLUMN_NAME";
	public static final String FK_PANEL_BROKEN_TOOLTIP = "FK_PANEL_BROKEN_TOOLTIP";
	public static final String TRIGGER_WIZARD_TITLE = "TRIGGER_WIZARD_TITLE";
	public static final String SEQUENCE_INFO_LABEL_ORDER = "SEQUENCE_INFO_LABEL_ORDER";
	public static final String TABLE_INFO_ERROR_BAD_NAME = "TABLE_INFO_ERROR_BAD_NAME";
	public static final String GRANTSVIEWER_REVOKE = "GRANTSVIEWER_REVOKE";
	public static final String RECONCILE_SHUTTLED_LEAF_DROP_ONLINE = "RECONCILE_SHUTTLED_LEAF_DROP_ONLINE";
	public static final String TABLE_WIZARD_TITLE = "TABLE_WIZARD_TITLE";
	public static final String AUTOPOP_PKCOL = "AUTOPOP_PKCOL";
	public static final String TABLE_WELCOME_TEXT = "TABLE_WELCOME_TEXT";
	public static final String STORAGE_INFO_BORDER_EXTENTS = "STORAGE_INFO_BORDER_EXTENTS";
	public static final String MVIEW_READ_ONLY_DESC = "MVIEW_READ_ONLY_DESC";
	public static final String TYPE_ERROR_NO_NAME = "TYPE_ERROR_NO_NAME";
	public static final String DBLINK_HEADER = "DBLINK_HEADER";
	public static final String GRANT_PRIV_DIALOG_TITLE = "GRANT_PRIV_DIALOG_TITLE";
	public static final String TABLE_INFO_ERROR_BAD_SCHEMA_NAME = "TABLE_INFO_ERROR_BAD_SCHEMA_NAME";
	public static final String UDT_PANEL_LABEL_TYPE = "UDT_PANEL_LABEL_TYPE";
	public static final String PICKER_AUTO_QUERY = "PICKER_AUTO_QUERY";
	public static final String RECONCILE_SHUTTLE_SCALE = "RECONCILE_SHUTTLE_SCALE";
	public static final String TRIGGER_LABEL_TYPE = "TRIGGER_LABEL_TYPE";
	public static final String QUERY_DISPLAY_INFO = "QUERY_DISPLAY_INFO";
	public static final String RECONCILE_CANCEL = "RECONCILE_CANCEL";
	public static final String CONSTRAINTS_INFO_TOOLTIP_REMOVE = "CONSTRAINTS_INFO_TOOLTIP_REMOVE";
	public static final String PICKER_AVAILABLE = "PICKER_AVAILABLE";
	public static final String SIMPLETABLE_PK = "SIMPLETABLE_PK";
	public static final String COLUMN_INFO_ERROR_MISSING_TYPE = "COLUMN_INFO_ERROR_MISSING_TYPE";
	public static final String DBLINK_LABEL_FOR = "DBLINK_LABEL_FOR";
	public static final String JOIN_TITLE = "JOIN_TITLE";
	public static final String MVIEW_INFO = "MVIEW_INFO";
	public static final String FK_PANEL_TITLE = "FK_PANEL_TITLE";
	public static final String MVIEW_WIZARD_ERROR_CREATION_TITLE = "MVIEW_WIZARD_ERROR_CREATION_TITLE";
	public static final String GRANTSVIEWER_GRANT = "GRANTSVIEWER_GRANT";
	public static final String VIEW_ERROR_TITLE = "VIEW_ERROR_TITLE";
	/**
	 * ORDERBY_ASC and ORDERBY_DESC sit apart from the DATAED_ sort keys. The declaration order in
	 * this class has no effect on lookup, because each constant is just a string. The list follows
	 * neither alphabetical nor prefix order, so search by name rather than position.
	 */
	public static final String ORDERBY_ASC = "ORDERBY_ASC";
	public static final String PLSQL_PANEL_LABEL_TYPE = "PLSQL_PANEL_LABEL_TYPE";
	public static final String MVIEW_BUILD_TYPE_IMMEDIATE = "MVIEW_BUILD_TYPE_IMMEDIATE";
	public static final String RECONCILE_SHUTTLE_COLUMNS = "RECONCILE_SHUTTLE_COLUMNS";
	public static final String LABEL_SCHEMA = "LABEL_SCHEMA";
	public static final String FK_ERROR_TITLE = "FK_ERROR_TITLE";
	public static final String TRIGGER_ERROR_NO_NAME = "TRIGGER_ERROR_NO_NAME";
	public static final String ORDERBY_NULLS = "ORDERBY_NULLS";
	public static final String RECONCILE_SHUTTLE_ENABLED = "RECONCILE_SHUTTLE_ENABLED";
	public static final String SYNONYM_ERROR_TITLE = "SYNONYM_ERROR_TITLE";
	public static final String VIEW_INFO_ERROR_NO_NAME = "VIEW_INFO_ERROR_NO_NAME";
	public static final String RECONCILE_SHUTTLE_TABLETYPE = "RECONCILE_SHUTTLE_TABLETYPE";
	public static final String VIEW_FORCE = "VIEW_FORCE";
	public static final String TABLE_EDITOR_TITLE = "TABLE_EDITOR_TITLE";
	public static final String RECONCILE_PROGRESS_TEXT = "RECONCILE_PROGRESS_TEXT";
	public static final String MVIEW_REFRESH_PERIOD_REPEAT_MON = "MVIEW_REFRESH_PERIOD_REPEAT_MON";
	public static final String MENU_VIEW_CONNECTIONS = "MENU_VIEW_CONNECTIONS";
	public static final String CONNECT_INFO_TITLE = "CONNECT_INFO_TITLE";
	public static final String SYNONYM_LABEL_FOR = "SYNONYM_LABEL_FOR";
	public static final String CHECK_PANEL_TITLE = "CHECK_PANEL_TITLE";
	public static final String PK_DISPLAY_NAME = "PK_DISPLAY_NAME";
	public static final String VIEW_WIZARD_NAME = "VIEW_WIZARD_NAME";
	public static final String PLSQL_PANEL_HEADER = "PLSQL_PANEL_HEADER";
	public static final String VIEW_NO_EXPRESSION = "VIEW_NO_EXPRESSION";
	public static final String MVIEW_REFRESH_PERIOD_NEVER = "MVIEW_REFRESH_PERIOD_NEVER";
	public static final String TABLE_INFO_ERROR_QUOTING_NAME = "TABLE_INFO_ERROR_QUOTING_NAME";
	public static final String COLUMN_INFO_TOOLTIP_MOVE_UP = "COLUMN_INFO_TOOLTIP_MOVE_UP";
	public static final String SEQUENCE_INFO_LABEL_CACHE = "SEQUENCE_INFO_LABEL_CACHE";
	public static final String DBLINK_ERROR_TITLE = "DBLINK_ERROR_TITLE";
	public static final String STORAGE_INFO_LABEL_PCT_USED = "STORAGE_INFO_LABEL_PCT_USED";
	public static final String DBOBJECT_ERROR_CREATION = "DBOBJECT_ERROR_CREATION";
	public static final String FROM_DEPS_TITLE = "FROM_DEPS_TITLE";
	public static final String COLUMN_INFO_ERROR_COLUMN_SHRINKING_TITLE = "COLUMN_INFO_ERROR_COLUMN_SHRINKING_TITLE";
	public static final String INDEX_PANEL_LABEL_ASC_DESC = "INDEX_PANEL_LABEL_ASC_DESC";
	public static final String RECONCILE_SHUTTLED_ADD_ONLINE = "RECONCILE_SHUTTLED_ADD_ONLINE";
	public static final String PROXY_LABEL_USER = "PROXY_LABEL_USER";
	public static final String COLUMN_INFO_ERROR_INVALID_COLUMN_NAME_TITLE = "COLUMN_INFO_ERROR_INVALID_COLUMN_NAME_TITLE";
	public static final String PLSQL_PANEL_HEADER_DESC = "PLSQL_PANEL_HEADER_DESC";
	public static final String PICKER_CONFIRM_REMOVE_TITLE = "PICKER_CONFIRM_REMOVE_TITLE";
	public static final String SYNONYM_PROGRESS_TITLE = "SYNONYM_PROGRESS_TITLE";
	public static final String DBLINK_PROGRESS_TEXT = "DBLINK_PROGRESS_TEXT";
	public static final String DBLINK_LABEL_PUBLIC = "DBLINK_LABEL_PUBLIC";
	public static final String FK_LABEL_CON = "FK_LABEL_CON";
	public static final String TABDDBPANEL_OBJ_EXISTS = "TABDDBPANEL_OBJ_EXISTS";
	public static final String TABLE_INFO_LABEL_SESSION = "TABLE_INFO_LABEL_SESSION";
	public static final String VIEW_PICKER = "VIEW_PICKER";
	public static final String MVIEW_PICKER = "MVIEW_PICKER";
	public static final String RECONCILE_DROPPED_OFFLINE = "RECONCILE_DROPPED_OFFLINE";
	public static final String SIMPLETABLE_SIZE = "SIMPLETABLE_SIZE";
	public static final String VIEW_SELECT_INFO = "VIEW_SELECT_INFO";
	public static final String FINISH_TITLE = "FINISH_TITLE";
	public static final String DBLINK_ERROR_NO_NAME = "DBLINK_ERROR_NO_NAME";
	public static final String TRIGGER_ERROR_NO_SCHEMA = "TRIGGER_ERROR_NO_SCHEMA";
	public static final String MVIEW_INFO_ERROR_TITLE = "MVIEW_INFO_ERROR_TITLE";
	public static final String INDEX_PANEL_LABEL_EXPRESSION_LIST = "INDEX_PANEL_LABEL_EXPRESSION_LIST";
	public static final String COLUMN_INFO_ERROR_DEFAULT_PREC_TOO_BIG = "COLUMN_INFO_ERROR_DEFAULT_PREC_TOO_BIG";
	public static final String DBOBJECT_CREATE_ERROR_CREATION_TITLE = "DBOBJECT_CREATE_ERROR_CREATION_TITLE";
	public static final String STORAGE_INFO_ERROR_INVALID_MAXTRANS = "STORAGE_INFO_ERROR_INVALID_MAXTRANS";
	public static final String WHERE_PARENTH_TT = "WHERE_PARENTH_TT";
	public static final String MVIEW_REFRESH_METHOD_ROWID = "MVIEW_REFRESH_METHOD_ROWID";
	public static final String VIEW_INFO_ERROR_TITLE = "VIEW_INFO_ERROR_TITLE";
	public static final String SYNONYM_NOTHING_CHOSEN = "SYNONYM_NOTHING_CHOSEN";
	public static final String STORAGE_INFO_BORDER_FREE_LISTS = "STORAGE_INFO_BORDER_FREE_LISTS";
	public static final String VIEW_WELCOME_TOP = "VIEW_WELCOME_TOP";
	public static final String RECONCILE_NEW_OFFLINE = "RECONCILE_NEW_OFFLINE";
	public static final String DDL_VALIDATION_TITLE = "DDL_VALIDATION_TITLE";
	/**
	 * The on-delete keys are RECONCILE_SHUTTLE_ON_DELETE, then its _CASCADE, _RESTRICT and
	 * _SET_NULL variants. All four are independent keys, and nothing here derives one from
	 * another. A caller that forms a key by string concatenation instead of using these constants
	 * must still produce one of these exact literals.
	 */
	public static final String RECONCILE_SHUTTLE_ON_DELETE = "RECONCILE_SHUTTLE_ON_DELETE";
	public static final String COLUMN_INFO_ERROR_DEFAULT_INVALID_NUMBER_FORMAT = "COLUMN_INFO_ERROR_DEFAULT_INVALID_NUMBER_FORMAT";
	/**
	 * COLUMN_INFO_ERROR_TWO_LONGS, its _TITLE key and COLUMN_INFO_ERROR_TOO_MANY_LONGS are three
	 * separate entries. Swapping them compiles and runs, but shows a different message.
	 */
	public static final String COLUMN_INFO_ERROR_TWO_LONGS_TITLE = "COLUMN_INFO_ERROR_TWO_LONGS_TITLE";
	public static final String FK_HEADER_COL = "FK_HEADER_COL";
	public static final String EXP_ALIAS = "EXP_ALIAS";
	public static final String COLUMN_INFO_LABEL_ERROR_NEED_COLUMN = "COLUMN_INFO_LABEL_ERROR_NEED_COLUMN";
	public static final String COLUMN_INFO_ERROR_NO_SCALE = "COLUMN_INFO_ERROR_NO_SCALE";
	public static final String TABLE_INFO_ERROR_NO_PRIVS = "TABLE_INFO_ERROR_NO_PRIVS";
	public static final String PICKER_INV_NAME = "PICKER_INV_NAME";
	public static final String COLUMN_INFO_LABEL_COMPLEX = "COLUMN_INFO_LABEL_COMPLEX";
	public static final String DBLINK_LABEL_DANGLING = "DBLINK_LABEL_DANGLING";
	public static final String VIEW_WIZARD_TITLE = "VIEW_WIZARD_TITLE";
	public static final String PK_ERROR_INVALID_COLUMN_TYPE = "PK_ERROR_INVALID_COLUMN_TYPE";
	public static final String FINISH_ERROR_SAVE = "FINISH_ERROR_SAVE";
	public static final String VIEW_WELCOME_TEXT = "VIEW_WELCOME_TEXT";
	public static final String INDEX_PANEL_TOOLTIP_REMOVE_COLUMN_EXPRESSION = "INDEX_PANEL_TOOLTIP_REMOVE_COLUMN_EXPRESSION";
	public static final String RECONCILE_LEAF_CHANGED_OFFLINE = "RECONCILE_LEAF_CHANGED_OFFLINE";
	public static final String RECONCILE_LEAF_DROPPED_OFFLINE = "RECONCILE_LEAF_DROPPED_OFFLINE";
	public static final String INDEX_ERROR_TITLE = "INDEX_ERROR_TITLE";
	public static final String COLUMN_INFO_ERROR_DEFAULT_EXPR_PAREN = "COLUMN_INFO_ERROR_DEFAULT_EXPR_PAREN";
	public static final String CONSTRAINTS_INFO_LABEL_TOP = "CONSTRAINTS_INFO_LABEL_TOP";
	public static final String SYNONYM_ERROR_NO_NAME = "SYNONYM_ERROR_NO_NAME";
	public static final String VIEW_CHECK_OPTION = "VIEW_CHECK_OPTION";
	public static final String SELECT_DESC = "SELECT_DESC";
	/**
	 * The VIEW_ and MVIEW_ families run in parallel (CHOICE, CHOICE_DECL, CHOICE_SQL, their _DESC
	 * forms, the INFO keys and others). They never share a key, so every change to one view-family
	 * text has to be made separately for its MVIEW_ counterpart if both should match.
	 */
	public static final String VIEW_CHOICE_DECL = "VIEW_CHOICE_DECL";
	public static final String VIEW_CHOICE_DECL_DESC = "VIEW_CHOICE_DECL_DESC";
	public static final String MVIEW_REFRESH_PERIOD_AUTOMATIC = "MVIEW_REFRESH_PERIOD_AUTOMATIC";
	public static final String RECONCILE_PROGRESS_TITLE = "RECONCILE_PROGRESS_TITLE";
	public static final String JOIN_COMMIT_TITLE = "JOIN_COMMIT_TITLE";
	public static final String UNIQUE_LIST_AVAILABLE = "UNIQUE_LIST_AVAILABLE";
	public static final String FROM_DEPS = "FROM_DEPS";
	public static final String MVIEW_READ_ONLY = "MVIEW_READ_ONLY";
	public static final String PICKER_SCHEMA = "PICKER_SCHEMA";
	public static final String SIMPLETABLE_COLUMNNAME = "SIMPLETABLE_COLUMNNAME";
	public static final String VIEW_LABEL_RESTRICTIONS = "VIEW_LABEL_RESTRICTIONS";
	public static final String TRIGGER_DML_LABEL_INSERT = "TRIGGER_DML_LABEL_INSERT";
	public static final String PRIVILEGE_INFO_LABEL_ADMIN = "PRIVILEGE_INFO_LABEL_ADMIN";
	public static final String MVIEW_REFRESH_STARTTIME_TOOLTIP = "MVIEW_REFRESH_STARTTIME_TOOLTIP";
	public static final String KERBEROS_CREDENTIALS = "KERBEROS_CREDENTIALS";
	public static final String INDEX_PANEL_TOOLTIP_MOVE_UP = "INDEX_PANEL_TOOLTIP_MOVE_UP";
	public static final String RECONCILE_PANEL_TOOLTIP_REVERT_ALL_CHANGES = "RECONCILE_PANEL_TOOLTIP_REVERT_ALL_CHANGES";
	public static final String COLUMN_INFO_ERROR_DEFAULT_STRING_TOO_LONG = "COLUMN_INFO_ERROR_DEFAULT_STRING_TOO_LONG";
	public static final String FROM_TO_LABEL = "FROM_TO_LABEL";
	public static final String RECONCILE_SHUTTLED_CHANGE_ONLINE = "RECONCILE_SHUTTLED_CHANGE_ONLINE";
	public static final String COLUMN_INFO_ERROR_DEFAULT_SCALE_INVALID = "COLUMN_INFO_ERROR_DEFAULT_SCALE_INVALID";
	public static final String RECONCILE_DROP_ONLINE = "RECONCILE_DROP_ONLINE";
	public static final String GROUPBY_CANT_SET = "GROUPBY_CANT_SET";
	public static final String DDL_TITLE = "DDL_TITLE";
	public static final String TABLE_INFO_TITLE = "TABLE_INFO_TITLE";
	public static final String SELECT_DEPS_TITLE = "SELECT_DEPS_TITLE";
	public static final String DBLINK_NEW = "DBLINK_NEW";
	public static final String SYNONYM_HEADER = "SYNONYM_HEADER";
	public static final String TABLE_INFO_ERROR_MISSING_SCHEMA = "TABLE_INFO_ERROR_MISSING_SCHEMA";
	public static final String DBLINK_PROGRESS_TITLE = "DBLINK_PROGRESS_TITLE";
	public static final String QUERY_SUCCESS = "QUERY_SUCCESS";
	public static final String TABLE_WELCOME_TOP = "TABLE_WELCOME_TOP";
	public static final String PICKER_TYPES = "PICKER_TYPES";
	public static final String COLUMN_INFO_LABEL_ERROR_INVALID_SIZE = "COLUMN_INFO_LABEL_ERROR_INVALID_SIZE";
	public static final String MVIEW_ORDERBY_INFO = "MVIEW_ORDERBY_INFO";
	public static final String PICKER_EMPTY = "PICKER_EMPTY";
	public static final String EDIT_QUERY = "EDIT_QUERY";
	public static final String SELECT_DEPS = "SELECT_DEPS";
	public static final String VIEW_LABEL_CONSTRAINT = "VIEW_LABEL_CONSTRAINT";
	public static final String COLUMN_INFO_LABEL_NOT_NULL = "COLUMN_INFO_LABEL_NOT_NULL";
	public static final String PICKER_NEW_NAME = "PICKER_NEW_NAME";
	public static final String DATAED_FILTER = "DATAED_FILTER";
	public static final String PROXY_TYPE = "PROXY_TYPE";
	public static final String SIMPLETABLE_ADVANCEDOPTS = "SIMPLETABLE_ADVANCEDOPTS";
	public static final String PICKER_SELECTED = "PICKER_SELECTED";
	public static final String LABEL_NAME = "LABEL_NAME";
	public static final String UNIQUE_PANEL_TITLE = "UNIQUE_PANEL_TITLE";
	public static final String TABLE_INFO_ERROR_NO_NAME = "TABLE_INFO_ERROR_NO_NAME";
	public static final String ORDERBY_EDITOR = "ORDERBY_EDITOR";
	public static final String DATAED_NULLSFIRST = "DATAED_NULLSFIRST";
	public static final String TABLE_WIZARD_ERROR_CREATION_TITLE = "TABLE_WIZARD_ERROR_CREATION_TITLE";
	public static final String MVIEW_REFRESH_PERIOD_REPEAT_MIN = "MVIEW_REFRESH_PERIOD_REPEAT_MIN";
	public static final String MVIEW_REFRESH_NEVER = "MVIEW_REFRESH_NEVER";
	public static final String MVIEW_EDITOR_TITLE = "MVIEW_EDITOR_TITLE";
	public static final String PK_TOOLTIP_MOVE_DOWN = "PK_TOOLTIP_MOVE_DOWN";
	public static final String MVIEW_WIZARD_NAME = "MVIEW_WIZARD_NAME";
	public static final String EXP_ADD_COLUMN_TT = "EXP_ADD_COLUMN_TT";
	public static final String INDEX_PANEL_LABEL_INDEXES = "INDEX_PANEL_LABEL_INDEXES";
	public static final String EXP_FUNCTIONS = "EXP_FUNCTIONS";
	public static final String CHECK_LABEL_CONDITION = "CHECK_LABEL_CONDITION";
	public static final String PICKER_NO_TYPES_TITLE = "PICKER_NO_TYPES_TITLE";
	public static final String VIEW_LABEL_OWNER = "VIEW_LABEL_OWNER";
	public static final String QUERY_TEST = "QUERY_TEST";
	public static final String INDEX_ERROR_BAD_NAME = "INDEX_ERROR_BAD_NAME";
	public static final String AUTOPOP_EXISTINGSEQ = "AUTOPOP_EXISTINGSEQ";
	public static final String PRIVILEGE_INFO_LABEL_USERS = "PRIVILEGE_INFO_LABEL_USERS";
	public static final String TRIGGER_TABLE_LABEL_SELECTED = "TRIGGER_TABLE_LABEL_SELECTED";
	public static final String RECONCILE_SHUTTLE_CONSTRAINTS = "RECONCILE_SHUTTLE_CONSTRAINTS";
	/**
	 * The prefixes CONSTRAINT_INFO_ (singular) and CONSTRAINTS_INFO_ (plural) both appear, and the
	 * prefix is part of the literal. CONSTRAINT_INFO_ERROR_DUPLICATE_NAME and
	 * CONSTRAINTS_INFO_ERROR_BAD_NAME therefore need bundle entries spelled exactly that way.
	 * Normalising either prefix here without also changing the bundle would break the lookup.
	 */
	public static final String CONSTRAINT_INFO_ERROR_DUPLICATE_NAME = "CONSTRAINT_INFO_ERROR_DUPLICATE_NAME";
	public static final String MVIEW_HAVING_INFO = "MVIEW_HAVING_INFO";
	public static final String TRIGGER_ERROR_NO_OWNER = "TRIGGER_ERROR_NO_OWNER";
	public static final String SEQUENCE_INFO_LABEL_MIN_VALUE = "SEQUENCE_INFO_LABEL_MIN_VALUE";
	public static final String MVIEW_WIZARD_TITLE = "MVIEW_WIZARD_TITLE";
	public static final String RECONCILE_SHUTTLE_PRECISION = "RECONCILE_SHUTTLE_PRECISION";
	public static final String PLSQL_ERROR_NO_NAME = "PLSQL_ERROR_NO_NAME";
	public static final String TRIGGER_SCHEMA_LABEL_SELECTED = "TRIGGER_SCHEMA_LABEL_SELECTED";
	public static final String PRIVILEGE_INFO_LABEL_AVAILABLE = "PRIVILEGE_INFO_LABEL_AVAILABLE";
	public static final String FK_PANEL_BROKEN_SUFFIX = "FK_PANEL_BROKEN_SUFFIX";
	public static final String KERBEROS_FILE_CONFIG_ERROR = "KERBEROS_FILE_CONFIG_ERROR";
	public static final String AUTOPOP_TRIGGERNAME = "AUTOPOP_TRIGGERNAME";
	public static final String RECONCILE_LEAF_ADD_ONLINE = "RECONCILE_LEAF_ADD_ONLINE";
	public static final String STORAGE_INFO_LABEL_MAX_TRANS = "STORAGE_INFO_LABEL_MAX_TRANS";
	public static final String VIEW_LABEL_TOP = "VIEW_LABEL_TOP";
	public static final String LABEL_TYPE = "LABEL_TYPE";
	public static final String PICKER_QUERY = "PICKER_QUERY";
	public static final String MVIEW_CHOICE_DECL_DESC = "MVIEW_CHOICE_DECL_DESC";
	public static final String EXPIRE_PWD_ERROR_CONFIRM_PWD_MISMATCH = "EXPIRE_PWD_ERROR_CONFIRM_PWD_MISMATCH";
	public static final String COLUMN_INFO_LABEL_ERROR_INVALID_SCALE = "COLUMN_INFO_LABEL_ERROR_INVALID_SCALE";
	public static final String COLUMN_INFO_ERROR_TOO_MANY_LONGS = "COLUMN_INFO_ERROR_TOO_MANY_LONGS";
	public static final String STORAGE_INFO_LABEL_INITIAL_EXTENTS = "STORAGE_INFO_LABEL_INITIAL_EXTENTS";
	public static final String VIEW_FINISH = "VIEW_FINISH";
	public static final String CONSTRAINT_LABEL_ENABLED = "CONSTRAINT_LABEL_ENABLED";
	public static final String PK_PANEL_TITLE = "PK_PANEL_TITLE";
	public static final String DBOBJ_EDIT_ERROR_TITLE = "DBOBJ_EDIT_ERROR_TITLE";
	public static final String RECONCILE_PANEL_TOOLTIP_ACCEPT_ALL_CHANGES = "RECONCILE_PANEL_TOOLTIP_ACCEPT_ALL_CHANGES";
	public static final String MVIEW_NO_EXPRESSION = "MVIEW_NO_EXPRESSION";
	public static final String CONSTRAINT_BUTTON_REMOVE = "CONSTRAINT_BUTTON_REMOVE";
	public static final String INDEX_PANEL_LABEL_PROPERTIES = "INDEX_PANEL_LABEL_PROPERTIES";
	public static final String SIMPLETABLE_NOTNULL = "SIMPLETABLE_NOTNULL";
	public static final String COLUMN_INFO_ERROR_NO_SIZE_TITLE = "COLUMN_INFO_ERROR_NO_SIZE_TITLE";
	public static final String TRIGGER_TABLE_LABEL_ROW = "TRIGGER_TABLE_LABEL_ROW";
	public static final String RECONCILE_SAME = "RECONCILE_SAME";
	public static final String VIEW_WIZARD_ERROR_CREATION_TITLE = "VIEW_WIZARD_ERROR_CREATION_TITLE";
	public static final String PROXY_DN_REQUIRED = "PROXY_DN_REQUIRED";
	public static final String EXPIRE_PWD_NEW_PWD = "EXPIRE_PWD_NEW_PWD";
	public static final String TABLE_WIZARD_NAME = "TABLE_WIZARD_NAME";
	public static final String TRIGGER_DML_LABEL_NEW = "TRIGGER_DML_LABEL_NEW";
	public static final String SEQUENCE_ERROR_BAD_NAME = "SEQUENCE_ERROR_BAD_NAME";
	public static final String MVIEW_FORCE = "MVIEW_FORCE";
	public static final String EXPIRE_PWD_CONFIRM_PWD = "EXPIRE_PWD_CONFIRM_PWD";
	public static final String RECONCILE_LEAF_CHANGE_ONLINE = "RECONCILE_LEAF_CHANGE_ONLINE";
	public static final String SIMPLETABLE_TYPE = "SIMPLETABLE_TYPE";
	public static final String UK_ERROR_INVALID_COLUMN_TYPE = "UK_ERROR_INVALID_COLUMN_TYPE";
	public static final String CONSTRAINTS_INFO_TITLE = "CONSTRAINTS_INFO_TITLE";
	public static final String RECONCILE_HEADER = "RECONCILE_HEADER";
	public static final String COLUMN_INFO_ERROR_DATATYPE_CHANGE = "COLUMN_INFO_ERROR_DATATYPE_CHANGE";
	public static final String COLVIEWER_MODIFY = "COLVIEWER_MODIFY";
	public static final String RECONCILE_SHUTTLE_NAME = "RECONCILE_SHUTTLE_NAME";
	public static final String STORAGE_INFO_TITLE = "STORAGE_INFO_TITLE";
	public static final String CONSTRAINTS_INFO_HEADER_NAME = "CONSTRAINTS_INFO_HEADER_NAME";
	public static final String CONNECT_INFO_ERROR_PWD = "CONNECT_INFO_ERROR_PWD";
	public static final String COLUMN_INFO_ERROR_NO_COLUMN_NAME = "COLUMN_INFO_ERROR_NO_COLUMN_NAME";
	public static final String TRIGGER_ERROR_NO_TARGET_OWNER = "TRIGGER_ERROR_NO_TARGET_OWNER";
	public static final String PICKER_FILTER = "PICKER_FILTER";
	public static final String COLUMN_INFO_LABEL_ERROR_NEED_COLUMN_TITLE = "COLUMN_INFO_LABEL_ERROR_NEED_COLUMN_TITLE";
	public static final String RECONCILE_SHUTTLE_REFERENCED_SCHEMA = "RECONCILE_SHUTTLE_REFERENCED_SCHEMA";
	public static final String DBLINK_LINK_ITEM_DESC = "DBLINK_LINK_ITEM_DESC";
	public static final String RECONCILE_UI = "RECONCILE_UI";
	public static final String COLUMN_INFO_LABEL_SIMPLE = "COLUMN_INFO_LABEL_SIMPLE";
	public static final String VIEW_CHOICE = "VIEW_CHOICE";
	public static final String GROUPBY_DESC = "GROUPBY_DESC";
	public static final String PK_ERROR_NO_COLUMNS = "PK_ERROR_NO_COLUMNS";
	public static final String TRIGGER_TABLE_LABEL_AVAILABLE = "TRIGGER_TABLE_LABEL_AVAILABLE";
	public static final String PICKER_CONFIRM_REMOVE = "PICKER_CONFIRM_REMOVE";
	public static final String MENU_CLEAR_FILTER = "MENU_CLEAR_FILTER";
	public static final String JOIN_SWAP = "JOIN_SWAP";
	public static final String WHERE_TEMPL_TT = "WHERE_TEMPL_TT";
	public static final String SCHEMA_INFO_ERROR_BAD_PACKAGE_NAME = "SCHEMA_INFO_ERROR_BAD_PACKAGE_NAME";
	public static final String SIMPLETABLE_REMOVECOLUMN = "SIMPLETABLE_REMOVECOLUMN";
	public static final String STORAGE_INFO_LABEL_PCT_FREE = "STORAGE_INFO_LABEL_PCT_FREE";
	public static final String CONSTRAINTS_INFO_ERROR_BAD_NAME = "CONSTRAINTS_INFO_ERROR_BAD_NAME";
	public static final String CONSTRAINT_INFO_ERROR_TITLE_DUPLICATE_CONSTRAINT_NAME = "CONSTRAINT_INFO_ERROR_TITLE_DUPLICATE_CONSTRAINT_NAME";
	public static final String FK_DISPLAY_NAME = "FK_DISPLAY_NAME";
	public static final String INDEX_PANEL_TOOLTIP_ADD_COLUMN_EXPRESSION = "INDEX_PANEL_TOOLTIP_ADD_COLUMN_EXPRESSION";
	public static final String RECONCILE_HEADER_DESC = "RECONCILE_HEADER_DESC";
	public static final String EXP_EXPRESSION = "EXP_EXPRESSION";
	public static final String MVIEW_FIN_EDIT = "MVIEW_FIN_EDIT";
	public static final String SEQUENCE_INFO_LABEL_CYCLE = "SEQUENCE_INFO_LABEL_CYCLE";
	public static final String STORAGE_INFO_LABEL_TABLESPACE = "STORAGE_INFO_LABEL_TABLESPACE";
	public static final String UDT_PANEL_HEADER_DESC = "UDT_PANEL_HEADER_DESC";
	public static final String RECONCILE_SHUTTLE_COMMENT = "RECONCILE_SHUTTLE_COMMENT";
	public static final String RECONCILE_SHUTTLE_ON_DELETE_CASCADE = "RECONCILE_SHUTTLE_ON_DELETE_CASCADE";
	public static final String MVIEW_JOIN_INFO = "MVIEW_JOIN_INFO";
	public static final String RECONCILE_PANEL_OFFLINE_DATABASE = "RECONCILE_PANEL_OFFLINE_DATABASE";
	public static final String CONNECT_LABEL_PWD = "CONNECT_LABEL_PWD";
	public static final String EXP_NEW_TT = "EXP_NEW_TT";
	public static final String CONSTRAINTS_INFO_ERROR_NO_NAME = "CONSTRAINTS_INFO_ERROR_NO_NAME";
	public static final String DBOBJECT_CREATE_ERROR = "DBOBJECT_CREATE_ERROR";
	public static final String RECONCILE_LEAF_DROP_ONLINE = "RECONCILE_LEAF_DROP_ONLINE";
	public static final String STORAGE_INFO_LABEL_FREE_LISTS = "STORAGE_INFO_LABEL_FREE_LISTS";
	public static final String PROXY_LABEL_PASSWORD = "PROXY_LABEL_PASSWORD";
	public static final String EXP_PALETTE = "EXP_PALETTE";
	public static final String FINISH_LABEL_TOP = "FINISH_LABEL_TOP";
	public static final String PICKER_PROGRESS_TEXT = "PICKER_PROGRESS_TEXT";
	public static final String COLUMN_INFO_TITLE = "COLUMN_INFO_TITLE";
	public static final String SEQUENCE_INFO_LABEL_CACHE_SIZE = "SEQUENCE_INFO_LABEL_CACHE_SIZE";
	public static final String PROXY_LABEL_DN = "PROXY_LABEL_DN";
	public static final String TABLE_INFO_ERROR_MISSING_SCHEMA_TITLE = "TABLE_INFO_ERROR_MISSING_SCHEMA_TITLE";
	public static final String DBLINK_LABEL_BUTTON_OBJECT_BASED = "DBLINK_LABEL_BUTTON_OBJECT_BASED";
	public static final String TABLE_INFO_ERROR_OBJECT_EXISTS = "TABLE_INFO_ERROR_OBJECT_EXISTS";
	public static final String QUERY_REVERT = "QUERY_REVERT";
	public static final String MVIEW_WHERE_INFO = "MVIEW_WHERE_INFO";
	public static final String SYNONYM_HEADER_DESC = "SYNONYM_HEADER_DESC";
	public static final String PLSQL_ERROR_BAD_NAME = "PLSQL_ERROR_BAD_NAME";
	public static final String MVIEW_CHOICE_DESC = "MVIEW_CHOICE_DESC";
	public static final String MVIEW_FINISH = "MVIEW_FINISH";
	public static final String DATAED_APPLYSORT = "DATAED_APPLYSORT";
	public static final String PK_LABEL_COLUMNS = "PK_LABEL_COLUMNS";
	public static final String SEQUENCE_ERROR_TITLE = "SEQUENCE_ERROR_TITLE";
	public static final String DATAED_DESC = "DATAED_DESC";
	public static final String QUERY_DISPLAY_DESC = "QUERY_DISPLAY_DESC";
	public static final String FK_HEADER_REF_TAB = "FK_HEADER_REF_TAB";
	public static final String TRIGGER_TABLE_LABEL_NAME = "TRIGGER_TABLE_LABEL_NAME";
	public static final String RECONCILE_SHUTTLED_DROP_ONLINE = "RECONCILE_SHUTTLED_DROP_ONLINE";
	public static final String RECONCILE_CHANGE_ONLINE = "RECONCILE_CHANGE_ONLINE";
	public static final String DBLINK_HEADER_DESC = "DBLINK_HEADER_DESC";
	public static final String NEW_DBLINK_MENU = "NEW_DBLINK_MENU";
	public static final String TRIGGER_ERROR_EXCEPTION_TITLE = "TRIGGER_ERROR_EXCEPTION_TITLE";
	public static final String PROXY_TYPE_USER = "PROXY_TYPE_USER";
	public static final String AUTOPOP_NOSELECTION = "AUTOPOP_NOSELECTION";
	public static final String SEQUENCE_NEW = "SEQUENCE_NEW";
	public static final String PK_TOOLTIP_REMOVE = "PK_TOOLTIP_REMOVE";
	public static final String RECONCILE_LEAF_SAME = "RECONCILE_LEAF_SAME";
	public static final String TABLE_INFO_ERROR_NO_PRIVS_TITLE = "TABLE_INFO_ERROR_NO_PRIVS_TITLE";
	public static final String JOIN_ON_PARSE = "JOIN_ON_PARSE";
	public static final String COLUMN_INFO_TOOLTIP_MOVE_DOWN = "COLUMN_INFO_TOOLTIP_MOVE_DOWN";
	public static final String MVIEW_BUILD_TYPE_DEFERRED = "MVIEW_BUILD_TYPE_DEFERRED";
	public static final String PRIVILEGE_INFO_TITLE = "PRIVILEGE_INFO_TITLE";
	public static final String MVIEW_CHOICE_SQL_DESC = "MVIEW_CHOICE_SQL_DESC";
	public static final String TRIGGER_ERROR_EXCEPTION = "TRIGGER_ERROR_EXCEPTION";
	public static final String SYNONYM_NEW = "SYNONYM_NEW";
	public static final String MVIEW_REFRESH_PERIOD_REPEAT_WK = "MVIEW_REFRESH_PERIOD_REPEAT_WK";
	public static final String STORAGE_INFO_ERROR_INVALID_VALUE_TITLE = "STORAGE_INFO_ERROR_INVALID_VALUE_TITLE";
	public static final String TRIGGER_LABEL_AFTER = "TRIGGER_LABEL_AFTER";
	public static final String SYNONYM_LABEL_PUBLIC = "SYNONYM_LABEL_PUBLIC";
	public static final String PICKER_EXPAND_RELATION = "PICKER_EXPAND_RELATION";
	public static final String TABLE_WIZARD_ERROR_CREATION = "TABLE_WIZARD_ERROR_CREATION";
	public static final String CONSTRAINTS_INFO_LABEL_CONSTRAINTS = "CONSTRAINTS_INFO_LABEL_CONSTRAINTS";
	public static final String SCHEMA_ERROR_TITLE = "SCHEMA_ERROR_TITLE";
	public static final String TABLE_INFO_ERROR_QUOTING_NAME_TITLE = "TABLE_INFO_ERROR_QUOTING_NAME_TITLE";
	public static final String FINISH_ERROR_SAVE_TITLE = "FINISH_ERROR_SAVE_TITLE";
	public static final String FINISH_BUTTON_SAVE = "FINISH_BUTTON_SAVE";
	public static final String TABLE_INFO_ERROR_TITLE = "TABLE_INFO_ERROR_TITLE";
	public static final String STORAGE_INFO_LABEL_BUFFER_POOL = "STORAGE_INFO_LABEL_BUFFER_POOL";
	public static final String SEQUENCE_INFO_LABEL_INCREMENT = "SEQUENCE_INFO_LABEL_INCREMENT";
	public static final String VIEW_ORDERBY_INFO = "VIEW_ORDERBY_INFO";
	public static final String RECONCILE_CHANGED_OFFLINE = "RECONCILE_CHANGED_OFFLINE";
	public static final String MVIEW_REFRESH_NEXTTIME_TOOLTIP = "MVIEW_REFRESH_NEXTTIME_TOOLTIP";
	public static final String RESET_PASSWORD_ERROR = "RESET_PASSWORD_ERROR";
	/**
	 * PICKER_TYPEFILTER_ON and PICKER_TYPEFILTER_OFF are two separate texts. A caller shows one or
	 * the other by choosing the key, not by passing a flag to format.
	 */
	public static final String PICKER_TYPEFILTER_ON = "PICKER_TYPEFILTER_ON";
	public static final String PICKER_TYPEFILTER_OFF = "PICKER_TYPEFILTER_OFF";
	public static final String RECONCILE_PANEL_TOOLTIP_ACCEPT_CHANGE = "RECONCILE_PANEL_TOOLTIP_ACCEPT_CHANGE";
	public static final String FK_ERROR_INVALID_COLUMN_TYPE = "FK_ERROR_INVALID_COLUMN_TYPE";
	public static final String INDEX_PANEL_TOOLTIP_MOVE_DOWN = "INDEX_PANEL_TOOLTIP_MOVE_DOWN";
	public static final String CONSTRAINTS_INFO_HEADER_TYPE = "CONSTRAINTS_INFO_HEADER_TYPE";
	public static final String STORAGE_INFO_LABEL_LOGGING = "STORAGE_INFO_LABEL_LOGGING";
	public static final String RECONCILE_SHUTTLE_INDEXES = "RECONCILE_SHUTTLE_INDEXES";
	public static final String CONSTRAINT_BUTTON_ADD = "CONSTRAINT_BUTTON_ADD";
	public static final String MVIEW_FIN_DESC = "MVIEW_FIN_DESC";
	public static final String TRIGGER_ERROR_NO_TARGET = "TRIGGER_ERROR_NO_TARGET";
	public static final String RECONCILE_SHUTTLE_ON_DELETE_RESTRICT = "RECONCILE_SHUTTLE_ON_DELETE_RESTRICT";
	public static final String RECONCILE_SHUTTLED_LEAF_NEW_ONLINE = "RECONCILE_SHUTTLED_LEAF_NEW_ONLINE";
	public static final String TRIGGER_WIZARD_NAME = "TRIGGER_WIZARD_NAME";
	public static final String COLUMN_INFO_ERROR_NO_SCALE_TITLE = "COLUMN_INFO_ERROR_NO_SCALE_TITLE";
	public static final String FROM_DESC = "FROM_DESC";
	public static final String COLUMN_INFO_ERROR_TWO_LONGS = "COLUMN_INFO_ERROR_TWO_LONGS";
	public static final String RECONCILE_SHUTTLE_REFERENCED_COLUMN = "RECONCILE_SHUTTLE_REFERENCED_COLUMN";
	public static final String STORAGE_INFO_LABEL_UNLIMITED = "STORAGE_INFO_LABEL_UNLIMITED";
	public static final String RECONCILE_PANEL_DESCRIPTION = "RECONCILE_PANEL_DESCRIPTION";
	public static final String VIEW_EDITOR_TITLE = "VIEW_EDITOR_TITLE";
	public static final String COLUMN_INFO_ERROR_SCALE_LARGER = "COLUMN_INFO_ERROR_SCALE_LARGER";
	public static final String COLUMN_INFO_LABEL_COMMENT = "COLUMN_INFO_LABEL_COMMENT";
	public static final String VIEW_READ_ONLY = "VIEW_READ_ONLY";
	public static final String STORAGE_INFO_ERROR_INVALID_INITRANS = "STORAGE_INFO_ERROR_INVALID_INITRANS";
	public static final String EXPIRE_PASSWORD_MSG = "EXPIRE_PASSWORD_MSG";
	public static final String PRIVILEGE_INFO_LABEL_GRANT = "PRIVILEGE_INFO_LABEL_GRANT";
	public static final String COLUMN_INFO_ERROR_INVALID_COLUMN_NAME = "COLUMN_INFO_ERROR_INVALID_COLUMN_NAME";
	public static final String MVIEW_CHOICE_SQL = "MVIEW_CHOICE_SQL";
	public static final String FINISH_SAVE_FILTER_LABEL = "FINISH_SAVE_FILTER_LABEL";
	public static final String INDEX_PANEL_TOOLTIP_REMOVE = "INDEX_PANEL_TOOLTIP_REMOVE";
	public static final String RECONCILE_SHUTTLE_SCHEMA = "RECONCILE_SHUTTLE_SCHEMA";
	public static final String SEQUENCE_INFO_LABEL_START_WITH = "SEQUENCE_INFO_LABEL_START_WITH";
	public static final String SYNONYM_LABEL_DANGLING = "SYNONYM_LABEL_DANGLING";
	public static final String STORAGE_INFO_ERROR_INVALID_PCT_USED = "STORAGE_INFO_ERROR_INVALID_PCT_USED";
	public static final String DBLINK_EDIT = "DBLINK_EDIT";
	public static final String FK_PANEL_UNRESOLVED_TOOLTIP = "FK_PANEL_UNRESOLVED_TOOLTIP";
	public static final String TRIGGER_ERROR_TITLE = "TRIGGER_ERROR_TITLE";
	public static final String FK_LABEL_ON_DELETE = "FK_LABEL_ON_DELETE";
	public static final String COLUMN_INFO_ERROR_MISSING_TYPE_TITLE = "COLUMN_INFO_ERROR_MISSING_TYPE_TITLE";
	public static final String JOIN_ON_MISSING = "JOIN_ON_MISSING";
	public static final String COLUMN_INFO_TOP_LABEL = "COLUMN_INFO_TOP_LABEL";
	public static final String EXPIRE_PASSWORD_TITLE = "EXPIRE_PASSWORD_TITLE";
	public static final String MVIEW_REFRESH_PERIOD_ONCOMMIT = "MVIEW_REFRESH_PERIOD_ONCOMMIT";
	public static final String DATAED_REFRESH = "DATAED_REFRESH";
	public static final String UNIQUE_PANEL_LIST_LABEL = "UNIQUE_PANEL_LIST_LABEL";
	public static final String MVIEW_QUERY_INFO = "MVIEW_QUERY_INFO";
	public static final String FK_LABEL_ASSOCIATIONS = "FK_LABEL_ASSOCIATIONS";
	public static final String PK_TOOLTIP_MOVE_UP = "PK_TOOLTIP_MOVE_UP";
	public static final String CONNECT_INFO_TITLE_NO_NAME = "CONNECT_INFO_TITLE_NO_NAME";
	/**
	 * The value of this key is the five-letter literal "EMPTY", not an empty string. Whatever the
	 * bundle maps it to is what getString returns.
	 */
	public static final String EMPTY = "EMPTY";
	public static final String EXP_VALIDATE = "EXP_VALIDATE";
	public static final String FK_PANEL_UNRESOLVED_SUFFIX = "FK_PANEL_UNRESOLVED_SUFFIX";
	public static final String SIMPLETABLE_ADDCOLUMN = "SIMPLETABLE_ADDCOLUMN";
	public static final String JOIN_DESC = "JOIN_DESC";
	public static final String SEQUENCE_INFO_LABEL_MAX_VALUE = "SEQUENCE_INFO_LABEL_MAX_VALUE";
	public static final String SYNONYM_EDIT = "SYNONYM_EDIT";
	public static final String MVIEW_REFRESH_PERIOD_ONDEMAND = "MVIEW_REFRESH_PERIOD_ONDEMAND";
	public static final String SQL_FILE_TYPE = "SQL_FILE_TYPE";
	public static final String CONSTRAINTS_INFO_TOOLTIP_ADD = "CONSTRAINTS_INFO_TOOLTIP_ADD";
	public static final String RECONCILE_SHUTTLE_REFERENCED_CONSTRAINT_NAME = "RECONCILE_SHUTTLE_REFERENCED_CONSTRAINT_NAME";
	public static final String PRIVILEGE_INFO_LABEL_SELECTED = "PRIVILEGE_INFO_LABEL_SELECTED";
	public static final String TRIGGER_TABLE_LABEL_WHEN = "TRIGGER_TABLE_LABEL_WHEN";
	public static final String VIEW_ERROR_MSG = "VIEW_ERROR_MSG";
	public static final String SEQUENCE_HEADER = "SEQUENCE_HEADER";
	public static final String PRIVILEGE_INFO_BORDER_TITLE_PRIVILEGE = "PRIVILEGE_INFO_BORDER_TITLE_PRIVILEGE";
	public static final String FK_LABEL_TABLE = "FK_LABEL_TABLE";
	public static final String INDEX_ERROR_NO_NAME = "INDEX_ERROR_NO_NAME";
	public static final String DATABASE_INFO_OPEN_WS = "DATABASE_INFO_OPEN_WS";
	public static final String SYNONYM_LABEL_BUTTON_NAME_BASED = "SYNONYM_LABEL_BUTTON_NAME_BASED";
	public static final String PICKER_EXPAND_FK = "PICKER_EXPAND_FK";
	public static final String CONSTRAINT_ERROR_MISSING_COLUMN = "CONSTRAINT_ERROR_MISSING_COLUMN";
	public static final String SYNONYM_PROGRESS_TEXT = "SYNONYM_PROGRESS_TEXT";
	public static final String MVIEW_SELECT_INFO = "MVIEW_SELECT_INFO";
	public static final String INDEX_PANEL_TOP_LABEL = "INDEX_PANEL_TOP_LABEL";
	public static final String SCHEMA_INFO_LABEL_SCHEMA_NAME = "SCHEMA_INFO_LABEL_SCHEMA_NAME";
	public static final String CONN_RENAME_OPEN_TITLE = "CONN_RENAME_OPEN_TITLE";
	public static final String COLUMN_INFO_TOOLTIP_REMOVE = "COLUMN_INFO_TOOLTIP_REMOVE";
	/**
	 * The RECONCILE_ keys come in LEAF_, SHUTTLED_ and SHUTTLED_LEAF_ forms, each with its own
	 * suffix such as _ONLINE or _OFFLINE. Every combination is its own key. For example,
	 * RECONCILE_LEAF_NEW_OFFLINE and RECONCILE_SHUTTLED_LEAF_NEW_ONLINE are different lookups.
	 */
	public static final String RECONCILE_LEAF_NEW_OFFLINE = "RECONCILE_LEAF_NEW_OFFLINE";
	public static final String TABLE_INFO_LABEL_COMMENT = "TABLE_INFO_LABEL_COMMENT";
	public static final String FK_PANEL_LIST_LABEL = "FK_PANEL_LIST_LABEL";
	public static final String VIEW_GROUPBY_INFO = "VIEW_GROUPBY_INFO";
	public static final String DATAED_DESCENDING = "DATAED_DESCENDING";
	public static final String PK_TOOLTIP_ADD = "PK_TOOLTIP_ADD";
	public static final String PLSQL_ERROR_TITLE = "PLSQL_ERROR_TITLE";
	public static final String VIEW_LABEL_QUERY = "VIEW_LABEL_QUERY";
	public static final String STORAGE_INFO_LABEL_TOP = "STORAGE_INFO_LABEL_TOP";
	public static final String COLUMN_INFO_LABEL_PROPERTIES = "COLUMN_INFO_LABEL_PROPERTIES";
	public static final String VIEW_CHOICE_DESC = "VIEW_CHOICE_DESC";
	public static final String VIEW_ERROR_OBJECT_EXISTS = "VIEW_ERROR_OBJECT_EXISTS";
	public static final String DATAED_SORT = "DATAED_SORT";
	public static final String AUTOPOP_FROM = "AUTOPOP_FROM";
	public static final String DBLINK_ITEM_NAME = "DBLINK_ITEM_NAME";
	public static final String VIEW_WIZARD_ERROR_CREATION = "VIEW_WIZARD_ERROR_CREATION";
	public static final String FINISH_TEXT = "FINISH_TEXT";
	public static final String EXPLORER_LOADING = "EXPLORER_LOADING";
	public static final String DBLINK_LABEL_FOR_SCHEMA_NAME = "DBLINK_LABEL_FOR_SCHEMA_NAME";
	public static final String TRIGGER_DML_LABEL_DELETE = "TRIGGER_DML_LABEL_DELETE";
	public static final String ORDERBY_DESC = "ORDERBY_DESC";
	public static final String UDT_PANEL_HEADER = "UDT_PANEL_HEADER";
	public static final String UNRECOGNISED_CALLBACK = "UNRECOGNISED_CALLBACK";
	public static final String DBLINK_ERROR_BAD_NAME = "DBLINK_ERROR_BAD_NAME";
	public static final String EXP_DOWN_TT = "EXP_DOWN_TT";
	public static final String DBLINK_LABEL_BUTTON_NAME_BASED = "DBLINK_LABEL_BUTTON_NAME_BASED";
	public static final String VIEW_LABEL_REPLACE = "VIEW_LABEL_REPLACE";
	public static final String VIEW_WHERE_INFO = "VIEW_WHERE_INFO";
	public static final String TYPE_ERROR_BAD_NAME = "TYPE_ERROR_BAD_NAME";
	public static final String QUERY_TOO_CLEVER = "QUERY_TOO_CLEVER";
	public static final String COLUMN_INFO_LABEL_ERROR_INVALID_VALUE_TITLE = "COLUMN_INFO_LABEL_ERROR_INVALID_VALUE_TITLE";
	public static final String JOIN_TYPE = "JOIN_TYPE";
	public static final String PICKER_NAME_TITLE = "PICKER_NAME_TITLE";
	public static final String SYNONYM_ERROR_BAD_NAME = "SYNONYM_ERROR_BAD_NAME";
	public static final String SQL_FILE_HEADER = "SQL_FILE_HEADER";
	public static final String SEQUENCE_EDIT = "SEQUENCE_EDIT";
	public static final String INDEX_PANEL_COLUMN_EXPRESSION = "INDEX_PANEL_COLUMN_EXPRESSION";
	public static final String RECONCILE_SHUTTLED_LEAF_CHANGE_ONLINE = "RECONCILE_SHUTTLED_LEAF_CHANGE_ONLINE";
	public static final String VIEW_HAVING_INFO = "VIEW_HAVING_INFO";
	public static final String PICKER_PROGRESS_TITLE = "PICKER_PROGRESS_TITLE";
	public static final String STORAGE_INFO_LABEL_NEXT_EXTENTS = "STORAGE_INFO_LABEL_NEXT_EXTENTS";
	public static final String ORDERBY_LIST_TITLE = "ORDERBY_LIST_TITLE";
	public static final String VIEW_FROM_INFO = "VIEW_FROM_INFO";
	public static final String QUERY_DESC = "QUERY_DESC";
	public static final String FROM_FROM_LABEL = "FROM_FROM_LABEL";
	public static final String VIEW_ERROR_BAD_NAME = "VIEW_ERROR_BAD_NAME";
	public static final String EXP_UP_TT = "EXP_UP_TT";
	public static final String CONSTRAINT_ERROR_ORPHANED_CONSTRAINT = "CONSTRAINT_ERROR_ORPHANED_CONSTRAINT";
	public static final String WHERE_AND_TT = "WHERE_AND_TT";
	public static final String VIEW_FIN_EDIT = "VIEW_FIN_EDIT";
	public static final String RECONCILE_SHUTTLE_ON_DELETE_SET_NULL = "RECONCILE_SHUTTLE_ON_DELETE_SET_NULL";
	public static final String STORAGE_INFO_LABEL_MAX_EXTENTS = "STORAGE_INFO_LABEL_MAX_EXTENTS";
	public static final String SQL_FILE_ITEM_DESC = "SQL_FILE_ITEM_DESC";
	public static final String CONSTRAINT_ERROR_DUPLICATE_COLUMN = "CONSTRAINT_ERROR_DUPLICATE_COLUMN";
	public static final String WHERE_FUNC_TT = "WHERE_FUNC_TT";
	public static final String CONSTRAINTS_INFO_ERROR_DUP_PK = "CONSTRAINTS_INFO_ERROR_DUP_PK";
	public static final String WHERE_OR_TT = "WHERE_OR_TT";
	public static final String TYPE_ERROR_TITLE = "TYPE_ERROR_TITLE";
	public static final String CONN_RENAME_CANNOT_CLOSE_TITLE = "CONN_RENAME_CANNOT_CLOSE_TITLE";
	public static final String VIEW_CHOICE_SQL = "VIEW_CHOICE_SQL";
	public static final String COLUMN_INFO_ERROR_DEFAULT_TITLE = "COLUMN_INFO_ERROR_DEFAULT_TITLE";
	public static final String PICKER_NO_TYPES_ERR = "PICKER_NO_TYPES_ERR";
	public static final String UK_DISPLAY_NAME = "UK_DISPLAY_NAME";
	public static final String JOIN_USING_COLS = "JOIN_USING_COLS";
	public static final String SEQUENCE_HEADER_DESC = "SEQUENCE_HEADER_DESC";
	public static final String QUERY_DECL_FAIL = "QUERY_DECL_FAIL";
	public static final String MVVIEW_REFRESH_LABEL = "MVVIEW_REFRESH_LABEL";
	public static final String TABLE_INFO_LABEL_TEMP = "TABLE_INFO_LABEL_TEMP";
	public static final String TRIGGER_ERROR_NO_EVENTS = "TRIGGER_ERROR_NO_EVENTS";
	public static final String MVIEW_GROUPBY_INFO = "MVIEW_GROUPBY_INFO";
	public static final String PICKER_TYPE_TT = "PICKER_TYPE_TT";
	public static final String RECONCILE_SHUTTLE_DATATYPEUSAGE = "RECONCILE_SHUTTLE_DATATYPEUSAGE";
	public static final String TRIGGER_DML_LABEL_REFERENCING = "TRIGGER_DML_LABEL_REFERENCING";
	public static final String UNIQUE_LIST_SELECTED = "UNIQUE_LIST_SELECTED";
	public static final String COLUMN_INFO_ERROR_SCALE_SHRINKING = "COLUMN_INFO_ERROR_SCALE_SHRINKING";
	public static final String FINISH_LABEL_SQL = "FINISH_LABEL_SQL";
	public static final String VIEW_JOIN_INFO = "VIEW_JOIN_INFO";
	public static final String CONN_RENAME_OPEN_CONN = "CONN_RENAME_OPEN_CONN";
	public static final String COLUMN_INFO_LABEL_TYPE = "COLUMN_INFO_LABEL_TYPE";
	public static final String FK_ERROR_NO_COLUMNS = "FK_ERROR_NO_COLUMNS";
	public static final String TABLE_INFO_LABEL_TRANSACTION = "TABLE_INFO_LABEL_TRANSACTION";
	public static final String VIEW_QUERY_INFO = "VIEW_QUERY_INFO";
	public static final String RECONCILE_SHUTTLE_DEFAULT = "RECONCILE_SHUTTLE_DEFAULT";
	public static final String SYNONYM_LABEL_BUTTON_OBJECT_BASED = "SYNONYM_LABEL_BUTTON_OBJECT_BASED";
	public static final String EXP_PARSE_ERROR = "EXP_PARSE_ERROR";
	public static final String PROXY_USER_REQUIRED = "PROXY_USER_REQUIRED";
	public static final String CONN_RENAME_CANNOT_CLOSE = "CONN_RENAME_CANNOT_CLOSE";
	public static final String MVIEW_WIZARD_ERROR_CREATION = "MVIEW_WIZARD_ERROR_CREATION";
	public static final String SCHEMA_NEW = "SCHEMA_NEW";
	public static final String SYNONYM_LABEL_FOR_SCHEMA_NAME = "SYNONYM_LABEL_FOR_SCHEMA_NAME";
	public static final String FROM_QUERY = "FROM_QUERY";
	public static final String PICKER_DUP_NAME = "PICKER_DUP_NAME";
	public static final String TRIGGER_LABEL_OWNER = "TRIGGER_LABEL_OWNER";
	public static final String DATABASE_INFO_AUTOCOMMIT = "DATABASE_INFO_AUTOCOMMIT";
	public static final String ORDERBY_TEMPL_LABEL = "ORDERBY_TEMPL_LABEL";
	public static final String COLUMN_INFO_LABEL_DATATYPE = "COLUMN_INFO_LABEL_DATATYPE";
	public static final String RECONCILE_PANEL_TOOLTIP_REVERT_CHANGE = "RECONCILE_PANEL_TOOLTIP_REVERT_CHANGE";
	public static final String TABLE_INFO_TOP_LABEL = "TABLE_INFO_TOP_LABEL";
	public static final String MVIEW_CHECK_OPTION = "MVIEW_CHECK_OPTION";
	public static final String MVIEW_REFRESH_COMPLETE = "MVIEW_REFRESH_COMPLETE";
	public static final String CHECK_PANEL_LIST_LABEL = "CHECK_PANEL_LIST_LABEL";
	public static final String SQL_FILE_TITLE = "SQL_FILE_TITLE";
	public static final String MENU_VIEW_TOOLBARS_CONNECTIONS = "MENU_VIEW_TOOLBARS_CONNECTIONS";
	public static final String WHERE_DESC = "WHERE_DESC";
	public static final String HAVING_DESC = "HAVING_DESC";
	public static final String QUERY_LABEL = "QUERY_LABEL";
	public static final String TRIGGER_VIEW_LABEL_OWNER = "TRIGGER_VIEW_LABEL_OWNER";
	public static final String DATAED_SORT_TITLE = "DATAED_SORT_TITLE";
	public static final String DATABASE_INFO_MAX_SCRIPT_ROWS = "DATABASE_INFO_MAX_SCRIPT_ROWS";
	public static final String QUERY_FEEDBACK = "QUERY_FEEDBACK";
	public static final String PROXY_CONNECTION = "PROXY_CONNECTION";
	public static final String TRIGGER_TABLE_LABEL_STATEMENT = "TRIGGER_TABLE_LABEL_STATEMENT";
	public static final String MVIEW_FROM_INFO = "MVIEW_FROM_INFO";
	public static final String RECONCILE_SHUTTLE_NOTNULL = "RECONCILE_SHUTTLE_NOTNULL";
	public static final String MVIEW_REFRESH_PERIOD_SPECIFY = "MVIEW_REFRESH_PERIOD_SPECIFY";
	public static final String MVIEW_REFRESH_FAST = "MVIEW_REFRESH_FAST";
	public static final String FK_ERROR_NO_REF_CON = "FK_ERROR_NO_REF_CON";
	public static final String DBOBJECT_CREATE_ERROR_TITLE = "DBOBJECT_CREATE_ERROR_TITLE";
	public static final String VIEW_LABEL_ALIASES = "VIEW_LABEL_ALIASES";
	public static final String VIEW_READ_ONLY_DESC = "VIEW_READ_ONLY_DESC";
	public static final String INDEX_PANEL_TITLE = "INDEX_PANEL_TITLE";
	public static final String DBLINK_NOTHING_CHOSEN = "DBLINK_NOTHING_CHOSEN";
	public static final String CONSTRAINTS_INFO_ERROR_TITLE = "CONSTRAINTS_INFO_ERROR_TITLE";
	public static final String TRIGGER_VIEW_LABEL_NAME = "TRIGGER_VIEW_LABEL_NAME";
	public static final String COLUMN_INFO_LABEL_DEFAULT = "COLUMN_INFO_LABEL_DEFAULT";
	public static final String AUTOPOP_NEWSEQ = "AUTOPOP_NEWSEQ";
	public static final String FK_HEADER_REF = "FK_HEADER_REF";
	public static final String MVIEW_REFRESH_PERIOD_REPEAT_DAY = "MVIEW_REFRESH_PERIOD_REPEAT_DAY";
	public static final String VIEW_FIN_DESC = "VIEW_FIN_DESC";
	public static final String DATAED_CANCEL = "DATAED_CANCEL";
	public static final String TRIGGER_TABLE_LABEL_OWNER = "TRIGGER_TABLE_LABEL_OWNER";
	public static final String RECONCILE_UNRESOLVED = "RECONCILE_UNRESOLVED";
	public static final String WHERE_TEMPL_LABEL = "WHERE_TEMPL_LABEL";
	public static final String DATAED_ASCENDING = "DATAED_ASCENDING";
	public static final String STORAGE_INFO_NEXT_EXTENTS_ACCESSIBLE_COMBO_LABEL = "STORAGE_INFO_NEXT_EXTENTS_ACCESSIBLE_COMBO_LABEL";
	public static final String COLUMN_INFO_ERROR_COLUMN_SHRINKING = "COLUMN_INFO_ERROR_COLUMN_SHRINKING";
	public static final String FK_ERROR_MISMATCHED_COLUMN_TYPES = "FK_ERROR_MISMATCHED_COLUMN_TYPES";
	public static final String RECONCILE_ADD_ONLINE = "RECONCILE_ADD_ONLINE";
	public static final String COLUMN_INFO_ERROR_TITLE_DUPLICATE_COLUMN_NAME = "COLUMN_INFO_ERROR_TITLE_DUPLICATE_COLUMN_NAME";
	public static final String SEQUENCE_ERROR_NO_NAME = "SEQUENCE_ERROR_NO_NAME";
	public static final String SELECT_EDITOR = "SELECT_EDITOR";
	public static final String HAVING_NO_GROUPBY = "HAVING_NO_GROUPBY";
	public static final String TRIGGER_SCHEMA_LABEL_AVAILABLE = "TRIGGER_SCHEMA_LABEL_AVAILABLE";
	public static final String CONNECT_LABEL_USERNAME = "CONNECT_LABEL_USERNAME";
	public static final String EXP_REMOVE_TT = "EXP_REMOVE_TT";
	public static final String SCHEMA_HEADER = "SCHEMA_HEADER";
	public static final String PRIVILEGE_INFO_LABEL_ALL = "PRIVILEGE_INFO_LABEL_ALL";
	public static final String EXPIRE_PWD_ERROR_CONFIRM_PASSWD = "EXPIRE_PWD_ERROR_CONFIRM_PASSWD";
	public static final String TRIGGER_DML_LABEL_UPDATE = "TRIGGER_DML_LABEL_UPDATE";
	/**
	 * This is the last key constant. A new key can be declared anywhere among the constants, since
	 * position does not matter. It needs a unique field name, a literal equal to the bundle entry,
	 * and an entry in the bundle for every locale that should translate it.
	 */
	public static final String CONNECT_INFO_ERROR_USERNAME = "CONNECT_INFO_ERROR_USERNAME";

	/**
	 * The base name equals this class's own fully qualified name, and the constructor is its only
	 * user. It is a compile-time constant, so it already holds its value when INSTANCE is
	 * initialised below. If it ever became a non-constant static declared after INSTANCE, the
	 * constructor would see null instead.
	 */
	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.dialogs.CreateDialogArb"; //$NON-NLS-1$

	/**
	 * Created once, when the JVM initialises this class. Class initialisation is serialised by the
	 * JVM, so concurrent first calls from several threads still share this one instance. If the
	 * superclass constructor throws, the first accessor call fails with
	 * ExceptionInInitializerError. Later uses of the class then fail with NoClassDefFoundError
	 * instead of retrying.
	 */
	private static final CreateDialogArb INSTANCE = new CreateDialogArb();

	/**
	 * Runs only from the INSTANCE initializer. It passes the base name and the loader that defined
	 * this class to MessagesBase, which all the Impl methods below then rely on.
	 */
	private CreateDialogArb()
	{
		super(BUNDLE_NAME, CreateDialogArb.class.getClassLoader());
	}

	/**
	 * Returns whatever the singleton's getResourceBundle gives. Nothing is cached at this level,
	 * so each call asks the instance again.
	 */
	public static ResourceBundle getBundle()
	{
		return INSTANCE.getResourceBundle();
	}

	/**
	 * This is the main text lookup. It hands the key straight to getStringImpl on the singleton,
	 * with no checks here. A null or unknown key is handled entirely by that method.
	 */
	public static String getString(String key)
	{
		return INSTANCE.getStringImpl(key);
	}

	/**
	 * This is a shorter alias that calls getString. Both names take the same path, so a change to
	 * getString also changes what get returns.
	 */
	public static String get(String key)
	{
		return getString(key);
	}

	/**
	 * Forwards the key to getImageImpl. Any String works as the key, so image keys need not be
	 * declared among the constants above.
	 */
	public static Image getImage(String key)
	{
		return INSTANCE.getImageImpl(key);
	}

	/**
	 * Because the parameter is varargs, format(key) passes an empty array and format(key, a, b)
	 * passes a two-element array. Passing an existing Object[] hands over that array itself. A
	 * bare null argument is taken as a null array rather than a one-element array holding null.
	 * Whichever array results goes unchanged to formatImpl.
	 */
	public static String format(String key, Object... args)
	{
		return INSTANCE.formatImpl(key, args);
	}
	
	/**
	 * Delegates to getIconImpl on the singleton. It returns the Swing Icon type rather than the
	 * AWT Image that getImage returns.
	 */
	public static Icon getIcon(String key) {
		return INSTANCE.getIconImpl(key);
	}
	
	/**
	 * Returns a boxed Integer from getIntegerImpl. If that result is null and a caller assigns it
	 * to an int, auto-unboxing throws NullPointerException at the caller.
	 */
	public static Integer getInteger(String key) {
		return INSTANCE.getIntegerImpl(key);
	}
	
	
}
