/*
 * Gives static access to the formatter's localized strings, images, icons and integers. It holds a
 * single private instance built on MessagesBase. Each static method forwards a key to the matching
 * implementation method of that instance. The public constants are key names, each equal to its
 * own field name.
 */
package oracle.dbtools.format;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class SQLFormatterArb
        extends MessagesBase {
    /**
     * Each constant's value is its own name, so using the constant or the literal key gives the
     * same lookup.
     */
    public static final String FORMAT_ICON                                     = "FORMAT_ICON";
    public static final String ERRORON                                         = "ERRORON";
    public static final String FULL_OUTPUT_FILE_PATH                           = "FULL_OUTPUT_FILE_PATH";
    public static final String CodingStyleTreeDisplayPanel_INDENTATION         = "CodingStyleTreeDisplayPanel_INDENTATION";
    public static final String ERRORONCWD                                      = "ERRORONCWD";
    public static final String FORMAT_TITLE                                    = "FORMAT_TITLE";
    public static final String PROFILE_FILTER_NAME                             = "PROFILE_FILTER_NAME";
    public static final String CodingStyleTreeDisplayPanel_WHITE_SPACE_2       = "CodingStyleTreeDisplayPanel_WHITE_SPACE_2";
    public static final String IMPORT_CUSTOM_PROGRAM                           = "IMPORT_CUSTOM_PROGRAM";
    public static final String IMPORT_OVERWRITE_WARNING_TITLE                  = "IMPORT_OVERWRITE_WARNING_TITLE";
    public static final String EXPORT_CUSTOM_PROGRAM                           = "EXPORT_CUSTOM_PROGRAM";
    public static final String FORMAT_SQL                                      = "FORMAT_SQL";
    public static final String IMPORT_OVERWRITE_WARNING_MESSAGE                = "IMPORT_OVERWRITE_WARNING_MESSAGE";
    public static final String IMPORT_PROFILE_TITLE                            = "IMPORT_PROFILE_TITLE";
    public static final String FULL_INPUT_FILE_PATH                            = "FULL_INPUT_FILE_PATH";
    public static final String EXPORT_PROFILE_TITLE                            = "EXPORT_PROFILE_TITLE";
    public static final String FORMAT_SQL_POPUP                                = "FORMAT_SQL_POPUP";
    public static final String CodingStyleTreeDisplayPanel_ROOT                = "CodingStyleTreeDisplayPanel_ROOT";
    public static final String INSERT_BRACKETS                                 = "INSERT_BRACKETS";
    public static final String CodingStyleTreeDisplayPanel_LINE_BREAKS         = "CodingStyleTreeDisplayPanel_LINE_BREAKS";
    public static final String EXPORT_OVERWRITE_WARNING_MESSAGE                = "EXPORT_OVERWRITE_WARNING_MESSAGE";
    public static final String CodingStyleTreeDisplayPanel_ALIGNMENT           = "CodingStyleTreeDisplayPanel_ALIGNMENT";
    public static final String EXPORT_OVERWRITE_WARNING_TITLE                  = "EXPORT_OVERWRITE_WARNING_TITLE";
    /**
     * The bundle base name is this class's fully qualified name.
     */
    private static final String BUNDLE_NAME        = "oracle.dbtools.format.SQLFormatterArb";
    
    /**
     * Created eagerly when the class initializes. The constructor is private, so this is the only
     * instance.
     */
    private static final SQLFormatterArb INSTANCE =
        new SQLFormatterArb();
    
    private SQLFormatterArb() {
        // This class's own class loader is passed so the bundle is resolved from the loader that
        // loaded the formatter.
        super(BUNDLE_NAME, SQLFormatterArb.class.getClassLoader());
    }
    
    public static ResourceBundle getBundle() {
        // Exposes the resource bundle held by the single instance.
        return INSTANCE.getResourceBundle();
    }
    
    public static String getString(String key) {
        return INSTANCE.getStringImpl(key);
    }
    
    public static String get(String key) {
        // Alias for getString.
        return getString(key);
    }  
    
    public static Image getImage(String key) {
        return INSTANCE.getImageImpl(key);   
    }
    
    /**
     * The varargs array is passed as it is to formatImpl together with the key.
     */
    public static String format(String key, Object... args) {
        return INSTANCE.formatImpl(key, args); 
    }
    
    public static Icon getIcon(String key) {
        return INSTANCE.getIconImpl(key);
    }
    
    public static Integer getInteger(String key) {
        // The conversion of the resource value to an Integer happens in getIntegerImpl.
        return INSTANCE.getIntegerImpl(key);
    }
}
