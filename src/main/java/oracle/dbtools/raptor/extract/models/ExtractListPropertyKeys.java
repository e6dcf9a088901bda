/*
 * Holds fixed string keys for report options, diff results and spatial source and destination
 * settings. Some spatial key values keep a KEY_ prefix and others drop it, so lookups must go
 * through these constants rather than a typed string.
 */
package oracle.dbtools.raptor.extract.models;

public class ExtractListPropertyKeys {

    // report options
    public static final String KEY_REPORT_OPTIONS = "REPORT_OPTIONS";

    // diff object keys
    public static final String KEY_DIFF_DDL = "DIFF_DDL";
    public static final String KEY_DIFF_IS_CHANGED = "DIFF_IS_CHANGED";

    // spatial object keys
    public static final String KEY_SPATIAL_IS_SOURCE_CONN_OWNER = "KEY_SPATIAL_IS_SOURCE_CONN_OWNER";
    public static final String KEY_SPATIAL_SOURCE_SCHEMA = "KEY_SPATIAL_SOURCE_SCHEMA";
    public static final String KEY_SPATIAL_SOURCE_TABLE = "KEY_SPATIAL_SOURCE_TABLE";
    public static final String KEY_SPATIAL_DEST_SCHEMA = "KEY_SPATIAL_DEST_SCHEMA";
    public static final String KEY_SPATIAL_DEST_TABLE = "KEY_SPATIAL_DEST_TABLE";
    public static final String KEY_SPATIAL_IS_DEST_CONN_OWNER = "KEY_SPATIAL_IS_DEST_CONN_OWNER";
    public static final String KEY_SPATIAL_DEST_DELETE = "SPATIAL_DEST_DELETE";
    public static final String KEY_SPATIAL_DEST_INSERT = "SPATIAL_DEST_INSERT";

    public static final String KEY_SPATIAL_SOURCE_SCHEMA_WHERE = "SPATIAL_SOURCE_SCHEMA_WHERE";
}
