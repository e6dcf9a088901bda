/*
 * Holds the element names, attribute names and absolute paths used to read navigator XML
 * definitions, as constants shared by any class that implements or refers to this interface.
 */
package oracle.dbtools.raptor.navigator.db.xml;

public interface NavigatorXmlElements  {

	static String CURRENT_ELEMENT="";
	/**
	 * Interface fields are implicitly public, static and final, so each value here is a
	 * compile-time constant that the compiler copies into the classes using it.
	 */
	static String TYPE_ELEMENT_PATH="/navigator/objectType";
	static String CATEGORY_ELEMENT_PATH="/navigator/categoryType";
	static String ID_ATTRIBUTE="id";
	static String QUERY_ELEMENT="query";
	static String MIN_VERSION_ATTRIBUTE="minversion";
	static String MAX_VERSION_ATTRIBUTE="maxversion";
	static String CONSTRAINED_ATTRIBUTE="constrained";
	static String ARGUMENTS_ELEMENT="arguments";
	static String REQUIRED_VALUE_ELEMENT="requiredValue";
	static String RESULT_ELEMENT="result";
	static String OPTIONAL_VALUE_ELEMENT="optional";
	static String TYPE_ATTRIBUTE="type";
	static String FILTERABLE_ATTRIBUTE="filterable";
	static String SORTABLE_ATTRIBUTE="sortable";
	static String TYPE_CATEGORY_ATTRIBUTE="category";
	static String LABEL_ELEMENT="label";
	static String ICON_ELEMENT="icon";
	static String QUERIES_ELEMENT="queries";
	/**
	 * These three attribute names are upper case, unlike the camel-case names around them; XML
	 * names are case sensitive, so documents must match this spelling exactly.
	 */
	static String RSKEY_ATTRIBUTE="RSKEY";
	static String PATH_ATTRIBUTE="PATH";
	static String CHILDTYPE_ELEMENT="childType";
	static String NAVIGATOR_ELEMENT="navigator";
	static String RESFILE_ATTRIBUTE="RESOURCE_FILE";
	static String CONNECTION_ELEMENT="connection";
	
}
