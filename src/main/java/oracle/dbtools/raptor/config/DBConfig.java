/*
 * Stores database-tool preferences in a HashStructure kept under KEY inside a PropertyStorage,
 * normally the global IDE preferences, and exposes them through typed get and put methods. A read
 * that finds nothing stored falls back first to the static s_defaults table and then to
 * ICommonConfig.Defaults. The defaults table is built once at class load: the NLS entries come
 * from the JVM default locale, and the standalone flag decides the worksheet, tree-click and
 * autocommit defaults. Extension lists and URL paths are kept as nested list structures. An older
 * XML string form of these is parsed when read and then written back in the structured form, so a
 * getter can change stored data.
 */
package oracle.dbtools.raptor.config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.config.ICommonConfig;
import oracle.dbtools.common.config.IStorage;
import oracle.dbtools.raptor.ddl.DDLFormatConfig;
import oracle.dbtools.raptor.ddl.TargetFormatConfig;
import oracle.dbtools.export.ExportDataFormatConfig;
import oracle.dbtools.importer.core.ImportDataFormatConfig;
import oracle.dbtools.insight.CompletionConfig;
import oracle.dbtools.raptor.RaptorExtensionConstants;
import oracle.i18n.text.OraTerritory;
import oracle.i18n.util.LocaleMapper;
import oracle.i18n.util.OraLocaleInfo;
import oracle.ide.Ide;
import oracle.ide.config.Preferences;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLPath;
import oracle.ide.panels.TraversableContext;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.ListStructure;
import oracle.javatools.data.PropertyStorage;
import oracle.javatools.data.StructureChangeListener;
import oracle.javatools.util.Copyable;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Long term storage of database related parameters, backed by a hash structure.
 */
public class DBConfig extends HashStructureAdapter implements Copyable, IStorage, ICommonConfig, DDLFormatConfig,
      TargetFormatConfig, CompletionConfig, ExportDataFormatConfig, ImportDataFormatConfig {
    /**
     * Static fields initialise in textual order, so this logger already exists when the static
     * block further down calls getSafeLocale and logs its fallback warnings.
     */
    private final static Logger LOGGER = Logger.getLogger(DBConfig.class.getName());

    /** The subkey to use to get/set this structure */
    public static final String KEY = "DBConfig";

    /**
     * Its name begins with NLS_ and it has a default, so getNLSMap returns it along with the real
     * NLS session parameters, with the text "false" when nothing is stored.
     */
    public static final String NLS_SKIP = "NLS_SKIP";

    /** Open a new worksheet when a database connection is made */
    public static final String WORKSHEETOPEN = "WORKSHEETOPEN";

    /**
     * Defaults to false in s_defaults, unlike WORKSHEETOPEN, whose default depends on the
     * standalone flag.
     */
    public static final String UNSHAREDWORKSHEETOPEN = "UNSHAREDWORKSHEETOPEN";

    /** Close all worksheets when the database connection is closed */
    public static final String WORKSHEETCLOSE = "WORKSHEETCLOSE";

    public static final String REPORTCLOSE = "REPORTCLOSE";

    /** Max output for REPORT chart*/
    public static final String REPORTMAXCHARTROWS = "REPORTMAXCHARTROWS";

    /**
     * Defaults are the Integers 5000, 10010 and 100 for these three keys, so getInt returns them
     * directly when nothing is stored.
     */
    public static final String MAXSCRIPTROWS = "MAXSCRIPTROWS";
    public static final String MAXSCRIPTLINES = "MAXSCRIPTLINES";
    public static final String MAXHISTORYROWS = "MAXHISTORYROWS";
    /**
     * The default depends on RaptorExtensionConstants.isStandAlone(): false in the standalone
     * product and true otherwise.
     */
    public static final String AUTOCOMMIT = "AUTOCOMMIT";
    /**
     * Its default is null, which makes getScriptDirectory fall back to a "sql" folder under the
     * user home directory.
     */
    public static final String DEFAULTPATH = "DEFAULTPATH";
    public static final String SAVEBINDS = "SAVEBINDS";
    
    public static final String PROMPT_WHEN_CLOSE = "PROMPTWHENCLOSE";
    public static final String ZEBRA_ROWS = "ZEBRA_ROWS";
    
    public static final String CODEADVISOR_ENABLE = "CODEADVISOR_ENABLE";
    public static final String CODEADVISOR_BASIC = "CODEADVISOR_BASIC";
    public static final String CODEADVISOR_DETAILED = "CODEADVISOR_DETAILED";
    public static final String CODEADVISOR_ENVIRONMENT = "CODEADVISOR_ENVIRONMENT";
    public static final String CODEADVISOR_REFRESHDELAY = "CODEADVISOR_REFRESHDELAY";
    public static final String CODEADVISOR_INACTIVITYDELAY = "CODEADVISOR_INACTIVITYDELAY";
    
    public static final String REINIT_ON_EXIT = "REINIT_ON_EXIT";
    public static final String SKIP_METADATA_DETAIL = "SKIP_METADATA_DETAIL";
    
    public static final String COMMIT_PRIOR_TRANSACTION = "COMMIT_PRIOR_TRANSACTION";
    public static final String AUTOPIN = "AUTOPIN";

    public static final String NLS_LANG = "NLS_LANG";
    public static final String NLS_TERR = "NLS_TERR";
    public static final String NLS_SORT = "NLS_SORT";
    public static final String NLS_COMP = "NLS_COMP";
    public static final String NLS_DATE_LANG = "NLS_DATE_LANG";
    public static final String NLS_DATE_FORM = "NLS_DATE_FORM";
    public static final String NLS_TS_FORM = "NLS_TS_FORM";
    public static final String NLS_TS_TZ_FORM = "NLS_TS_TZ_FORM";
    public static final String NLS_DEC_SEP = "NLS_DEC_SEP";
    public static final String NLS_GRP_SEP = "NLS_GRP_SEP";
    public static final String NLS_CURR = "NLS_CURR";
    public static final String NLS_ISO_CURR = "NLS_ISO_CURR";
    public static final String NLS_LENGTH = "NLS_LENGTH";

    public static final String ARRAYFETCHSIZE = "ARRAYFETCHSIZE";
    public static final String NULLDISPLAY = "NULLDISPLAY";
    public static final String NULLCOLOR = "NULLCOLOR";

    public static final String DISPLAY_STRUCT_VALUE_IN_GRID = "DISPLAY_STRUCT_VALUE_IN_GRID";
    public static final String DISPLAY_XMLTYPE_VALUE_IN_GRID = "DISPLAY_XMLTYPE_VALUE_IN_GRID";
    
    /**
     * Holds the command-line extension map, either as a HashStructure of ListStructures or as a
     * legacy XML string. The null default still puts the key into getPropertyKeys.
     */
    private static final String EXTENSION = "EXTENSION";
    /**
     * Stored as a ListStructure of URL objects through setThirdPartyPath, or as a legacy XML
     * string that getThirdPartyPath converts.
     */
    private static final String TPDRIVER = "TPDRIVER";
    
    public static final String TEMPLATES = "TEMPLATES";
    public static final String TEMPLATES_AUTOREPLACE = "TEMPLATES_AUTOREPLACE";
    
    public static final String PLSQLPROFILERDIR = "PLSQLPROFILERDIR";
    
    public static final String PLSQLOPTIMLEVEL = "PLSQLOPTIMLEVEL";
    public static final String PLSQLSCOPE = "PLSQLSCOPE";

    
    public static final String DROPTYPEFORCE = "DROPTYPEFORCE";
    
    public static final String AUTOPINPLSQLEDITORS = "AUTOPINPLSQLEDITORS";
    public static final String MAXOPENPLSQLEDITORS = "MAXOPENPLSQLEDITORS";
    /**
     * The constant name and the stored key text differ. Renaming the constant is harmless, but
     * changing the string would leave values saved under the old key unread.
     */
    public static final String READONLYPLSQLEDITORS = "READONLYSQLEDITORS";
    public static final String LINKDBWITHFILESOURCES = "LINKDBWITHFILESOURCES";
    public static final String SUPPORTEDBREADCRUMBS = "SUPPORTEDBREADCRUMBS";
    public static final String SUPPORTEDGUTTERNAVIGATION = "SUPPORTEDGUTTERNAVIGATION";
    public static final String SUPPORTEDQUICKDOCUMENTATION = "SUPPORTEDQUICKDOCUMENTATION";
    public static final String SUPPORTEDSYNKSPECANDBODY = "SUPPORTEDSYNKSPECANDBODY";
    public static final String SUPPORTEDTESTQUERY = "SUPPORTEDTESTQUERY";      
    public static final String CASECONVERTER_STATE = "CASECONVERTER_STATE";
    public static final String CUSTOM_SYNTAX_COLOR_URL = "CUSTOM_SYNTAX_COLOR_URL";
    
    /* look at toggle status.*/
    public static final String SEMANTICANALYSIS_TABLEADVICE = "SEMANTICANALYSIS_TABLEADVICE";
    public static final String SEMANTICANALYSIS_EXPANDADVICE = "SEMANTICANALYSIS_EXPANDADVICE";
    public static final String AUTOFORMAT = "AUTOFORMAT";
    public static final String FORMAT_PROFILE_URL = "FORMAT_PROFILE_URL";
    // duplicate key
    public static final String CUSTOM_FORMAT_URL = FORMAT_PROFILE_URL;
    /**
     * Defaults to the Integer 15000.
     */
    public static final String PARSER_THRESHOLD = "PARSER_THRESHOLD";
    
    public static final String ADDITIONAL_RULES = "ADDITIONAL_RULES";

    public static final String LEGACY_OUTLINE = "LEGACY_OUTLINE";
    public static final String ARBORI_EDITOR = "ARBORI_EDITOR";

    /**
     * The stored key text is "OPEN_ON_SINGLE_CLICK", not the constant's name. Its default is true
     * when standalone and false otherwise.
     */
    public static final String SINGLE_CLICK_TREE = "OPEN_ON_SINGLE_CLICK";
 
    public static final String SEARCH_AUTO_WILDCARD = "SEARCH_AUTO_WILDCARD";
    
    public static final String CSV_DATE_FORMAT = "CSV_DATE_FORMAT";
    
    public static final String INSTANCE_VIEWER_GRAPH_DURATION = "INSTANCE_VIEWER_GRAPH_DURATION";
    
    public static final String DRAG_N_DROP_CHOICES = "DRAG_N_DROP_CHOICES";
    public static final String DRAG_N_DROP_PROMPT = "DRAG_N_DROP_PROMPT";
    /**
     * The default stored for DRAG_N_DROP_CHOICES is 1, the same value as DRAG_N_DROP_SELECT.
     */
    public static final int DRAG_N_DROP_SELECT = 1;
    public static final int DRAG_N_DROP_JOIN   = 2;
    public static final int DRAG_N_DROP_INSERT = 3;
    public static final int DRAG_N_DROP_UPDATE = 4;
    public static final int DRAG_N_DROP_DELETE = 5;
    public static final int DRAG_N_DROP_OBJNAME= 6;
    
    public static final String AUTO_READONLY_FORMAT = "AUTO_READONLY_FORMAT";
    
    public static final String GLOGIN = "GLOGIN";
    
    public static final String GLOGIN_FILE = "";
    
    public static final String USE_THICK_DRIVER = "USE_THICK_DRIVER";
    
    /** 
     * indicate whether to auto commit changes on data editors.  The above AUTOCOMMIT is for "command line" sql
     */
    public static final String DATAEDITOR_AUTOCOMMIT = "DATAEDITOR_AUTOCOMMIT";
    
    /**
     * have annotation grid take note of navigation events when editing data.
     */
    public static final String DATAEDITOR_POSTONROWCHANGE = "DATAEDITOR_POSTONROWCHANGE";
    
    /**
     * auto-pin the results and editor tabs 
     */
    public static final String AUTOPIN_RESULTS_TABS = "AUTOPIN_RESULTS_TABS";
    
    /**
     * kerberos client configuration key/value
     */
    public static final String KERBEROS_CONFIG = "KERBEROS_CONFIG";
    
    /**
     * kerberos client cache key/value
     */
    public static final String KERBEROS_CACHE = "KERBEROS_CACHE";
    
    /**
     * tab containing currently opened editor
     */
    public static final String EDITOR_TAB = "EDITOR_TAB";
    
    /**
     * Defaults to an empty string, as do KERBEROS_CONFIG and KERBEROS_CACHE.
     */
    public static final String TNS_NAMES_DIR = "TNS_NAMES_DIR";
    
    /**
     * Defaults to an empty string rather than null, so getString returns "" for it when nothing is
     * stored.
     */
    public static final String SQL_PATH_OVERRIDE = "SQL_PATH_OVERRIDE";
    
    /**
     * Defaults to true.
     */
    public static final String DATAEDITOR_USE_SCN = "DATAEDITOR_USE_SCN";

    // 'Do not show this again' defaults
    public static final String SKIP_WELCOME = "SKIP_WELCOME";
    /**
     * Defaults to false, as do the other welcome-skip keys.
     */
    public static final String APPSCAN_HIDE_WELCOME = "APPSCAN_HIDE_WELCOME";
    
    public static final String COPYHADOOP_SKIP_WELCOME = "COPYHADOOP_SKIP_WELCOME";
    public static final String OSCHI_SKIP_WELCOME = "OSCHI_SKIP_WELCOME";
    public static final String OLHI_SKIP_WELCOME = "OLHI_SKIP_WELCOME";
    
    // pdf export preferences
    public static final String PDF_AUTHOR = "PDF_AUTHOR";
    /**
     * These PDF keys have entries in s_defaults, so getPropertyKeys lists them even before any
     * value is stored.
     */
    public static final String PDF_KEYWORDS = "PDF_KEYWORDS";
    public static final String PDF_SUBJECT = "PDF_SUBJECT";
    public static final String PDF_TITLE = "PDF_TITLE";
    public static final String PDF_HEADER = "PDF_HEADER";
    public static final String PDF_FOOTER = "PDF_FOOTER";
    public static final String PDF_INSERT_HEADER = "PDF_INSERT_HEADER";
    public static final String PDF_INSERT_FOOTER = "PDF_INSERT_FOOTER";
    public static final String PDF_HEADER_PATTERN = "PDF_HEADER_PATTERN";
    public static final String PDF_FOOTER_PATTERN = "PDF_FOOTER_PATTERN";
    public static final String PDF_AUTO_UPDATE_DATE = "PDF_AUTO_UPDATE_DATE";
    public static final String PDF_VERSION_SUPPORT = "PDF_VERSION_SUPPORT";
    public static final String PDF_COMPRESSION_LEVEL = "PDF_COMPRESSION_LEVEL";
    public static final String PDF_FONT_LOCATION = "PDF_FONT_LOCATION";
    public static final String PDF_EXTERNAL_LIBRARY = "PDF_EXTERNAL_LIBRARY";
    public static final String PDF_EMBED_FONTS = "PDF_EMBED_FONTS";
    public static final String PDF_FONT = "PDF_FONT";
    public static final String PDF_FONT_NAME = "PDF_FONT_NAME";
    public static final String PDF_FONT_STYLE = "PDF_FONT_STYLE";
    public static final String PDF_FONT_SIZE = "PDF_FONT_SIZE";
    public static final String PDF_FONT_COLOR = "PDF_FONT_COLOR";
    public static final String PDF_HEADER_FONT = "PDF_HEADER_FONT";
    public static final String PDF_HEADER_FONT_NAME = "PDF_HEADER_FONT_NAME";
    public static final String PDF_HEADER_FONT_STYLE = "PDF_HEADER_FONT_STYLE";
    public static final String PDF_HEADER_FONT_SIZE = "PDF_HEADER_FONT_SIZE";
    public static final String PDF_HEADER_FONT_COLOR = "PDF_HEADER_FONT_COLOR";
    public static final String PDF_HEADER_ROW_SHADING = "PDF_HEADER_ROW_SHADING";
    public static final String PDF_HEADER_LABELING = "PDF_HEADER_LABELING";
    public static final String PDF_FOOTER_FONT = "PDF_FOOTER_FONT";
    public static final String PDF_FOOTER_FONT_NAME = "PDF_FOOTER_FONT_NAME";
    public static final String PDF_FOOTER_FONT_STYLE = "PDF_FOOTER_FONT_STYLE";
    public static final String PDF_FOOTER_FONT_SIZE = "PDF_FOOTER_FONT_SIZE";
    public static final String PDF_FOOTER_FONT_COLOR = "PDF_FOOTER_FONT_COLOR";
    public static final String PDF_FOOTER_ROW_SHADING = "PDF_FOOTER_ROW_SHADING";
    public static final String PDF_FOOTER_LABELING = "PDF_FOOTER_LABELING";
    public static final String PDF_USE_ROW_SHADING = "PDF_USE_ROW_SHADING";
    public static final String PDF_ODD_ROW_SHADING = "PDF_ODD_ROW_SHADING";
    public static final String PDF_EVEN_ROW_SHADING = "PDF_EVEN_ROW_SHADING";
    public static final String PDF_SHOW_ALL_BORDERS = "PDF_SHOW_ALL_BORDERS";
    public static final String PDF_BORDER_COLOR = "PDF_BORDER_COLOR";
    public static final String PDF_SPACING_BEFORE_TABLE = "PDF_SPACING_BEFORE_TABLE";
    public static final String PDF_SPACING_AFTER_TABLE = "PDF_SPACING_AFTER_TABLE";
    public static final String PDF_TABLE_HORIZONTAL_ALIGNMENT = "PDF_TABLE_HORIZONTAL_ALIGNMENT";
    public static final String PDF_COLUMN_WIDTH = "PDF_COLUMN_WIDTH";
    public static final String PDF_BLOB_ACTION = "PDF_BLOB_ACTION";
    public static final String PDF_CREATE_ZIP_FILE = "PDF_CREATE_ZIP_FILE";
    public static final String PDF_CELL_PADTOP = "PDF_CELL_PADTOP";
    public static final String PDF_CELL_PADBOTTOM = "PDF_CELL_PADBOTTOM";
    public static final String PDF_CELL_PADLEFT = "PDF_CELL_PADLEFT";
    public static final String PDF_CELL_PADRIGHT = "PDF_CELL_PADRIGHT";
    public static final String PDF_CELL_HORIZONTALALIGN = "PDF_CELL_HORIZONTALALIGN";
    public static final String PDF_CELL_VERTICALALIGN = "PDF_CELL_VERTICALALIGN";
    public static final String PDF_CELL_WRAPTEXT ="PDF_CELL_WRAPTEXT";
    // security not stored in preferences
    public static final String X_PDF_OPEN_PASSWORD = "PDF_OPEN_PASSWORD";
    /**
     * These X_ keys have no entry in s_defaults. Unless a value is stored, they fall back only to
     * ICommonConfig.Defaults and appear in getPropertyKeys only once stored.
     */
    public static final String X_PDF_PERMISSION_PASSWORD = "PDF_PERMISSION_PASSWORD";
    public static final String X_PDF_SECURITY_ALLOWED = "PDF_SECURITY_ALLOWED";
    public static final String X_PDF_OPEN_PWD_REQUIRED = "PDF_OPEN_PWD_REQUIRED";
    public static final String X_PDF_PERMISSIONS_ALLOWED = "PDF_PERMISSIONS_ALLOWED";
    public static final String X_PDF_PRINTING_ALLOWED = "PDF_PRINTING_ALLOWED";
    public static final String X_PDF_COPYING_ALLOWED = "PDF_COPYING_ALLOWED";
    public static final String X_PDF_UPDATING_ALLOWED = "PDF_UPDATING_ALLOWED";
    public static final String X_PDF_ACCESSIBLE_DEVICES_ALLOWED = "PDF_ACCESSIBLE_DEVICES_ALLOWED";
    public static final String X_PDF_ENCRYPTION_LEVEL = "PDF_ENCRYPTION_LEVEL";
    
    // confirmation dialog
    public static final String CONFIRM_TO_LOG = "CONFIRM_TO_LOG";

    /** This is incorrectly named. Naming doesn't matter as long as getString/putString are used
     * consistently. Should be called INDENT_CACHE_INT */
    public static final String INDENT_CACHE = "INDENT_CACHE_NUMBER";
    /**
     *  whether to use the tab character instead if treating tab as indentation
     *  When we use the tab character to replace the indentation(or more accurately, alignment) spaces, it may depends on some extenal factors.
     *  for example, for tag attributes, 
     *              <div
	 *                  id="person_list"
	 *				>
	 *  For other criterion to align the ">" at the leftmost, but not based on the column number fixed up with the ">" right under the "<".
	 *  Otherwise, js indentation can works even for fixed tab, but xml align cannot. In other words, in order to use the tab indtendation,
	 *  the threshold value for INDENT_CACHE can't be exceeded, and at the same time,  the different indentations count want to align for 
	 *  some reason like so as html tag, which aligns them based on other reason which can't guarantee the col number aligned, xml/html 
	 *  in one file, etc, where the mix usages of tab and space conflict here.
     */
    public static final String INDENT_CACHE_USE_TAB = "INDENT_CACHE_USE_TAB";
    
    // file chooser
    public static final String URLFILECHOOSER_SHORTCUTS = "URLFILECHOOSER_SHORTCUTS";

    //teradata preferences
    public static final String TERADATAUSEFEXP = "TERADATAUSEFEXP";
    /**
     * The constant names put MAX and MIN before FEXP, while the stored key text puts them after.
     * The defaults are 4 for the maximum and 1 for the minimum.
     */
    public static final String TERADATAMAXFEXPSESSIONS = "TERADATAFEXPMAXSESSIONS";
    public static final String TERADATAMINFEXPSESSIONS = "TERADATAFEXPMINSESSIONS";

    /**
     * This key has no entry in s_defaults, so its fallback comes only from ICommonConfig.Defaults.
     */
    public static final String OSS_BUCKET_CONTEXT_KEY = "OSS_BUCKET_CONTEXT";
        
    /**
     * A stored Integer is returned as is. Any other non-null default is parsed from its string
     * form, so a String default such as "3000" works with getInt. A non-numeric default throws
     * NumberFormatException. With no default at all, the result is 0.
     */
    private static Integer getIntegerDefault(final String key) {
        final Object objectDefault = getObjectDefault(key);
        // The ternary chain checks for Integer first, then falls to a string parse, then to 0. So
        // MAXSCRIPTROWS yields 5000 directly, and CODEADVISOR_INACTIVITYDELAY's "1000" is parsed
        // to 1000.
        return (objectDefault instanceof Integer ? (Integer)objectDefault : objectDefault != null ? Integer.parseInt(objectDefault.toString()) : 0);
    }
    
    /**
     * A String default is returned as is, and any other non-null default becomes its toString
     * form: MAXSCRIPTROWS gives "5000" and SAVEBINDS gives "false". With no default the result is
     * null.
     */
    private static String getStringDefault(final String key) {
        final Object objectDefault = getObjectDefault(key);
        return (objectDefault instanceof String ? (String)objectDefault : objectDefault != null ? objectDefault.toString() : null);
    }
    
    /**
     * A Boolean default is returned as is. A string default goes through Boolean.parseBoolean, so
     * "false" for LEGACY_OUTLINE gives false, and any text other than a case-insensitive "true"
     * also gives false. With no default the result is false.
     */
    private static boolean getBooleanDefault(final String key) {
        final Object objectDefault = getObjectDefault(key);
        return (objectDefault instanceof Boolean ? ((Boolean)objectDefault).booleanValue() : objectDefault != null ? Boolean.parseBoolean(objectDefault.toString()) : false);
    }
    
    /**
     * A key mapped to null in s_defaults, such as DEFAULTPATH or EXTENSION, cannot be told apart
     * from an absent key. It therefore also falls through to ICommonConfig.Defaults.
     */
    private static Object getObjectDefault(final String key) {
        Object result = s_defaults.get(key);
        if (null == result) result = ICommonConfig.Defaults.get(key);
        return result;
    }
    
    /**
     * Produces a locale that LocaleMapper can map to an Oracle locale. It tries the full default
     * locale, then the language alone, then Locale.US. For example, if the JVM locale's
     * language-and-country pair has no mapping but the bare language does, the country is dropped.
     * If neither maps, en_US is used.
     */
    private static Locale getSafeLocale() {
        Locale locale = Locale.getDefault();
        final String nlsDatesLocale = LocaleMapper.getOraLocale(locale); 
        if (nlsDatesLocale == null)
        {
            LOGGER.warning("Unsupported Locale " + locale.getDisplayName() + "; trying language only");
            // The country and variant are dropped here; only the language code is kept for the
            // second attempt.
            locale = new Locale(locale.getLanguage());
            if (LocaleMapper.getOraLocale(locale) == null) {
                LOGGER.warning("Unable to use default country for language " + locale.getLanguage() + "; " +
                    "falling back to en_US"); 
                locale = Locale.US;
            }
        }
        return locale;
    }
    
    /**
     * Filled once by the static block below and shared by every DBConfig instance. Its keys also
     * decide what getPropertyKeys and getNLSMap report, so a new key that should be listed needs
     * an entry here, even a null one.
     */
    private static Map<String, Object> s_defaults = new java.util.HashMap<String, Object>();
    static {
        s_defaults.put(NLS_SKIP, false);
        s_defaults.put(UNSHAREDWORKSHEETOPEN, false);
        s_defaults.put(REPORTCLOSE, false);
        s_defaults.put(REPORTMAXCHARTROWS, 1000);
        s_defaults.put(MAXSCRIPTROWS, 5000);
        s_defaults.put(MAXSCRIPTLINES, 10010);
        s_defaults.put(MAXHISTORYROWS, 100);
        s_defaults.put(DEFAULTPATH, null);
        s_defaults.put(SAVEBINDS, false);
        s_defaults.put(COMMIT_PRIOR_TRANSACTION, false);
        s_defaults.put(AUTOPIN, false);
        // The locale must be resolved before the NLS entries, because every NLS default below is
        // derived from its Oracle language and territory.
        Locale locale = getSafeLocale();
        
        String oraLang = LocaleMapper.getOraLanguage(locale);
        s_defaults.put(NLS_LANG, oraLang);
        String oraTerritory = LocaleMapper.getOraTerritory(locale);
        s_defaults.put(NLS_TERR, oraTerritory);
        // Both lookups use the same Oracle language and territory pair. OraLocaleInfo supplies the
        // sort, and OraTerritory supplies the date and timestamp formats, separators and currency
        // symbol.
        OraLocaleInfo oraLocaleInfo = OraLocaleInfo.getInstance(oraLang, oraTerritory);
        OraTerritory territoryInfo = OraTerritory.getInstance(oraLang, oraTerritory);
        
        // Any linguistic sort name containing "BINARY" is reduced to plain "BINARY"; any other
        // sort name is stored exactly as reported.
        if (oraLocaleInfo.getLinguisticSort().indexOf("BINARY") > -1)
        {
            s_defaults.put(NLS_SORT, "BINARY");
        }
        else s_defaults.put(NLS_SORT, oraLocaleInfo.getLinguisticSort());
        // NLS_COMP is always BINARY, whatever the locale's sort.
        s_defaults.put(NLS_COMP, "BINARY");
        s_defaults.put(NLS_DATE_LANG, oraLang);
        s_defaults.put(NLS_DATE_FORM, territoryInfo.getOracleDateFormatString());
        s_defaults.put(NLS_TS_FORM, territoryInfo.getNLSTimestampFormatString());
        s_defaults.put(NLS_TS_TZ_FORM, territoryInfo.getNLSTimestampAndTimezoneFormatString());
        s_defaults.put(NLS_DEC_SEP, territoryInfo.getDecimalCharacter());
        s_defaults.put(NLS_GRP_SEP, territoryInfo.getGroupSeparator());
        s_defaults.put(NLS_CURR, territoryInfo.getLocalCurrencySymbol());
        // The ISO currency default is the Oracle territory name itself, the same value as
        // NLS_TERR.
        s_defaults.put(NLS_ISO_CURR, oraTerritory);
        // The length semantics default is "BYTE" for every locale.
        s_defaults.put(NLS_LENGTH, "BYTE");
        
        s_defaults.put(ARRAYFETCHSIZE, 50);
        s_defaults.put(NULLCOLOR, "NONE");
        s_defaults.put(NULLDISPLAY, "(null)");
        s_defaults.put(DISPLAY_STRUCT_VALUE_IN_GRID, false);
        s_defaults.put(DISPLAY_XMLTYPE_VALUE_IN_GRID, false);
        s_defaults.put(CONFIRM_TO_LOG, false);
        // The standalone product and the embedded extension get opposite defaults for these four
        // keys. For example, WORKSHEETOPEN is true standalone and false embedded.
        if (RaptorExtensionConstants.isStandAlone()) {
            s_defaults.put(AUTOCOMMIT, false);
            s_defaults.put(DBConfig.SINGLE_CLICK_TREE, true);
            s_defaults.put(WORKSHEETCLOSE, false);
            s_defaults.put(WORKSHEETOPEN, true);
        } else {
            s_defaults.put(AUTOCOMMIT, true);
            s_defaults.put(DBConfig.SINGLE_CLICK_TREE, false);
            s_defaults.put(WORKSHEETCLOSE, true);
            s_defaults.put(WORKSHEETOPEN, false);
        }
        s_defaults.put(DBConfig.SEARCH_AUTO_WILDCARD, false);
        s_defaults.put(EXTENSION, null);
        s_defaults.put(TPDRIVER, null);
        s_defaults.put(DBConfig.TEMPLATES_AUTOREPLACE, false);
        // INSTANCE_VIEWER_GRAPH_DURATION and PLSQLOPTIMLEVEL both default to the Integer 2.
        s_defaults.put(DBConfig.INSTANCE_VIEWER_GRAPH_DURATION, 2);
        s_defaults.put(DBConfig.PLSQLOPTIMLEVEL, 2);
        s_defaults.put(DBConfig.PLSQLSCOPE, "All");
        s_defaults.put(DBConfig.DROPTYPEFORCE, false);
        s_defaults.put(DBConfig.AUTOPINPLSQLEDITORS, true);
        s_defaults.put(DBConfig.MAXOPENPLSQLEDITORS, 8);
        s_defaults.put(DBConfig.READONLYPLSQLEDITORS, false);
        s_defaults.put(DBConfig.LINKDBWITHFILESOURCES, true);
        s_defaults.put(DBConfig.SUPPORTEDBREADCRUMBS, false);
        s_defaults.put(DBConfig.SUPPORTEDGUTTERNAVIGATION, true);
        s_defaults.put(DBConfig.SUPPORTEDQUICKDOCUMENTATION, true);
        s_defaults.put(DBConfig.SUPPORTEDSYNKSPECANDBODY, true);
        s_defaults.put(DBConfig.SUPPORTEDTESTQUERY, true);      
        /** default for user-defined custom syntax color url. */
        s_defaults.put(DBConfig.CUSTOM_SYNTAX_COLOR_URL, "N/A"); /** default set as disabled. */
        /** look at toggle status, default enabled.*/
        s_defaults.put(DBConfig.SEMANTICANALYSIS_EXPANDADVICE, true);
        s_defaults.put(DBConfig.SEMANTICANALYSIS_TABLEADVICE, true);
        s_defaults.put(DBConfig.AUTOFORMAT, false);
        // The same entry serves CUSTOM_FORMAT_URL, which shares this key.
        s_defaults.put(DBConfig.FORMAT_PROFILE_URL, "N/A");
        s_defaults.put(DBConfig.PARSER_THRESHOLD, 15000);
        //by default we will use the new tree outline
             s_defaults.put(DBConfig.LEGACY_OUTLINE, "false");
             // the ARBORI editor is off by default
             s_defaults.put(DBConfig.ARBORI_EDITOR, "false");

        // DRAG_N_DROP_PROMPT's default of 0 matches none of the DRAG_N_DROP_ codes, which start at
        // 1.
        s_defaults.put(DBConfig.DRAG_N_DROP_CHOICES, 1);
        s_defaults.put(DRAG_N_DROP_PROMPT, 0);

        s_defaults.put(USE_THICK_DRIVER, false);
        s_defaults.put(AUTO_READONLY_FORMAT, false);

        s_defaults.put(GLOGIN, false);
        s_defaults.put(GLOGIN_FILE, "");
        
        s_defaults.put(DATAEDITOR_AUTOCOMMIT, false);
        
        s_defaults.put(DATAEDITOR_POSTONROWCHANGE, false);
        
        s_defaults.put(PROMPT_WHEN_CLOSE, true);
        s_defaults.put(ZEBRA_ROWS, false);
        
        s_defaults.put(CODEADVISOR_ENABLE, false);
        s_defaults.put(CODEADVISOR_BASIC, true);
        s_defaults.put(CODEADVISOR_DETAILED, false);
        s_defaults.put(CODEADVISOR_ENVIRONMENT, false);
        // The two advisor delays are stored as strings. getInt still works on them because
        // getIntegerDefault parses the text, while getString returns them unchanged.
        s_defaults.put(CODEADVISOR_REFRESHDELAY, "3000");
        s_defaults.put(CODEADVISOR_INACTIVITYDELAY, "1000");
        
        s_defaults.put(AUTOPIN_RESULTS_TABS, false);
        s_defaults.put(REINIT_ON_EXIT, true);
        s_defaults.put(SKIP_METADATA_DETAIL, true);
        
        s_defaults.put(KERBEROS_CONFIG, "");
        s_defaults.put(KERBEROS_CACHE, "");
        s_defaults.put(TNS_NAMES_DIR, "");
        
        s_defaults.put(SQL_PATH_OVERRIDE, "");
     
        s_defaults.put(DATAEDITOR_USE_SCN, true);
     
        // 'Do not show this again' defaults
        s_defaults.put(SKIP_WELCOME, false);
        s_defaults.put(COPYHADOOP_SKIP_WELCOME, false);
        s_defaults.put(OLHI_SKIP_WELCOME, false);
        s_defaults.put(OSCHI_SKIP_WELCOME, false);
        s_defaults.put(APPSCAN_HIDE_WELCOME, false);
        
        // pdf export
        s_defaults.put(PDF_AUTHOR, null);
        s_defaults.put(PDF_KEYWORDS, null);
        s_defaults.put(PDF_HEADER, null);
        s_defaults.put(PDF_FOOTER, null);
        s_defaults.put(PDF_INSERT_HEADER, false);
        s_defaults.put(PDF_INSERT_FOOTER, false);
        s_defaults.put(PDF_HEADER_PATTERN, null);
        s_defaults.put(PDF_FOOTER_PATTERN, null);
        s_defaults.put(PDF_AUTO_UPDATE_DATE, false);
        s_defaults.put(PDF_VERSION_SUPPORT, 2);
        s_defaults.put(PDF_COMPRESSION_LEVEL, 1);
        s_defaults.put(PDF_FONT_LOCATION, null);
        s_defaults.put(PDF_EXTERNAL_LIBRARY, null);
        s_defaults.put(PDF_EMBED_FONTS, false);
        s_defaults.put(PDF_FONT, 1);
        s_defaults.put(PDF_FONT_NAME, null);
        s_defaults.put(PDF_FONT_STYLE, 0);
        s_defaults.put(PDF_FONT_SIZE, 10);
        s_defaults.put(PDF_FONT_COLOR, -16777216);
        s_defaults.put(PDF_HEADER_FONT, 1);
        s_defaults.put(PDF_HEADER_FONT_NAME, null);
        s_defaults.put(PDF_HEADER_FONT_STYLE, 0);
        s_defaults.put(PDF_HEADER_FONT_SIZE, 10);
        s_defaults.put(PDF_HEADER_FONT_COLOR, -16777216);
        s_defaults.put(PDF_HEADER_ROW_SHADING, -1);
        s_defaults.put(PDF_HEADER_LABELING, 2);
        s_defaults.put(PDF_FOOTER_FONT, 1);
        s_defaults.put(PDF_FOOTER_FONT_NAME, null);
        s_defaults.put(PDF_FOOTER_FONT_STYLE, 0);
        s_defaults.put(PDF_FOOTER_FONT_SIZE, 10);
        s_defaults.put(PDF_FOOTER_FONT_COLOR, -16777216);
        s_defaults.put(PDF_FOOTER_ROW_SHADING, -1);
        s_defaults.put(PDF_FOOTER_LABELING, 0);
        s_defaults.put(PDF_USE_ROW_SHADING, false);
        s_defaults.put(PDF_SHOW_ALL_BORDERS, true);
        s_defaults.put(PDF_ODD_ROW_SHADING, -1);
        s_defaults.put(PDF_EVEN_ROW_SHADING, -1);
        s_defaults.put(PDF_BORDER_COLOR, -16777216);
        s_defaults.put(PDF_SPACING_BEFORE_TABLE, 12);
        s_defaults.put(PDF_SPACING_AFTER_TABLE, 12);
        s_defaults.put(PDF_TABLE_HORIZONTAL_ALIGNMENT, 0);
        s_defaults.put(PDF_COLUMN_WIDTH, 1);
        s_defaults.put(PDF_BLOB_ACTION, 2);
        s_defaults.put(PDF_CREATE_ZIP_FILE, false);
        s_defaults.put(PDF_CELL_PADTOP, 2);
        s_defaults.put(PDF_CELL_PADBOTTOM, 2);
        s_defaults.put(PDF_CELL_PADLEFT, 2);
        s_defaults.put(PDF_CELL_PADRIGHT, 2);
        s_defaults.put(PDF_CELL_HORIZONTALALIGN, 0);
        s_defaults.put(PDF_CELL_VERTICALALIGN, 0);
        s_defaults.put(PDF_CELL_WRAPTEXT, true);

        // The indent cache default is the Integer -1. INDENT_CACHE_USE_TAB defaults to false.
        s_defaults.put(INDENT_CACHE, -1);
        s_defaults.put(INDENT_CACHE_USE_TAB, false);
        
        // teradata
        s_defaults.put(TERADATAUSEFEXP, Boolean.TRUE);
        // The Teradata session bounds default to a minimum of 1 and a maximum of 4. The flag above
        // them defaults to TRUE.
        s_defaults.put(TERADATAMINFEXPSESSIONS, new Integer(1));
        s_defaults.put(TERADATAMAXFEXPSESSIONS, new Integer(4));

    }
          
    /**
     * Wraps an existing structure without copying it, so every change made through this object
     * lands directly in that structure.
     */
    private DBConfig(HashStructure hash) {
        super(hash);
    }
    
    /**
     * findOrCreate returns the sub-structure stored under KEY in the given storage, creating it
     * when absent. Separate calls build separate wrappers over the same stored data, so a value
     * written through one is read back through another.
     */
    public static DBConfig getInstance(PropertyStorage storage) {
        return new DBConfig(findOrCreate(storage, KEY));
    }

    /**
     * Uses the panel context's own property storage, so edits made in a preferences panel go to
     * that storage rather than directly to the global preferences.
     */
    public static DBConfig getInstance(final TraversableContext tCon) {
        return getInstance(tCon.getPropertyStorage());
    }
    
    /**
     * Reads and writes the IDE's global preferences.
     */
    public static DBConfig getInstance() {
        return getInstance(Preferences.getPreferences());
    }

    /**
     * Only keys that have a default and begin with "NLS_" are visited, so an NLS key with no
     * default entry is never returned. A stored string wins over the default. For example, with
     * NLS_LENGTH unset the map holds "BYTE".
     */
    public Map<String, String> getNLSMap() {
        HashMap<String, String> nlsParams = new HashMap<String, String>();
        Iterator<String> i = s_defaults.keySet().iterator();
        while (i.hasNext()){
            String current = i.next();
            if (current.indexOf("NLS_") == 0){
                // The stored value is fetched once for the null test and again for the result.
                nlsParams.put(current, _hash.getString(current) ==  null ? s_defaults.get(current).toString() : _hash.getString(current));
            }
        }
        return nlsParams;
    }
    
    /**
     * The listener is registered on the underlying structure, so it also sees changes made through
     * any other DBConfig that wraps the same storage.
     */
    public void addStructureChangeListener(StructureChangeListener list){
        _hash.addStructureChangeListener(list);
    }

    public void removeStructureChangeListener(StructureChangeListener list){
        _hash.removeStructureChangeListener(list);
    }     
       
    public String getString(String name) {
        // The stored string wins; otherwise the default's text form is returned, or null when no
        // default exists.
        return _hash.getString(name, getStringDefault(name));
    }

    public void putString(String name, String value) {
    _hash.putString(name, value);
  }

    public int getInt(String name) {
        // For example, CODEADVISOR_REFRESHDELAY with nothing stored yields 3000, parsed from its
        // string default. An unknown key yields 0.
        return _hash.getInt(name, getIntegerDefault(name));
    }

    public void putInt(String name, int value) {
    _hash.putInt(name, value);
  }

    public Boolean getBoolean(String name) {
        // The primitive result is boxed into a Boolean, and an unknown key yields false rather
        // than null.
        return _hash.getBoolean(name, getBooleanDefault(name));
    }

    public void putBoolean(String name, boolean value) {
    _hash.putBoolean(name, value);
  }

    /**
     * The result is a fresh set holding the union of keys that have defaults and keys actually
     * stored, so each key appears once even when it is both stored and defaulted.
     */
    public Set<String> getPropertyKeys(){
        Set<String> keys = new HashSet<String>();
        keys.addAll(s_defaults.keySet());
        keys.addAll(_hash.keySet());
        return keys;
    }
            
    /**
     * note: this is just for the command line extensions.  NOT DATA EDITOR.  That is a different
     *       extension mechanism
     * 
     * @param connectionNameOrURL
     * @return extension list for the current user/connection
     */
    public List<String> getExtensions(String connectionNameOrURL) {
        // Copies the stored list into a new list, so callers may change the result freely. An
        // unknown name gives an empty list. Calling this runs getExtensions(), which may rewrite
        // the stored form.
        List<String> cumulative = new ArrayList<String>();
        List<String>existingExt = getExtensions().get(connectionNameOrURL);
        if (existingExt != null){
            cumulative.addAll(existingExt);
        }
        return cumulative;
    }

    /**
     * Builds a brand-new structure and replaces the whole EXTENSION entry, so any connection
     * missing from the argument is removed from storage. List order is kept.
     */
    public void putExtensions(Map<String, List<String>> extensions) {
        HashStructure hash = HashStructure.newInstance();
        Iterator<String> i = extensions.keySet().iterator();
        while (i.hasNext()) {
            String name = i.next();
            List<String> exts = extensions.get(name);
            ListStructure ll = ListStructure.newInstance();
            Iterator<String> e = exts.iterator();
            while (e.hasNext()) {
                ll.add(e.next());
            }
            hash.putListStructure(name, ll);
        }
        _hash.putHashStructure(EXTENSION, hash);
    }
        
    /**
     * @return the map representing connection name or URL to extension list for command line
     */
    public Map<String, List<String>> getExtensions() {        
        // Returns a new map on every call. The structured form is copied into plain lists; any
        // other stored form is migrated.
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        Object file = _hash.getObject(EXTENSION);          
        String xml = null;
        
        if (file instanceof HashStructure) {
            HashStructure hash = (HashStructure)file;
            Iterator<String> keys = hash.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                // The key came from keySet, so this fetches the existing list rather than creating
                // one.
                ListStructure ll = hash.getOrCreateListStructure(key);
                List<String> names = new ArrayList<String>();
                
                // Iteration holds the list's iterator lock, so another thread holding that lock
                // cannot change the list while it is being copied.
                synchronized (ll.iteratorLock()){
                    Iterator<?> i = ll.iterator();
                    while (i.hasNext()) {
                        String name = (String)i.next();
                        names.add(name);
                    }
                }
                map.put(key, names);
            }
        } else {
            //backward compat: older versions stored the extensions as XML
            if (file instanceof String) {
                xml = (String)file;
                
                // Strings of five characters or fewer are treated as empty and not parsed.
                if (xml != null && xml.length() > 5) {
                    ByteArrayInputStream is = null;
                    try {
                        DOMParser parser = new DOMParser();
                        // Whitespace text nodes are dropped so that the child indexes below point
                        // at elements. Indented XML would otherwise shift item(0) and item(1).
                        parser.setPreserveWhitespace(false);
                        is = new ByteArrayInputStream(xml.getBytes());
                        parser.parse(is);
                        Document doc = parser.getDocument();
                        NodeList nl = doc.getChildNodes();
                        // Expects one root element whose children are entries. Each entry's first
                        // child holds the connection name and its second the extension.
                        nl = nl.item(0).getChildNodes();
                        for (int i = 0; i < nl.getLength(); i++) {
                            NodeList entry = nl.item(i).getChildNodes();
                            String name = entry.item(0).getTextContent();
                            String ext = entry.item(1).getTextContent();
                            // Entries with the same name accumulate, so one connection can have
                            // several extensions.
                            List<String> exts = map.get(name);
                            if (exts == null) {
                                exts = new ArrayList<String>();
                                map.put(name, exts);
                            }
                            exts.add(ext);
                        }
                    } catch (SAXException e) {
                        // On a parse failure the warning is logged and the map keeps whatever
                        // entries were read before the failure.
                        Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                    } catch (IOException e) {
                        Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                    } finally {
                      if (is != null) {
                        try {
                          is.close();
                        } catch (Exception e) {
                          // ignore any errors closing stream
                        }
                      }
                    }
                }
            }

            // Reached for a legacy string and also when the entry is absent. The result is written
            // back as a structure, so the next read takes the structured branch; an absent entry
            // becomes an empty structure.
            putExtensions(map);
        }
        return map;
    }
              
    public URLFileChooserPaths getURLFileChooserPaths() {
        // Delegates to URLFileChooserPaths, passing this config's structure, so those paths are
        // kept inside the same stored data.
        return URLFileChooserPaths.findOrCreate(_hash);
    }

    public URLPath getURLFileChooserShortcuts() {
        return getURLPath(URLFILECHOOSER_SHORTCUTS);
    }
    
    public URLPath getThirdPartyPath() {
        return getURLPath(TPDRIVER);
    }
        
    /**
     * Reads a path in one of two forms. A ListStructure yields its URLs in order. A string is
     * parsed as legacy XML and immediately rewritten as a list. Any other value, including none
     * stored, gives an empty path and writes nothing.
     */
    private URLPath getURLPath(String key) {
        URLPath url = new URLPath();
        
        Object obj = _hash.getObject(key);
        if (obj instanceof ListStructure) {
            ListStructure shortcuts = _hash.getOrCreateListStructure(key);
            synchronized (shortcuts.iteratorLock()){
                Iterator<?> i = shortcuts.iterator();
                while (i.hasNext()) {
                    // Entries are cast to URL, matching what setURLPath stores.
                    URL shortcut = (URL)i.next();
                    url.add(shortcut);
                }
            }
        } else if (obj instanceof String) {
            // The parsed legacy entries are appended to the empty path before the write-back below
            // stores them under the same key.
            url.add(parsePathFromXML((String)obj));
            setURLPath(url, key);
        }
        return url;
    }
    
    public void setURLFileChooserShortcuts(URLPath shortcuts) {
        setURLPath(shortcuts, URLFILECHOOSER_SHORTCUTS);
    }

    public void setThirdPartyPath(URLPath path) {
        setURLPath(path, TPDRIVER);
    }
    
    /**
     * Replaces the stored entry with a new list holding the path's URLs in order, so an empty path
     * stores an empty list rather than removing the key.
     */
    private void setURLPath(URLPath path, String key) {
        ListStructure ll = ListStructure.newInstance();
        // asList is not typed here, so the double cast treats its elements as URLs.
        for (URL url : (List<URL>) (List<?>) path.asList())  {
            ll.add(url);
        }
        _hash.putListStructure(key, ll);
    }
    
    /**
     * Reads the text of each child of the root element as one URL. Any exception, including a
     * malformed URL, is logged and ends parsing, keeping the URLs added before it. Input of five
     * characters or fewer returns an empty path.
     */
    private URLPath parsePathFromXML(String xml) {
        URLPath url = new URLPath();
        DOMParser parser = new DOMParser();
        parser.setPreserveWhitespace(false);
        if (xml != null && xml.length() > 5) {
            ByteArrayInputStream nis = null;
            try {
                nis = new ByteArrayInputStream(xml.getBytes());
                parser.parse(nis);
                Document doc = parser.getDocument();
                NodeList nl = doc.getChildNodes();
                nl = nl.item(0).getChildNodes();
                for (int i = 0; i < nl.getLength(); i++) {
                    Node n = nl.item(i);
                    String textContent = n.getTextContent();
                    url.add(new URL(textContent));
                }
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            } finally {
              if (nis != null) {
                try {
                  nis.close();
                } catch (Exception e) {
                  // ignore any errors closing stream
                }
              }
            }
        }
        return url;
    }

    /**
     * No args constructor
     */
    public DBConfig() {
      // Starts with a new empty structure that belongs to no PropertyStorage. Reads fall back to
      // the defaults, and writes stay in this object.
      super(HashStructure.newInstance());
    }

    public Map<String, Object> getAllParameters() {
        return new HashMap<String, Object>();
    }

    /**
     * Dispatches on each value's runtime type: a Boolean goes through putBoolean and an Integer
     * through putInt. Any other non-null value, such as a Long or Double, is stored as its string
     * form. Null values are skipped, so the stored value for that key is left unchanged.
     */
    public void setAllParameters(Map<String, Object> values) {
        Iterator<String> i = values.keySet().iterator();
        while (i.hasNext()) {
            String key = i.next();
            Object value = values.get(key);
            if (value instanceof Boolean) {
                putBoolean(key, ((Boolean)value).booleanValue());
            } else if (value instanceof Integer) {
                putInt(key, (Integer)value);
            } else if (value != null) {
                putString(key, value.toString());
            }
        }
    }

    /**
     * When getString yields no DEFAULTPATH, the result is the "sql" directory under the user's
     * home directory. Otherwise the stored path is turned into a file URL.
     */
    public URL getScriptDirectory() {
        URL defUrl = null;
        String defaultPath = getString(DEFAULTPATH);
        URL u = null;
        if (defaultPath != null) {
            u = URLFactory.newFileURL(defaultPath);
        } else {
            u = URLFactory.newDirURL(URLFactory.newDirURL(Ide.getTrueUserHomeDirectory()), "sql");
        }
        return u;
    }
  
}
