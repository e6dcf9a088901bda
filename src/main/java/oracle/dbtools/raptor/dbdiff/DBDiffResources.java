/*
 * Gives static access to the dbdiff resource bundle through one private, eagerly created
 * MessagesBase instance. Each static method forwards to the matching Impl method of that instance,
 * so callers never construct the class. The string constants are bundle keys whose values equal
 * their own names; DBDiffApi passes several of them, such as DIFF_FAILED, SOURCE and DEST, when it
 * writes its log.
 */
package oracle.dbtools.raptor.dbdiff;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class DBDiffResources extends MessagesBase
{
    public static final String DbDiffAPI_progress = "DbDiffAPI_progress";
    public static final String CART_DIFF = "CART_DIFF";
    public static final String TOOLS_DIFF = "TOOLS_DIFF";
    public static final String DIFF_FAILED = "DIFF_FAILED";
    public static final String DbDiffObject_unableToCompare = "DbDiffObject_unableToCompare";
    public static final String DbDiffObject_object2 = "DbDiffObject_object2";
    public static final String DbDiffObject_permissions = "DbDiffObject_permissions";
    public static final String DbDiffEditor_ScriptTab = "DbDiffEditor_ScriptTab";
    public static final String DbDiffEditor_showNew = "DbDiffEditor_showNew";
    public static final String DbDiffEditor_showEqual = "DbDiffEditor_showEqual";
    public static final String DIFF_CANCELLED = "DIFF_CANCELLED";
    public static final String DbDiffEditor_ScriptTabTip = "DbDiffEditor_ScriptTabTip";
    public static final String DbDiffObject_object = "DbDiffObject_object";
    public static final String SOURCE = "SOURCE";
    public static final String DbDiffEditor_DdlTab = "DbDiffEditor_DdlTab";
    public static final String DbDiffEditor_objectsEqual = "DbDiffEditor_objectsEqual";
    public static final String DEST = "DEST";
    public static final String DbDiffEditor_DdlTabTip = "DbDiffEditor_DdlTabTip";
    public static final String DIFF_TOOL = "DIFF_TOOL";
    public static final String DbDiffObject_permissions2 = "DbDiffObject_permissions2";

    /**
     * The bundle is loaded with this class's own class loader.
     */
    private static final String BUNDLE_NAME = "oracle.dbtools.raptor.dbdiff.DBDiffResources";
    private static final DBDiffResources INSTANCE = new DBDiffResources();

    private DBDiffResources()
    {
        super(BUNDLE_NAME, DBDiffResources.class.getClassLoader());
    }

    public static ResourceBundle getBundle()
    {
        return INSTANCE.getResourceBundle();
    }

    public static String getString(String key)
    {
        return INSTANCE.getStringImpl(key);
    }
    /**
     * Same as getString, kept as a shorter alias.
     */
    public static String get(String key)
    {
        return DBDiffResources.getString(key);
    }
    
    public static Image getImage(String key)
    {
        return INSTANCE.getImageImpl(key);
    }

    /**
     * Fills the key's pattern with the arguments in order; DBDiffApi passes DbDiffAPI_progress the
     * index, total, object type, schema and object name.
     */
    public static String format(String key, Object ... arguments)
    {
        return INSTANCE.formatImpl(key, arguments);
    }

    public static Icon getIcon(String key)
    {
        return INSTANCE.getIconImpl(key);
    }

    public static Integer getInteger(String key)
    {
        return INSTANCE.getIntegerImpl(key);
    }
}
