/*
 * Gives static access to the localized text and images of the schema copy panel. The string
 * constants name keys in the bundle. Every static method delegates to a single MessagesBase
 * instance that is built when the class loads.
 */
package oracle.dbtools.raptor.schemacopy;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class CopyPanelArb extends MessagesBase{

    //Copy panel
    public static final String RADIO_CREATE = "RADIO_CREATE";
    /**
     * Each constant's value is its own name, so the constant can be passed directly as the bundle
     * key.
     */
    public static final String LOG_WINDOW_TOOLTIP = "LOG_WINDOW_TOOLTIP";
    public static final String INSERTED_ROWS_INTO = "INSERTED_ROWS_INTO";
    public static final String LOG_WINDOW_TITLE = "LOG_WINDOW_TITLE";
    public static final String TO_LABEL = "TO_LABEL";
    public static final String MOVING_DATA_MESSAGE = "MOVING_DATA_MESSAGE";
    public static final String DEST_ERROR_MESS = "DEST_ERROR_MESS";
    public static final String RADIO_TRUNC = "RADIO_TRUNC";
    public static final String SAME_CONN = "SAME_CONN";
    public static final String DIALOG_TITLE = "DIALOG_TITLE";
    public static final String LOG_WINDOW_NAME = "LOG_WINDOW_NAME";
    public static final String RADIO_DROP = "RADIO_DROP";
    public static final String NO_DETAILS = "NO_DETAILS";
    public static final String MENU_TEXT = "MENU_TEXT";
    public static final String FROM_LABEL = "FROM_LABEL";
    public static final String SOURCE_ERROR_TITLE = "SOURCE_ERROR_TITLE";
    public static final String ERROR = "ERROR";
    public static final String DEST_ERROR_TITLE = "DEST_ERROR_TITLE";
    public static final String PROGRESS_TITLE = "PROGRESS_TITLE";
    public static final String PROGRESS_MESSAGE = "PROGRESS_MESSAGE";

    public static final String SOURCE_ERROR_MESS = "SOURCE_ERROR_MESS";
    public static final String COPY_CANCELED = "COPY_CANCELED";
    public static final String ENABLE_FK = "ENABLE_FK";
    public static final String DISABLE_FK = "DISABLE_FK";
    public static final String DATA_INSERT_ERROR = "DATA_INSERT_ERROR";
    public static final String DATA_ERROR_CONNECT = "DATA_ERROR_CONNECT";
    /**
     * The bundle's base name matches this class's fully qualified name, and it is resolved with
     * this class's loader.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.schemacopy.CopyPanelArb";
    /**
     * Created eagerly during class initialization; the private constructor stops any other
     * instance from being made.
     */
    private static final CopyPanelArb INSTANCE = new CopyPanelArb();

    private CopyPanelArb() {
        super(BUNDLE_NAME, CopyPanelArb.class.getClassLoader());
    }

    public static ResourceBundle getBundle() {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }

    /**
     * Same as getString, under a shorter name.
     */
    public static String get(String key) {
        return getString(key);
    }

    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * The key and the varargs are passed straight through to formatImpl.
     */
    public static String format(String key, Object... args) {
        return INSTANCE.formatImpl(key, args);
    }

    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }

    public static Integer getInteger(String key) {
        return INSTANCE.getIntegerImpl(key);
    }
}
