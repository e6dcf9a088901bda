/*
 * Gives static access to the database copy feature's localized messages, images, icons and
 * integers through one shared instance of MessagesBase. Each constant is a lookup key whose value
 * is its own name. The instance loads the bundle named by BUNDLE_NAME through this class's class
 * loader. Every static method hands its key to the matching implementation method of the base
 * class on that instance.
 */
package oracle.dbtools.raptor.databasecopy;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class CopyPanelArb extends MessagesBase {
    
    /**
     * A key's value is looked up in the bundle exactly as written, spelling included, so changing
     * a value breaks the lookup unless the bundle entry changes with it.
     */
    public static final String CONNECTION_LOCK_ERROR = "CONNECTION_LOCK_ERROR";
    public static final String EXISTING_OBJECTS = "EXISTING_OBJECTS";
    public static final String RADIO_CREATE = "RADIO_CREATE";
    public static final String SQLEXECUTION_SUCCESSFULL = "SQLEXECUTION_SUCCESSFULL";
    public static final String LOG_WINDOW_TOOLTIP = "LOG_WINDOW_TOOLTIP";
    public static final String LOG_WINDOW_TITLE = "LOG_WINDOW_TITLE";
    public static final String FILE_CREATION_ERROR = "FILE_CREATION_ERROR";
    public static final String OBJECTS_COPY = "OBJECTS_COPY";
    public static final String SELECTED_DEST = "SELECTED_DEST";
    public static final String CART_OBJS = "CART_OBJS";
    public static final String RADIO_TRUNC = "RADIO_TRUNC";
    public static final String SPATIAL_META_ERROR = "SPATIAL_META_ERROR";
    
    /**
     * Keys for dialog text follow, used as they stand.
     */
    public static final String DIALOG_TITLE = "DIALOG_TITLE";
    
    public static final String  NO_DETAILS = "NO_DETAILS";
    
    public static final String NO_SEGMENT_CLAUSE_MSG = "NO_SEGMENT_CLAUSE_MSG";
    public static final String SOURCE_ERROR_TITLE = "SOURCE_ERROR_TITLE";
    public static final String ERROR = "ERROR";
    public static final String REPLACE = "REPLACE";
    public static final String FOLDER = "FOLDER";
    
    public static final String PROGRESS_TITLE = "PROGRESS_TITLE";
    public static final String DROP_TARGET = "DROP_TARGET";
    public static final String PROGRESS_MESSAGE = "PROGRESS_MESSAGE";
    public static final String SOURCE_ERROR_MESS = "SOURCE_ERROR_MESS";
    public static final String OPTION = "OPTION";
    
    public static final String CART_COPY= "CART_COPY";
    public static final String SQLEXECUTION_STARTED = "SQLEXECUTION_STARTED";
    public static final String DRAGGED = "DRAGGED";
    public static final String DEST = "DEST";
    
    /**
     * YES and NO are plain message keys, unrelated to the confirm codes in DatabaseCopyException.
     */
    public static final String NO = "NO";

    public static final String DND_COPY = "DND_COPY";
    public static final String SELECTED_SOURCE = "SELECTED_SOURCE";
    public static final String INSERTED_ROWS_INTO = "INSERTED_ROWS_INTO";
    public static final String DBCOPY_PROGRESS_CONTINUE = "DBCOPY_PROGRESS_CONTINUE";
    
    public static final String YES = "YES";
    
    
    /**
     * More keys for sources, labels, progress messages and error titles.
     */
    public static final String SOURCE_CART = "SOURCE_CART";
    public static final String SKIP_DATA = "SKIP_DATA";
    public static final String TO_LABEL = "TO_LABEL";
    public static final String MOVING_DATA_MESSAGE = "MOVING_DATA_MESSAGE";
    public static final String NO_ROLLBACK = "NO_ROLLBACK";
    public static final String DEST_ERROR_MESS = "DEST_ERROR_MESS";
    public static final String QUERY_CANCELLED = "QUERY_CANCELLED";
    public static final String SAME_CONN = "SAME_CONN";
    public static final String LOG_WINDOW_NAME = "LOG_WINDOW_NAME";
    public static final String RADIO_DROP = "RADIO_DROP";
    public static final String MENU_TEXT = "MENU_TEXT";
    public static final String FROM_LABEL = "FROM_LABEL";
    public static final String SKIP = "SKIP";
    public static final String TRUNCATE_SUMMARY = "TRUNCATE_SUMMARY";
    public static final String DDL_ERROR_OBJECT = "DDL_ERROR_OBJECT";
    public static final String DEST_ERROR_TITLE = "DEST_ERROR_TITLE";
    public static final String COPIED_OBJECTS = "COPIED_OBJECTS";
    
    /**
     * Keys for data inclusion, connection locking, copy results and foreign key handling follow.
     */
    public static final String INCLUDE_DATA = "INCLUDE_DATA";
    
    
    public static final String CONNECTION_UNLOCK_ERROR = "CONNECTION_UNLOCK_ERROR";
    public static final String DDL_OBJS = "DDL_OBJS";
    public static final String DATA_ERROR_OBJECT = "DATA_ERROR_OBJECT";
    public static final String SQLEXECUTION_ENDEDED = "SQLEXECUTION_ENDEDED";
    public static final String TABLESPACE_COPY = "TABLESPACE_COPY";
    public static final String APPEND = "APPEND";
    public static final String COPY_CANCELED = "COPY_CANCELED";
    public static final String ENABLE_FK = "ENABLE_FK";
    public static final String DBCOPY_SHORT_NAME = "DBCOPY_SHORT_NAME";
    public static final String DISABLE_FK = "DISABLE_FK";
    public static final String APPEND_SUMMARY = "APPEND_SUMMARY";
    public static final String SCHEMAS_COPY = "SCHEMAS_COPY";
    public static final String SQLEXECUTION_FAILED = "SQLEXECUTION_FAILED";
    public static final String DO_NOT_REPLACE = "DO_NOT_REPLACE";
  
    public static final String DATA_ERROR_CONNECT = "DATA_ERROR_CONNECT";
    public static final String DATA_OBJS = "DATA_OBJS";
    public static final String TRUNCATE = "TRUNCATE";
    
    //Bundle name
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.databasecopy.CopyPanelArb";
    /**
     * Created once when the class loads. The constructor is private, so this is the only instance
     * and every static method goes through it.
     */
    private static final CopyPanelArb INSTANCE = new CopyPanelArb();
    
    private CopyPanelArb() {
        super(BUNDLE_NAME, CopyPanelArb.class.getClassLoader());      
    }
    
    /**
     * Returns the bundle held by the shared instance.
     */
    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }
    
    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Alias for getString.
     */
    public static String get(String key) {
        return getString(key);
    }
    
    /**
     * Resolves the key through the base class's image lookup on the shared instance.
     */
    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);        
    }

    /**
     * Looks up the key and fills in args through the base class's formatImpl.
     */
    public static String format(String key, Object... args) {
        return INSTANCE.formatImpl(key, args);
    }

    /**
     * Icon lookup through the shared instance, like getImage.
     */
    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);        
    }
    
    /**
     * Integer lookup through the shared instance.
     */
    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);        
    }


}
