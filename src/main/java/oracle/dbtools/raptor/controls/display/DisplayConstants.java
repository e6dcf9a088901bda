/*
 * Holds the string keys and values that the display code stores for display styles, table
 * orientation, gauge settings and chart options. It also defines three enums that pair each stored
 * type string with a localized display name. TABLE_TYPE, GAUGE_TYPE and CHART_TYPE all hold the
 * same key "TYPE", so what that key means depends on the style it is read for. CHART_STYLES also
 * carries a style file path for each entry and can be looked up by type or by path, falling back
 * to DEFAULT. The localized names are read from Messages when each enum class is initialized.
 */
package oracle.dbtools.raptor.controls.display;

import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.controls.display.chart.EnumProperty;

/**
 * Constants used within the Display package...
 */
public class DisplayConstants {
    
    
    // all the possible display styles
    public static final String STYLE_TABLE              = "Table";
    public static final String STYLE_CHART              = "Chart";
    public static final String STYLE_DATA_GIZMO         = "DataGizmo";
    public static final String STYLE_GAUGE              = "Gauge";
    public static final String STYLE_CODE               = "Code"; 
    public static final String STYLE_SCRIPT             = "Script";
    public static final String STYLE_TASKSCRIPT         = "TaskScript";
    public static final String STYLE_DBMSOUTPUT         = "plsql-dbms_output";
    public static final String STYLE_EDITTABLE          = "EditableTable";
    public static final String STYLE_PLSQLDOC			= "Doc";
    
        // additional text constants for this style
        public static final String TABLE_TYPE               = "TYPE";
        public static final String TYPE_HORIZONTAL          = "horizontal";
        public static final String TYPE_VERTICAL            = "vertical";

        // Gauge type definitions
        public static final String GAUGE_TYPE               = "TYPE";
        public static final String GAUGE_QUERY              = "QUERY";
        public static final String GAUGE_MIN                = "MIN";
        public static final String GAUGE_MAX                = "MAX";
        public static final String GAUGE_LOW                = "LOW";
        public static final String GAUGE_HIGH               = "HIGH";
        public static final String DIAL                     = "DIAL";
        public static final String METER                    = "STATUSMETER";
        
        // Chart Types default
        public static final String CHART_TYPE         = "TYPE";
        public static final String CHART_STYLE        = "STYLE";
        public static final String CHART_3D           = "THREED";
        public static final String CHART_GRADIENT     = "GRADIENT";
        public static final String CHART_GRID         = "GRID";
        public static final String CHART_LEGEND       = "LEGEND";
        
        /**
         * Each of these values equals the type string of the CHART_TYPES entry with the same name.
         */
        public static final String TYPE_PIE_MULTI     = "PIE_MULTI";
        public static final String TYPE_BAR_HORIZ_CLUSTER      = "BAR_HORIZ_CLUST";
        public static final String TYPE_BAR_HORIZ_STACK        = "BAR_HORIZ_STACK";
        public static final String TYPE_BAR_VERT_CLUSTER       = "BAR_VERT_CLUST";
        public static final String TYPE_BAR_VERT_STACK         = "BAR_VERT_STACK";
        
        // Chart Styles default
        public static final String STYLE_DEFAULT           = "Default";
        public static final String STYLE_AUTUMN            = "Autumn";
        public static final String STYLE_BLACK_WHITE       = "Black and White";
        public static final String STYLE_EARTH             = "Earth";
        public static final String STYLE_EXECUTIVE         = "Executive";
        public static final String STYLE_FINANCIAL         = "Financial";
        public static final String STYLE_PROJECTION        = "Projection";
        public static final String STYLE_REGATTA           = "Regatta";
        
        /**
         * Pairs each stored chart type string with its localized label; unlike CHART_STYLES it
         * offers no lookup from a type string.
         */
        public enum CHART_TYPES {
            PIE_MULTI             ("PIE_MULTI",           Messages.getString("DisplayChartPie")),
            BAR_HORIZ_CLUST    ("BAR_HORIZ_CLUST",     Messages.getString("DisplayChartBarHorizCluster")),
            BAR_HORIZ_STACK    ("BAR_HORIZ_STACK",     Messages.getString("DisplayChartBarHorizStack")),
            BAR_VERT_CLUST     ("BAR_VERT_CLUST",      Messages.getString("DisplayChartBarVertCluster")),
            BAR_VERT_STACK     ("BAR_VERT_STACK",      Messages.getString("DisplayChartBarVertStack"));
                
            private String type;
            private String nlsName;
            CHART_TYPES(String type, String nlsName) {this.type = type; this.nlsName = nlsName;}
            public String getNLSName() {return nlsName;}
            public String getType() {return type;}
        };
    
    /**
     * The chart styles, each with its type, display name and style file path.
     */
    public enum CHART_STYLES implements EnumProperty {
        /**
         * DEFAULT is the only entry with a null path, so getPath returns null for it, and
         * getFromPath maps a null path back to DEFAULT.
         */
        DEFAULT             ("Default",          Messages.getString("DisplayChartDefault"),      null), //display name and file name
        AUTUMN              ("Autumn",           Messages.getString("DisplayChartAutumn"),       "/oracle/dss/graph/styles/autumn_simple.xml"),
        BLACK_AND_WHITE     ("Black and White",  Messages.getString("DisplayChartBW"),           "/oracle/dss/graph/styles/blackwhite.xml"),
        EARTH               ("Earth",            Messages.getString("DisplayChartEarth"),        "/oracle/dss/graph/styles/earth.xml"),
        EXECUTIVE           ("Executive",        Messages.getString("DisplayChartExecutive"),    "/oracle/dss/graph/styles/executive.xml"),
        FINANCIAL           ("Financial",        Messages.getString("DisplayChartFinancial"),    "/oracle/dss/graph/styles/financial.xml"),
        PROJECTION          ("Projection",       Messages.getString("DisplayChartProjection"),   "/oracle/dss/graph/styles/projection.xml"),
        REGATTA             ("Regatta",          Messages.getString("DisplayChartRegatta"),      "/oracle/dss/graph/styles/regatta_simple.xml");
                    
        private String type; 
        private String nlsName; 
        private String path;
        CHART_STYLES(String type, String nlsName, String path) {this.type = type; this.nlsName = nlsName; this.path = path;}
        public String getType() {return type;}        
        public String getNLSName() {return nlsName;}
        @Override
        public Object label() {
            return this.nlsName;
        }
        public String getPath() {return path;}
        /**
         * Compares with case-sensitive equals, so "autumn" or any unknown string, including
         * "Default", yields DEFAULT. A null type throws NullPointerException because equals is
         * called on it.
         */
        public static CHART_STYLES getFromType(String type) {
            if (type.equals(AUTUMN.getType())) return AUTUMN;
            if (type.equals(BLACK_AND_WHITE.getType())) return BLACK_AND_WHITE;
            if (type.equals(EARTH.getType())) return EARTH;
            if (type.equals(EXECUTIVE.getType())) return EXECUTIVE;
            if (type.equals(FINANCIAL.getType())) return FINANCIAL;
            if (type.equals(PROJECTION.getType())) return PROJECTION;
            if (type.equals(REGATTA.getType())) return REGATTA;
            
            return DEFAULT;
        }
        /**
         * A null path skips every comparison and returns DEFAULT; DEFAULT is not tested explicitly
         * because its own path is null.
         */
        public static CHART_STYLES getFromPath(String path) {
            if (path!=null) {
                if (path.equals(AUTUMN.getPath())) return AUTUMN;
                if (path.equals(BLACK_AND_WHITE.getPath())) return BLACK_AND_WHITE;
                if (path.equals(EARTH.getPath())) return EARTH;
                if (path.equals(EXECUTIVE.getPath())) return EXECUTIVE;
                if (path.equals(FINANCIAL.getPath())) return FINANCIAL;
                if (path.equals(PROJECTION.getPath())) return PROJECTION;
                if (path.equals(REGATTA.getPath())) return REGATTA;
            }
            return DEFAULT;
        }
    }
    /**
     * Each type string equals the matching STYLE_ constant, for example "plsql-dbms_output" for
     * PLSQL_DBMS_OUTPUT.
     */
    public enum REPORT_STYLES {
        TABLE   ("Table", Messages.getString("DisplayStyleTable")),
        CHART   ("Chart", Messages.getString("DisplayStyleChart")), 
        GAUGE   ("Gauge", Messages.getString("DisplayStyleGauge")), 
        CODE    ("Code",  Messages.getString("DisplayStyleCode")),         
        SCRIPT  ("Script",Messages.getString("DisplayStyleScript")), 
        PLSQL_DBMS_OUTPUT  ("plsql-dbms_output",Messages.getString("DisplayStyleDbmsOutput"));
            
        private String type;
        private String nlsName;
        REPORT_STYLES(String type, String nlsName) {this.type = type; this.nlsName = nlsName;}        
        public String getType() {return type;}        
        public String getNLSName() {return nlsName;}
    };
}
