package oracle.dbtools.raptor.cloud.navigator;

import java.util.Locale;

/**
 * How a viewer tab shows the JSON of its resource: rows as a table, the name/value pairs of one
 * item as a vertical table, or the text of the items as code.
 */
public enum ViewerStyle {
    TABLE, VTABLE, CODE;

    /**
     * The style named by a viewer description ("table", "vtable", "code", in any case); TABLE for
     * a missing or unknown name.
     */
    public static ViewerStyle getStyle(String style) {
        if (style != null) {
            for (ViewerStyle s : values()) {
                if (s.name().equals(style.trim().toUpperCase(Locale.ROOT))) {
                    return s;
                }
            }
        }
        return TABLE;
    }
}
