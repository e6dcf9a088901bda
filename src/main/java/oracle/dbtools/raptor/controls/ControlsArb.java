/*
 * Collects the message keys used by the controls package and serves their localized text, images,
 * icons and numbers through one shared bundle instance. Each public constant holds the exact key
 * string to look up. Callers pass a constant to a static accessor, which forwards to the private
 * singleton built on the MessagesBase superclass. The singleton is created once during class
 * initialization and is bound to the bundle name and this class's class loader, so no setup call
 * is needed before the accessors are used.
 */
package oracle.dbtools.raptor.controls;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Icon;

import oracle.dbtools.raptor.utils.MessagesBase;

/**
 * Extends MessagesBase to reuse its lookup code, adding only key constants and static forwarding
 * methods; nothing outside this class can construct another instance.
 */
public class ControlsArb extends MessagesBase {
	/**
	 * Most keys equal their constant's name, but an underscore in the name can stand for a dot in
	 * the key, as here where DisplayType_1 holds "DisplayType.1"; always pass the constant rather
	 * than retyping the name as a literal.
	 */
	public static final String DisplayType_1="DisplayType.1";
	/**
	 * Some constants differ by a single character, such as a trailing space before the semicolon;
	 * the key string itself is what matters, not the source formatting.
	 */
	public static final String DEPENDENCIES_TOOLTIP="DEPENDENCIES_TOOLTIP"; 
	public static final String DisplayType_0="DisplayType.0";
	public static final String MSG_SOURCELINESPATTERN_INFO="MSG_SOURCELINESPATTERN_INFO";
	public static final String RESULTSET_EDIT_VALUE_TITLE="RESULTSET_EDIT_VALUE_TITLE";	
	public static final String STATEMENTS_TOOLTIP="STATEMENTS_TOOLTIP";
	public static final String MSG_MISSING_CONN = "MSG_MISSING_CONN";
	public static final String WILDCARD_TOOLTIP="WILDCARD_TOOLTIP"; 
	public static final String COUNT_FILTERED_ROWS_LABEL="COUNT_FILTERED_ROWS_LABEL";
	public static final String REPORT_TOO_MANY_ROWS_TITLE="REPORT_TOO_MANY_ROWS_TITLE";
	public static final String QueryBuilderEditorPanel_NullConnectionMsg="QueryBuilderEditorPanel_NullConnectionMsg";
	public static final String FIND_OBJECT_PLSCOPE="FIND_OBJECT_PLSCOPE";
	public static final String DisplayTable="DisplayTable";
	/**
	 * URLListRenderer_22 and URLListRenderer_23 map to dotted keys, so the resource entries must
	 * use the dotted form "URLListRenderer.22" and "URLListRenderer.23".
	 */
	public static final String URLListRenderer_22="URLListRenderer.22";
	public static final String URLListRenderer_23="URLListRenderer.23";
	public static final String VIEWS_TOOLTIP="VIEWS_TOOLTIP";
	public static final String LABEL_TABLESPACE = "LABEL_TABLESPACE";
	public static final String FIND_OBJECT_ALL_SCHEMAS="FIND_OBJECT_ALL_SCHEMAS";
	public static final String REPORT_TOO_MANY_ROWS="REPORT_TOO_MANY_ROWS";
	public static final String LIST_ACCESS="LIST_ACCESS";
	public static final String Expand="Expand";
	public static final String RESULTSET_VIEW_VALUE_TITLE="RESULTSET_VIEW_VALUE_TITLE";	
	public static final String MSG_2STATESCHEMANODE_HDR="MSG_2STATESCHEMANODE_HDR";
	public static final String GO_ACCESS="GO_ACCESS";
	public static final String MSG_2STATESCHEMANODE_INFO="MSG_2STATESCHEMANODE_INFO";
	public static final String FILTER_ACCESS="FILTER_ACCESS";
	public static final String DisplayCode="DisplayCode";
	public static final String FIND_OBJECT_NO_CONNECTION="FIND_OBJECT_NO_CONNECTION";
	public static final String FIND_IDUSAGE_ALL="FIND_IDUSAGE_ALL";
	public static final String SearchPanel_1="SearchPanel.1";
	public static final String LABEL_NAME="LABEL_NAME";
	public static final String More="More";
	public static final String BUTTON_DELETE="BUTTON_DELETE";
	public static final String FIND_IDUSAGE_REFERENCE="FIND_IDUSAGE_REFERENCE";
	/**
	 * Keys with a leading underscore, such as _LABEL_TYPE, are separate entries from their
	 * unprefixed twins like LABEL_TYPE, and each needs its own resource line.
	 */
	public static final String _LABEL_TYPE="_LABEL_TYPE";
	public static final String FIND_OBJECT_CODE_PATTERN_NAME="FIND_OBJECT_CODE_PATTERN_NAME";
	public static final String _LABEL_LOOKUP="_LABEL_LOOKUP";
	public static final String QueryBuilderEditorPanel_MessageDialogTitle="QueryBuilderEditorPanel_MessageDialogTitle";
	public static final String COUNT_ROWS_MENUITEM="COUNT_ROWS_MENUITEM";
	public static final String _LABEL_CONN="_LABEL_CONN";

	public static final String ActionSqlPanel_ScriptTemplate="ActionSqlPanel_ScriptTemplate";
	public static final String NEW_CONN_TOOLTIP="NEW_CONN_TOOLTIP";
	public static final String FIND_OBJECT_ALL_DEPENDENCIES="FIND_OBJECT_ALL_DEPENDENCIES";
	public static final String LABEL_USERNAME="LABEL_USERNAME";
	public static final String TABLESPACE_ACCESS="TABLESPACE_ACCESS";
	public static final String BUTTON_INSERT="BUTTON_INSERT";
	public static final String QueryBuilderEditorPanel_NotValidSelectMsg="QueryBuilderEditorPanel_NotValidSelectMsg";
	public static final String SearchPanel_2="SearchPanel.2";
	public static final String ALL_IDENTIFIER_USAGES_TOOLTIP="ALL_IDENTIFIER_USAGES_TOOLTIP";
	public static final String NEW_CONN_MNEMONIC="NEW_CONN_MNEMONIC";
	public static final String SearchPanel_4="SearchPanel.4";
	public static final String FIND_OBJECT_STATEMENTS="FIND_OBJECT_STATEMENTS";
	public static final String ORDS_TOOLTIP="ORDS_TOOLTIP";
	public static final String DisplayType_5="DisplayType.5";
	public static final String DisplayType_4="DisplayType.4";
	public static final String LABEL_USAGE="LABEL_USAGE";
	public static final String DisplayType_3="DisplayType.3";
	public static final String DisplayType_2="DisplayType.2";
	public static final String URLListRenderer_0="URLListRenderer.0";
	public static final String _LABEL_USAGE="_LABEL_USAGE";
	public static final String LABEL_SCHEMA="LABEL_SCHEMA";
	public static final String Types="Types";
	public static final String _LABEL_NAME="_LABEL_NAME";
	public static final String RESULTSET_EDIT_VALUE="RESULTSET_EDIT_VALUE";	
	public static final String ALL_OBJECT_TYPES_TOOLTIP="ALL_OBJECT_TYPES_TOOLTIP";
	public static final String DATABASE_CONNECTION_ERROR="DATABASE_CONNECTION_ERROR";
	public static final String ErrorEncountered="ErrorEncountered";
	public static final String MSG_MISSING_INFO="MSG_MISSING_INFO";
	public static final String SEARCH_OBJECT_ALL_SOURCE="SEARCH_OBJECT_ALL_SOURCE";
	public static final String SearchPanel_47="SearchPanel.47";
	public static final String SearchPanel_46="SearchPanel.46";
	public static final String SearchForObjects_1="SearchForObjects.1";
	public static final String LABEL_URL="LABEL_URL"; 
	public static final String SearchPanel_44="SearchPanel.44";
	public static final String FIND_OBJECT_ORDS="FIND_OBJECT_ORDS";
	public static final String FIND_IDUSAGE_DEFINITION="FIND_IDUSAGE_DEFINITION";
	public static final String Less="Less";
	public static final String LABEL_TYPE="LABEL_TYPE";
	public static final String BUTTON_ADD="BUTTON_ADD";
	public static final String QueryBuilderEditorPanel_LoadingMsg="QueryBuilderEditorPanel_LoadingMsg";
	public static final String ALL_SCHEMAS_TOOLTIP="ALL_SCHEMAS_TOOLTIP";
	public static final String FIND_OBJECT_ALL_OBJECT_TYPES="FIND_OBJECT_ALL_OBJECT_TYPES";
	public static final String COUNT_ROWS_DIALOG_TITLE="COUNT_ROWS_DIALOG_TITLE";
	public static final String Schemas="Schemas";
	public static final String QueryBuilderEditorPanel_SortFieldsMenuText="QueryBuilderEditorPanel_SortFieldsMenuText";
	public static final String BUTTON_DUPLICATE="BUTTON_DUPLICATE";
	public static final String BUTTON_NEW="BUTTON_NEW";
	public static final String SEARCH_OBJECT_ALL="SEARCH_OBJECT_ALL";
	public static final String LABEL_OWNER="LABEL_OWNER";
	public static final String DB_CONNECTIONS_TIP="DB_CONNECTIONS_TIP";
	public static final String FIND_IDUSAGE_DECLARATION="FIND_IDUSAGE_DECLARATION";
	public static final String FIND_OBJECT_ALL_IDENTIFIER_TYPES="FIND_OBJECT_ALL_IDENTIFIER_TYPES";
	public static final String FIND_OBJECT_ALL_SOURCE_LINES="FIND_OBJECT_ALL_SOURCE_LINES";
	public static final String QueryBuilderEditorPanel_UnsupportedSyntaxMsg="QueryBuilderEditorPanel_UnsupportedSyntaxMsg";
	public static final String ALL_IDENTIFIER_TYPES_TOOLTIP="ALL_IDENTIFIER_TYPES_TOOLTIP";
	public static final String FILTER_LIST_ACCESS="FILTER_LIST_ACCESS";
	public static final String CHART_MISSING_COLUMN_NAMES_MESSAGE = "CHART_MISSING_COLUMN_NAMES_MESSAGE";
	public static final String MESSAGE_CONNECTION_PROMPT = "MESSAGE_CONNECTION_PROMPT";
	/**
	 * URLListRenderer_Body maps to "URLListRenderer.Body"; only the dot in the key differs from
	 * the constant name.
	 */
	public static final String URLListRenderer_Body="URLListRenderer.Body";
	public static final String DisplayGauge="DisplayGauge";
	public static final String QueryBuilderEditorPanel_JITLoadingMsg="QueryBuilderEditorPanel_JITLoadingMsg";
	public static final String SCHEMA_ACCESS="SCHEMA_ACCESS";
	public static final String BUTTON_EDIT="BUTTON_EDIT";
	public static final String _LABEL_SCHEMA="_LABEL_SCHEMA";
	/**
	 * TOOLTIP_WILDCARD and WILDCARD_TOOLTIP are two distinct keys, so changing the text of one
	 * leaves the other unchanged.
	 */
	public static final String TOOLTIP_WILDCARD="TOOLTIP_WILDCARD";
	public static final String FIND_OBJECT_CODE="FIND_OBJECT_CODE";
	public static final String COUNT_ALL_ROWS_LABEL="COUNT_ALL_ROWS_LABEL";
	public static final String QueryBuilderEditorPanel_GenericExceptionMsg="QueryBuilderEditorPanel_GenericExceptionMsg";
	public static final String FIND_OBJECT_ALL_IDENTIFIER_USAGES="FIND_OBJECT_ALL_IDENTIFIER_USAGES";
	public static final String TITLE_CONNECTION="TITLE_CONNECTION";		
	public static final String _LABEL_GO="_LABEL_GO";
	public static final String FIND_OBJECT_ALL_VIEWS="FIND_OBJECT_ALL_VIEWS";
	public static final String EDIT_CONN_TOOLTIP="EDIT_CONN_TOOLTIP";
	public static final String AbstractDisplayModel_BogusNodeType="AbstractDisplayModel_BogusNodeType";
	public static final String SEARCH_OBJECT_ALL_OBJECTS="SEARCH_OBJECT_ALL_OBJECTS";
	public static final String DisplayScript="DisplayScript";
	/**
	 * SearchPanel_NAME_TOOLTIP keeps the underscores inside NAME_TOOLTIP; only the first
	 * underscore becomes a dot, giving "SearchPanel.NAME_TOOLTIP".
	 */
	public static final String SearchPanel_NAME_TOOLTIP="SearchPanel.NAME_TOOLTIP";
	public static final String LABEL_DRIVER="LABEL_DRIVER";
	public static final String  DisplayChart="DisplayChart";	
	public static final String _LABEL_TABLESPACE="_LABEL_TABLESPACE";
	public static final String Collapse="Collapse";
	public static final String COLUMNS_TOOLTIP="COLUMNS_TOOLTIP";
	public static final String FIND_OBJECT_GET_CONNECTION="FIND_OBJECT_GET_CONNECTION";
	public static final String LABEL_LOOKUP="LABEL_LOOKUP";
	public static final String LABEL_CONN="LABEL_CONN";
	/**
	 * LABEL_CONN and LABEL_CONNECTION are different keys even though their names overlap.
	 */
	public static final String LABEL_CONNECTION="LABEL_CONNECTION";
	public static final String ALL_SOURCE_TOOLTIP="ALL_SOURCE_TOOLTIP";
	public static final String EDIT_CONN_MNEMONIC="EDIT_CONN_MNEMONIC";
	public static final String FIND_IDUSAGE_ASSIGNMENT="FIND_IDUSAGE_ASSIGNMENT";
	public static final String QueryBuilderEditorPanel_NotSupportedMsg="QueryBuilderEditorPanel_NotSupportedMsg";
	public static final String SearchPanel_ChildrenDescendants="SearchPanel.ChildrenDescendants";
	public static final String QueryBuilderEditorPanel_CreatOracleJoinsMenuText="QueryBuilderEditorPanel_CreatOracleJoinsMenuText";
	public static final String FIND_OBJECT_COLUMNS="FIND_OBJECT_COLUMNS";
	public static final String QueryBuilderEditorPanel_CtxLinkSubMenuText="QueryBuilderEditorPanel_CtxLinkSubMenuText";
	public static final String MSG_SOURCELINESPATTERN_HDR="MSG_SOURCELINESPATTERN_HDR";
	public static final String FIND_IDUSAGE_CALL="FIND_IDUSAGE_CALL";
	public static final String DisplayPLSQL="DisplayPLSQL";
	public static final String CODE_TOOLTIP="CODE_TOOLTIP";


/**
 * The base name is this class's fully qualified name; if the class is moved or renamed, this
 * string must change with it.
 */
private static final String BUNDLE_NAME = "oracle.dbtools.raptor.controls.ControlsArb";
    /**
     * Created during static initialization. BUNDLE_NAME is a compile-time constant, so its value
     * is already set when this constructor runs; if it were computed at runtime and declared after
     * this line, the constructor would receive null.
     */
    private static final ControlsArb INSTANCE = new ControlsArb();
    
    /**
     * A private constructor keeps INSTANCE as the only instance. It passes this class's own
     * loader, so the bundle is resolved from the loader that loaded ControlsArb and not from the
     * caller's context loader.
     */
    private ControlsArb() {
		super(BUNDLE_NAME, ControlsArb.class.getClassLoader());
	}
	
	/**
	 * Accessor for the Properties file this arb bundle encapsulates
	 * 
	 * @return The BUNDLE_NAME resource bundle
	 */
    
	public static java.util.ResourceBundle getBundle() {
         // Returns whatever bundle the singleton's superclass holds; callers get the same object
         // on each call rather than triggering a new lookup.
         return INSTANCE.getResourceBundle();
    }
/**
 * These calls are forwarded to the instance
 */
    public static String getString(String key)
    {
    	// For example, getString(Expand) passes the key "Expand" unchanged to getStringImpl.
    	return INSTANCE.getStringImpl(key);    	
    }
    /**
     * A shorter alias that returns exactly what getString returns for the same key.
     */
    public static String get(String key){
    	return getString(key);
    }
    /**
     * Resolves the key through the superclass's image lookup; the key constants in this class are
     * shared across text, image, icon and integer lookups.
     */
    public static Image getImage(String key)
    {
    	return INSTANCE.getImageImpl(key);
    }
    /**
     * The varargs are passed through as one array, so a call with no arguments passes an empty
     * array rather than null. For example, format(COUNT_ROWS_DIALOG_TITLE, name) hands the key and
     * a one-element array to formatImpl.
     */
    public static String format(String key, Object... args)
    {
    	return INSTANCE.formatImpl(key, args);
    }
    /**
     * Returns a Swing Icon for the key by way of the superclass, so the result can be set directly
     * on Swing components.
     */
    public static Icon getIcon(String key)
    {
    	return INSTANCE.getIconImpl(key);
    }

    /**
     * Returns a boxed Integer, not an int; callers that unbox it must be ready for whatever
     * getIntegerImpl returns when a value is absent.
     */
    public static Integer getInteger(String key)
    {
    	return INSTANCE.getIntegerImpl(key);
    }

}
