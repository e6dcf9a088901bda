/*
 * Builds the in-memory model of one navigator descriptor file: connection types, ordinary object
 * types, categories, and the special schema and catalog types. It also serves localized strings
 * for them. Everything is read once in the private constructor, reached through createDescriptor.
 * The descriptor passes itself into each model object it creates, so those objects can resolve
 * resources and icons back through it. Object types and categories are kept in file order as pairs
 * of a category name and a model object. An object type may name an implementation class, which is
 * loaded through the descriptor's class loader and wrapped around the XML-defined type.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.navigator.db.model.BaseElement;
import oracle.dbtools.raptor.navigator.db.model.ObjectCategory;
import oracle.dbtools.raptor.navigator.db.model.ObjectType;
import oracle.dbtools.xml.navigator.CategoryElement;
import oracle.dbtools.xml.navigator.ConnectionTypeElement;
import oracle.dbtools.xml.navigator.NavigatorDescriptorFile;
import oracle.dbtools.xml.navigator.ObjectTypeElement;
import oracle.javatools.util.Pair;

public final class NavigatorDescriptor implements ResourceProvider {
  private String m_navType;
  private ResourceBundle m_bundle;
  private Map<String, ConnectionType> m_types;
  private List<Pair<String,ObjectType>> m_objectTypes = new ArrayList<Pair<String,ObjectType>>();
  private List<Pair<String,ObjectCategory>> m_categories = new ArrayList<Pair<String,ObjectCategory>>();
  private XmlSchemasImpl m_schemas;
  private XmlCatalogsImpl m_catalogs;
  private ClassLoader m_loader;

  public static NavigatorDescriptor createDescriptor(String navigatorType, NavigatorDescriptorFile descriptorFile, ClassLoader classLoader) {
    return new NavigatorDescriptor(navigatorType, descriptorFile, classLoader); 
  }
  private NavigatorDescriptor(String navigatorType, NavigatorDescriptorFile descriptorFile, ClassLoader classLoader) {
    m_loader = classLoader;
    m_navType = navigatorType;
    String resourceKey = descriptorFile.getResourceKey ();
    // Without a resource key there is no bundle, and getResource returns keys unchanged.
    if (resourceKey != null)
      m_bundle = ResourceBundle.getBundle(resourceKey, Locale.getDefault(), m_loader);

    List<ConnectionTypeElement> connectionTypes = descriptorFile.getConnectionTypes();
    // With no connection types the map is an immutable empty one, and lookups return null.
    if (connectionTypes.size() > 0) {
      m_types = new HashMap<String,ConnectionType>();
      for (ConnectionTypeElement ct: connectionTypes) {
	ConnectionType connectionType = new XmlConnectionType(ct, this);
	// Keyed by type string, so a later element with the same type replaces an earlier one.
	m_types.put(connectionType.getType(), connectionType);
      }
    } else
      m_types = Collections.emptyMap();
    for (ObjectTypeElement ot: (List<ObjectTypeElement>) (List) descriptorFile.getTypes()) {
      String type = ot.getType();
      String dbType = ot.getDatabaseType();
      // SCHEMAS and CATALOGS entries are kept apart from the ordinary object types; if either
      // appears more than once, the last one wins.
      if ("SCHEMAS".equals(type))
	m_schemas = new XmlSchemasImpl (dbType, this, ot);
      else if ("CATALOGS".equals(type))
	m_catalogs = new XmlCatalogsImpl (dbType, this, ot);
      else {
        String categoryType = ot.getCategory();
        BaseElement t = createObjectType(dbType, type, ot);    
        m_objectTypes.add(new Pair<String, ObjectType>(categoryType, (ObjectType) t));
      }
    }
    for (CategoryElement ce: (List<CategoryElement>) (List) descriptorFile.getCategories()) {
      String type = ce.getType();
      String dbType = ce.getDatabaseType();
      String category = ce.getCategory();
      XmlCategoryType categoryType = new XmlCategoryType(dbType, type, this, ce);
      // Each category is paired with the name of the category that contains it, mirroring how
      // object types are stored.
      m_categories.add(new Pair<String,ObjectCategory>(category,categoryType));
    }
  }
  
  private BaseElement createObjectType(String dbType, String type, ObjectTypeElement ot) {
    XmlObjectType elem = new XmlObjectType(dbType, type, this, ot);    
    BaseElement retType = elem;
    String implClassName = ot.getImplementationClass();
    // With no implementation class, or when loading, casting or instantiating it fails, the plain
    // XmlObjectType is returned and the failure is only logged.
    if (implClassName != null) {
      try {
	Class<? extends ObjectType> implClass = (Class<? extends ObjectType>) Class.forName(implClassName, true, m_loader);
	// The assert runs only with assertions enabled; otherwise a class that is not an
	// AbstractObjectType fails at the cast below and lands in the catch.
	assert AbstractObjectType.class.isAssignableFrom(implClass);
	AbstractObjectType impl = (AbstractObjectType) implClass.newInstance();
	// Must come before the object is used, since AbstractObjectType forwards every query to this
	// delegate.
	impl.setDelegate(elem);
	retType = (BaseElement)impl;
      } catch (Exception e) {
	Logger.getLogger(getClass().getName()).log(Level.WARNING, "Cannot create implementation class:" + implClassName, e);
      }
    }
    return retType;
  }

  public ClassLoader getDescriptorClassLoader() {
    return m_loader;
  }
  

  /**
   * Falls back to the key itself when there is no bundle or the key is missing, and logs only the
   * missing-key case.
   */
  public String getResource(String key) {
    try {
      return m_bundle != null ? m_bundle.getString(key) : key;
    } catch (MissingResourceException mre) {
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, "No Value for key:" + key) ;
      return key;
    }
  }
  
  /**
   * Returns the internal list itself in file order, not a copy.
   */
  public Collection<Pair<String,ObjectType>> getObjectTypes() {
    return m_objectTypes;
  }
  
  public Collection<Pair<String,ObjectCategory>> getCategories() {
    return m_categories;
  }
  
  XmlSchemasImpl getSchemasDescriptor() {
    return m_schemas;
  }

  XmlCatalogsImpl getCatalogsDescriptor() {
    return m_catalogs;
  }
  
  /**
   * Null for an unknown type.
   */
  public ConnectionType getConnectionType(String type) {
    return m_types.get(type);
  }

  public Iterator<ConnectionType> getConnectionTypes() {
    return m_types.values().iterator();
  }
}
