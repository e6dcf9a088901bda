/*
 * Declares the XML reading helpers: listing an element's children, optionally filtered by local
 * name, reading string, long, double and boolean attributes with or without a default, reporting a
 * resource path, and creating an object of a named class typed as a given base class.
 */
package oracle.dbtools.raptor.metrics.engine;

import java.util.List;

import oracle.xml.parser.v2.XMLElement;

public interface XMLHelper {
	String getResourcePath();

	List<XMLElement> getChildElements(XMLElement xmlElement, String localName);

	List<XMLElement> getChildElements(XMLElement xmlElement);

	String getStringAttribute(XMLElement xmlElement, String attributeName);

	String getStringAttribute(XMLElement xmlElement, String attributeName, String def);

	Long getLongAttribute(XMLElement xmlElement, String attributeName);

	Long getLongAttribute(XMLElement xmlElement, String attributeName, Long def);

	Double getDoubleAttribute(XMLElement xmlElement, String attributeName);

	Double getDoubleAttribute(XMLElement xmlElement, String attributeName, Double def);

	Boolean getBooleanAttribute(XMLElement xmlElement, String attributeName);

	Boolean getBooleanAttribute(XMLElement xmlElement, String attributeName, Boolean def);

	<B> B instantiateTypeObject(Class<B> baseClass, String className);
}
