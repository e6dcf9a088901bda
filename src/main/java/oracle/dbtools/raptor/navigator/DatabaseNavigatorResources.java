/*
 * Gives static access to the navigator's localized strings, images, icons and integers through one
 * eager singleton bound to a fixed resource bundle. Each public static method forwards its key to
 * the matching inherited lookup on that shared instance. The public constants are the keys callers
 * pass in, so callers need no instance or literal key strings of their own.
 */
package oracle.dbtools.raptor.navigator;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class DatabaseNavigatorResources extends MessagesBase {

    /**
     * Each constant's value is its own name spelled exactly, and bundle lookups match keys
     * case-sensitively. A changed value must therefore still match an entry in the bundle, or that
     * lookup no longer finds it.
     */
    public final static String DATABASE_CONNECTION_TYPE_LABEL = "DATABASE_CONNECTION_TYPE_LABEL";
    public final static String LABEL_FOLDER_NAME = "LABEL_FOLDER_NAME";
    public final static String PLSQLNODE_CONN_SELECT_PROMPT = "PLSQLNODE_CONN_SELECT_PROMPT";
    public final static String LABEL_SELECT_FOLDER = "LABEL_SELECT_FOLDER";
    public final static String ERROR_MISSING_NAME = "ERROR_MISSING_NAME";
    public final static String PLSQLNODE_RENAMED = "PLSQLNODE_RENAMED";
    public final static String FILTER_MISSING_BOUNDS = "FILTER_MISSING_BOUNDS";
    public final static String PLSQLNODE_COMPILED = "PLSQLNODE_COMPILED";
    public final static String CONNECTIONS_CBR_DISCONNECT = "CONNECTIONS_CBR_DISCONNECT";
    public final static String MGR_CONFIRM_TITLE = "MGR_CONFIRM_TITLE";
    public final static String CONTROLLER_CANNOT_DELETE = "CONTROLLER_CANNOT_DELETE";
    public final static String CONNECTIONS_NEW_DB = "CONNECTIONS_NEW_DB";
    public final static String PLSQLNODE_WARNINGS = "PLSQLNODE_WARNINGS";
    public final static String CREATE_DATABASE_OBJECT = "CREATE_DATABASE_OBJECT";
    public final static String PACKAGED_NAVIGATOR_MENU = "PACKAGED_NAVIGATOR_MENU";
    /**
     * The mixed case is part of the key, so this value must keep exactly this spelling to match
     * its bundle entry.
     */
    public final static String DNDCharSet = "DNDCharSet";
    public final static String CONNECTION_FILTER_OPEN = "CONNECTION_FILTER_OPEN";
    public final static String NEW_DATABASE_SUBMENU_LABEL = "NEW_DATABASE_SUBMENU_LABEL";
    public final static String PACKAGED_TAB_NAME = "PACKAGED_TAB_NAME";
    public final static String CONFIRM_FORCE_RECONNECT = "CONFIRM_FORCE_RECONNECT";
    public final static String MENU_NEW_FOLDER = "MENU_NEW_FOLDER";
    public final static String ADD_CART = "ADD_CART";
    public final static String FILTER_SCHEMAS = "FILTER_SCHEMAS";
    public final static String DATABASE_CONNECTION_LABEL = "DATABASE_CONNECTION_LABEL";
    public final static String STANDALONE_NAVIGATOR_MENU = "STANDALONE_NAVIGATOR_MENU";
    public final static String ERROR_CLOSING = "ERROR_CLOSING";
    /**
     * Like DNDCharSet, this key keeps its mixed case exactly as written.
     */
    public final static String DNDTitle = "DNDTitle";
    public final static String CONTROLLER_ACTIVE_DEBUGGER_MSG = "CONTROLLER_ACTIVE_DEBUGGER_MSG";
    public final static String TOOLTIP_ADD_FOLDER = "TOOLTIP_ADD_FOLDER";
    public final static String LOAD_CHILDREN_TASK_NAME = "LOAD_CHILDREN_TASK_NAME";
    public final static String PING_TIME = "PING_TIME";
    public final static String PLSQLNODE_ERRORS = "PLSQLNODE_ERRORS";
    public final static String EDIT_TABLE_MENU = "EDIT_TABLE_MENU";
    public final static String OQI_ELAPSED_TIME_MSG = "OQI_ELAPSED_TIME_MSG";
    public final static String GENERIC_DATABASE_CONNECTION_TYPE = "GENERIC_DATABASE_CONNECTION_TYPE";
    public final static String LAST_PING_ERROR = "LAST_PING_ERROR";
    public final static String ICON_FILTER_BUTTON = "ICON_FILTER_BUTTON";
    public final static String PACKAGED_NAVIGATOR_LABEL = "PACKAGED_NAVIGATOR_LABEL";
    public final static String DUMMY_LABEL = "DUMMY_LABEL";
    public final static String CONFIRM_RECONNECT_TITLE = "CONFIRM_RECONNECT_TITLE";
    public final static String ERROR_NAME_USED = "ERROR_NAME_USED";
    public final static String CONTROLLER_DISCONNECTING = "CONTROLLER_DISCONNECTING";
    public final static String PLSQLNODE_ERRORS_AND_WARNINGS = "PLSQLNODE_ERRORS_AND_WARNINGS";
    public final static String PLSQL_TRANSLATOR_MSGS_EXCEEDED = "PLSQL_TRANSLATOR_MSGS_EXCEEDED";
    public final static String OTHER_SCHEMAS_LOAD_MSG = "OTHER_SCHEMAS_LOAD_MSG";
    public final static String FILTER_DATE_TODAY = "FILTER_DATE_TODAY";
    public final static String NEW_SUBMENU_LABEL = "NEW_SUBMENU_LABEL";
    public final static String OPEN_OBJECT_MENU = "OPEN_OBJECT_MENU";
    public final static String CATALOGS_LOAD_MSG = "CATALOGS_LOAD_MSG";
    public final static String LOADING_OBJECT_TYPE = "LOADING_OBJECT_TYPE";
    public final static String PLSQL_TRANSLATOR_MISSING_CONNECTION = "PLSQL_TRANSLATOR_MISSING_CONNECTION";
    public final static String MGR_CONFIRM_DEL = "MGR_CONFIRM_DEL";
    public final static String OBJECT_FILTER_LOAD = "OBJECT_FILTER_LOAD";
    public final static String CONNECTION_FILTER_CONNECTED_MSG = "CONNECTION_FILTER_CONNECTED_MSG";
    public final static String CONNECTIONS_CBR_CONNECT = "CONNECTIONS_CBR_CONNECT";
    public final static String LOADING_OBJECTS = "LOADING_OBJECTS";
    public final static String OQI_LOAD_MSG = "OQI_LOAD_MSG";
    public final static String CONTROLLER_CANNOT_DISCONNECT = "CONTROLLER_CANNOT_DISCONNECT";
    public final static String PLSQLNODE_FILEPATH_CHANGED = "PLSQLNODE_FILEPATH_CHANGED";
    public final static String OTHER_USERS_LABEL = "OTHER_USERS_LABEL";
    public final static String OBJECT_FILTER_ROW_FETCHED = "OBJECT_FILTER_ROW_FETCHED";
    /**
     * The key is used as it stands, with its prefix included in the lookup string.
     */
    public final static String UnusedEXPORT_DDL = "UnusedEXPORT_DDL";
    public final static String LABEL_DATABASES_FOLDER = "LABEL_DATABASES_FOLDER";
    public final static String QUICK_DDL = "QUICK_DDL";
    public final static String USER = "USER";
    public final static String CONNECTION_FILTER_CONNECT_ERROR = "CONNECTION_FILTER_CONNECT_ERROR";
    public final static String NEW_TABLE_MENU = "NEW_TABLE_MENU";
    public final static String FILTER_FORMAT = "FILTER_FORMAT";
    public final static String CONN_CLOSED_LABEL = "CONN_CLOSED_LABEL";
    public final static String OBJECT_FILTER_RS_CLOSED = "OBJECT_FILTER_RS_CLOSED";
    public final static String STANDALONE_TAB_NAME = "STANDALONE_TAB_NAME";
    public final static String STANDALONE_NAVIGATOR_LABEL = "STANDALONE_NAVIGATOR_LABEL";
    public final static String TITLE_SELECT_FOLDER = "TITLE_SELECT_FOLDER";
    public final static String ERROR_OPENING = "ERROR_OPENING";
    /**
     * This base name is the fully qualified name of this class, which the superclass uses to
     * locate the bundle.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.navigator.DatabaseNavigatorResources";
    /**
     * Created during class initialization, so every static call below shares this one instance and
     * its bundle.
     */
    private static final DatabaseNavigatorResources INSTANCE = new DatabaseNavigatorResources();
    
    /**
     * Private so that the only instance is INSTANCE. Passing this class's own class loader makes
     * the bundle resolve from the same loader that loaded this class.
     */
    private DatabaseNavigatorResources() {
        super(BUNDLE_NAME, DatabaseNavigatorResources.class.getClassLoader());
    }
    
    /**
     * Exposes the whole bundle held by the shared instance, for callers that need more than
     * single-key lookups.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    /**
     * Every string lookup goes through here, including the get alias below.
     */
    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * A shorter alias that calls getString with the same key and returns the same result.
     */
    public static String get(String key) {
        return getString(key);
    }

    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * The varargs parameters reach formatImpl as one array. A call with no parameters passes an
     * empty array, not null.
     */
    public static String format(String key, Object... parameters) {
        return INSTANCE.formatImpl(key, parameters);
    }

    /**
     * Returns the icon the shared instance resolves for the key, alongside getImage for callers
     * that need an Icon rather than an Image.
     */
    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }

    /**
     * Returns a boxed Integer as resolved by the shared instance.
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
    
 }
