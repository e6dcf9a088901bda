package oracle.dbtools.raptor.metrics.engine;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLElement;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Loads metrics XML and provides convenience routines, with error checking, for reading it.
 */
class LoaderHelper implements XMLHelper
{

        private final String resourcePath;
        private final InputStream inputStream;
        /**
         * Maps short class names from import elements to classes; filled by load, so
         * instantiateTypeObject finds nothing before load runs.
         */
        private final Map<String, Class<?>> classMap;


	/**
	 * Construct a helper for loading the given inputstream.
	 *
	 * @param resourcePath the name of this resource.
	 * @param inputStream the stream to load.
	 */
        LoaderHelper(String resourcePath, InputStream inputStream)
        {
                this.resourcePath = resourcePath;
                // The stream is read here but not closed; the caller owns it.
                this.inputStream = inputStream;
                classMap = new HashMap<String, Class<?>>();
        }

        public String getResourcePath()
        {
                return resourcePath;
        }


	/**
	 * Load the xml, load imported classes, and returns the Metrics document node.
	 */
        XMLElement load()
        {
                XMLElement element = null;

                DOMParser parser = new DOMParser();
                // Whitespace-only text is dropped, so child lists hold fewer text nodes.
                parser.setPreserveWhitespace(false);
                try {
                        parser.parse(inputStream);
                        element = (XMLElement)parser.getDocument().getDocumentElement();

                        // The root must be named Metrics, otherwise loading fails before any
                        // import is read.
                        if (!element.getTagName().equals("Metrics")) {
                                throw new DXException("root element does not have tag name 'Metrics'");
                        }
                        // Imports are read only as direct children of the root and before any
                        // source type is built.
                        for (XMLElement importElem : getChildElements(element, "import")) {
                                String className = getStringAttribute(importElem, "class");
                                try {
                                        // Class.forName loads and initializes the class with this
                                        // class's loader.
                                        Class<?> clazz = Class.forName(className);
                                        // The short name is the qualified name with its package
                                        // removed, e.g. "a.b.Foo" gives ".Foo", then "Foo"; a
                                        // nested class "a.b.Outer$In" gives "Outer$In".
                                        String refName = className.replace(clazz.getPackage().getName(), "");
                                        if (refName.startsWith(".")) {
                                                refName = refName.substring(1); // removes dot also.
					}
                                        // A later import with the same short name replaces the
                                        // earlier one.
                                        classMap.put(refName, clazz);
                                } catch (ClassNotFoundException e) {
                                        throw new DXException("imported class not found: " + className);
                                }
                        }
                } catch (SAXException | IOException | DXException e) {
                        // Every failure, including the DXExceptions above, is wrapped in a new
                        // DXException with the original as cause.
                        throw new DXException(e);
                }

                // Return the document root.
                assert element != null;
                return element;
        }

	/**
	 * Return a list of elements (may be empty) for the given element and tagname.
	 */
        public List<XMLElement> getChildElements(XMLElement element, String tagName)
        {
                List<XMLElement> list = new ArrayList<XMLElement>();
                NodeList nodeList = element.getChildrenByTagName(tagName);
                for (int i = 0; i < nodeList.getLength(); ++i) {
                        Node node = nodeList.item(i);
                        // Only element nodes are kept, in document order.
                        if (node instanceof XMLElement) {
                                list.add((XMLElement)node);
                        }
                }
                return list;
        }

	/**
	 * Return a list of element (may be empty) for the given element, with no regard to tag names.
	 */
        public List<XMLElement> getChildElements(XMLElement element)
        {
                List<XMLElement> list = new ArrayList<XMLElement>();
                // Child nodes include text and comments; only elements are kept, in document
                // order.
                NodeList nodeList = element.getChildNodes();
                for (int i = 0; i < nodeList.getLength(); ++i) {
                        Node node = nodeList.item(i);
                        if (node instanceof XMLElement) {
                                list.add((XMLElement)node);
                        }
                }
                return list;
        }

	/**
	 * Return an attribute value, or throw a non-IO runtime exception if missing or empty.
	 * @param element the XMLElement to search.
	 * @param attrName the attribute name.
	 */
        public String getStringAttribute(XMLElement element, String attrName)
        {
                return getStringAttribute(element, attrName, null);
        }

	/**
	 * Return an attribute value, or return the default value when attribute absent or empty.
	 * @throws RuntimeException if absent and no default value is given.
	 */
        public String getStringAttribute(XMLElement element, String attrName, String defaultValue)
        {
                String value = null;
                String str = element.getAttribute(attrName);
                // DOM getAttribute gives "" for an absent attribute, so absent and empty are
                // treated alike; a value of spaces is kept as is.
                if (!str.equals("")) {
                        value = str;
                } else if (defaultValue != null) {
                        value = defaultValue;
                } else {
                        throw new DXException("attribute '" + attrName + "' must be specified for an '" + element.getTagName() + "' element");
                }
                return value;
        }

	/**
	 * Return an attribute value, or throw a runtime exception if missing.
	 * @throws RuntimeException if absent or bad format.
	 */
        public Long getLongAttribute(XMLElement element, String attrName)
        {
                return getLongAttribute(element, attrName, null);
        }


	/**
	 * Return an attribute value, or return the default value when attribute absent.
	 * @throws RuntimeException if specified, but bad format.
	 */
        public Long getLongAttribute(XMLElement element, String attrName, Long defaultValue)
        {
                Long value = null;
                String str = element.getAttribute(attrName);
                if (!str.equals("")) {
                        try {
                                // Accepts an optional sign and digits only: "10" and "-3" parse,
                                // "10.0" and " 10" throw.
                                value = Long.parseLong(str);
                        } catch (NumberFormatException e) {
                                throw new DXException("'" + attrName + "', when specified, must be an integer", e);
                        }
                } else if (defaultValue != null) {
                        value = defaultValue;
                } else {
                        throw new DXException("attribute '" + attrName + "' must be specified for '" + element.getTagName() + "' elements");
                }
                return value;
        }

	/**
	 * Return an attribute value, or throw a runtime exception if missing.
	 * @throws RuntimeException if absent or bad format.
	 */
        public Double getDoubleAttribute(XMLElement element, String attrName)
        {
                return getDoubleAttribute(element, attrName, null);
        }


	/**
	 * Return an attribute value, or return the default value when attribute absent.
	 * @throws RuntimeException if specified, but bad format.
	 */
        public Double getDoubleAttribute(XMLElement element, String attrName, Double defaultValue)
        {
                Double value = null;
                String str = element.getAttribute(attrName);
                if (!str.equals("")) {
                        try {
                                // Surrounding whitespace is trimmed, and forms such as "1e3" and
                                // "NaN" are accepted.
                                value = Double.parseDouble(str);
                        } catch (NumberFormatException e) {
                                throw new DXException("'" + attrName + "', when specified, must be a double", e);
                        }
                } else if (defaultValue != null) {
                        value = defaultValue;
                } else {
                        throw new DXException("attribute '" + attrName + "' must be specified for '" + element.getTagName() + "' elements");
                }
                return value;
        }

	/**
	 * Return an attribute value, or throw a runtime exception if missing.
	 * @throws RuntimeException if absent.
	 */
        public Boolean getBooleanAttribute(XMLElement element, String attrName)
        {
                return getBooleanAttribute(element, attrName, null);
        }


	/**
	 * Return an attribute value, or return the default value when attribute absent.
	 * Format is specified as with {@link Boolean#parseBoolean}.
	 * @throws RuntimeException if absent and no default value is given.
	 */
        public Boolean getBooleanAttribute(XMLElement element, String attrName, Boolean defaultValue)
        {
                Boolean value = null;
                String str = element.getAttribute(attrName);
                if (!str.equals("")) {
                        // Never fails: any value other than "true", in any case, reads as false,
                        // so "yes" gives false.
                        value = Boolean.parseBoolean(str);
                } else if (defaultValue != null) {
                        value = defaultValue;
                } else {
                        throw new DXException("attribute '" + attrName + "' must be specified for '" + element.getTagName() + "' elements");
                }
                return value;
        }


	/**
	 * Instantiate the given class.
	 * @param upperClass the class whose subtype should be returned.
	 * @param name the type name, as defined in the XML with an import.
	 * @return the object, or null if no class was imported under that name.
	 * @throws RuntimeException if the object cannot be instantiated.
	 */
        public <B extends Object> B instantiateTypeObject(Class<B> upperClass, String name)
        {
                B object = null;
                // An unknown name returns null instead of throwing; callers must check.
                Class<?> clazz = classMap.get(name);
                if (clazz != null) {
                        // Checked before instantiation, so no object of the wrong type is created.
                        if (!upperClass.isAssignableFrom(clazz)) {
                                throw new DXException("'" + clazz.getName() + "' does not extend '" + upperClass.getName() + "'");
                        }
                        try {
                                // Needs an accessible no-argument constructor; an exception thrown
                                // by that constructor propagates unwrapped.
                                @SuppressWarnings(value="unchecked")
                                B tempObject = (B)clazz.newInstance();
                                object = tempObject;
                        } catch (InstantiationException e) {
                                throw new DXException("error instantiating type class '" + clazz + "'", e);
                        } catch (IllegalAccessException e) {
                                throw new DXException("no access to type class '" + clazz + "'", e);
                        }
                }
                return object;
        }


}
