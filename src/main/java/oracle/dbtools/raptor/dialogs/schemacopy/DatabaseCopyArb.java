/*
 * Gives static access to localized text and resources for the schema-copy dialogs, all read from
 * the bundle named by BUNDLE_NAME. A single private instance of this MessagesBase subclass is
 * created when the class is initialized. Every public static accessor delegates to the matching
 * inherited *Impl method on that instance. The public key constants are the entry names callers
 * pass to those accessors.
 */
package oracle.dbtools.raptor.dialogs.schemacopy;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

public class DatabaseCopyArb extends MessagesBase{

        /**
         * Private, so INSTANCE is the only object of this class. BUNDLE_NAME is a compile-time
         * constant, so it can be used here even though it is declared further down. The bundle is
         * loaded with this class's own class loader.
         */
        private DatabaseCopyArb() {
            super(BUNDLE_NAME, DatabaseCopyArb.class.getClassLoader());
        }

        /**
         * Each constant's value is exactly its own name, so the constant and the bundle entry key
         * are spelled the same; renaming a value without changing the bundle breaks the lookup.
         */
        public static final String OPTION_DROP = "OPTION_DROP"; //String OPTION_DROP_SHOULD_NOT_BE_TRANSLATED
        public static final String OBJECT_EXISTS = "OBJECT_EXISTS"; //String OBJECT_EXISTS_SHOULD_NOT_BE_TRANSLATED
        public static final String COPY_START = "COPY_START"; //String COPY_START_SHOULD_NOT_BE_TRANSLATED
        public static final String OPTION_TRUNC = "OPTION_TRUNC"; //String OPTION_TRUNC_SHOULD_NOT_BE_TRANSLATED
        public static final String CHOOSE_ACTION = "CHOOSE_ACTION"; //String CHOOSE_ACTION_SHOULD_NOT_BE_TRANSLATED
        public static final String OPTION_APPEND_ROWS = "OPTION_APPEND_ROWS"; //String OPTION_APPEND_ROWS_SHOULD_NOT_BE_TRANSLATED
        public static final String DIALOG_TITLE = "DIALOG_TITLE"; //String DIALOG_TITLE_SHOULD_NOT_BE_TRANSLATED
        public static final String CREATING_OBJ = "CREATING_OBJ"; //String CREATING_OBJ_SHOULD_NOT_BE_TRANSLATED
        public static final String DISABLE_CONST = "DISABLE_CONST"; //String DISABLE_CONST_SHOULD_NOT_BE_TRANSLATED
        public static final String ENABLE_CONST = "ENABLE_CONST"; //String ENABLE_CONST_SHOULD_NOT_BE_TRANSLATED
        public static final String MOVING_DATA = "MOVING_DATA"; //String MOVING_DATA_SHOULD_NOT_BE_TRANSLATED
        public static final String DROP_OBJ = "DROP_OBJ"; //String DROP_OBJ_SHOULD_NOT_BE_TRANSLATED
        public static final String COPY_GEN = "COPY_GEN"; //String COPY_GEN_SHOULD_NOT_BE_TRANSLATED
        public static final String TRUNC_OBJ = "TRUNC_OBJ"; //String TRUNC_OBJ_SHOULD_NOT_BE_TRANSLATED

        private static final String BUNDLE_NAME = "oracle.dbtools.raptor.dialogs.schemacopy.DatabaseCopyArb"; //String BUNDLE_NAME_SHOULD_NOT_BE_TRANSLATED
        /**
         * Built during class initialization; every static accessor below relies on this single
         * instance.
         */
        private static final DatabaseCopyArb INSTANCE = new DatabaseCopyArb();

        public static ResourceBundle getBundle()              { return INSTANCE.getResourceBundle(); }
        public static String getString(String sKey)           { return INSTANCE.getStringImpl(sKey); }
        /**
         * Alias of getString that returns the same result.
         */
        public static String get(String sKey)                 { return getString(sKey); }
        public static Image getImage(String sKey)             { return INSTANCE.getImageImpl(sKey); }
        /**
         * The varargs params are passed through unchanged to formatImpl to fill the placeholders
         * of the message found under sKey.
         */
        public static String format(String sKey, Object... params) { return INSTANCE.formatImpl(sKey, params); }
        public static Icon getIcon(String sKey)               { return INSTANCE.getIconImpl(sKey); }
        public static Integer getInteger(String sKey)         { return INSTANCE.getIntegerImpl(sKey); }
}
