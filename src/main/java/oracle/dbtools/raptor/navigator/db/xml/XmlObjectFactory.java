/*
 * Builds the navigator tree instances for one connection, such as folders, nodes, children,
 * categories, schemas and catalogs, from object type descriptions held by a QueryFactory that is
 * looked up lazily. Each create method finds a descriptor, wraps it in an instance and stamps
 * properties such as "ConnectionType" onto it. Type lists are narrowed to the connection's
 * supported types. A category is offered only when its version range, object access and database
 * feature checks all pass. Schema and catalog instances are seeded from the connection's initial
 * context, or, for schemas under a catalog, from that catalog's properties.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.db.AccessCache;
import oracle.dbtools.db.ConnectionIdentifier;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.raptor.navigator.ConnectionInfo;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.BaseElement;
import oracle.dbtools.raptor.navigator.db.model.Catalogs;
import oracle.dbtools.raptor.navigator.db.model.CategoryInstance;
import oracle.dbtools.raptor.navigator.db.model.DBCatalogInstance;
import oracle.dbtools.raptor.navigator.db.model.DBCatalogsInstance;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.db.model.DBItemInstance;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchemaInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchemas;
import oracle.dbtools.raptor.navigator.db.model.DBSchemasInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.db.model.DatabaseObject;
import oracle.dbtools.raptor.navigator.db.model.ObjectCategory;
import oracle.dbtools.raptor.navigator.db.model.ObjectType;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryProgressListener;
import oracle.dbtools.raptor.utils.DatabaseFeatureRegistry;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;

public class XmlObjectFactory extends ObjectFactory {

  /**
   * Resolved on first use by getQueryFactory and then kept for the life of this factory.
   */
  private QueryFactory m_queryFactory;

  public XmlObjectFactory(ConnectionInfo info, ConnectionType type) {
    super(info, type);
  }

  /**
   * An XML folder needs a query for this connection; if its queries yield none, null is returned
   * and no properties are set. Any other folder kind gets a DummyFolderInstance, which never lists
   * children.
   */
  public DBFolderInstance createFolderInstance(String type, DatabaseFolder folder) {
    DBFolderInstance ins = null;
    if (folder instanceof XmlFolderImpl) {
      XmlFolderImpl fld = (XmlFolderImpl) folder;
      Query qry = fld.getQueries().getQuery(getConnectionID(), true);
      if (qry != null) {
        ins = new XmlFolderInstance(this, fld, qry);
      }
    } else {
      ins = new DummyFolderInstance(this, folder, type);
    }
    if (ins != null) {
      ins.setProperty("TYPE", type);
      ins.setProperty("ConnectionType", getConnectionType());
    }
    return ins;
  }

  /**
   * Returns null for an unknown type. When the node descriptor names its own instance class, that
   * class is built through its ObjectFactory constructor and gets an XmlNodeInstance as delegate.
   * If reflection fails, the error is reported and a plain XmlNodeInstance is used instead.
   */
  public DBObjectInstance createNodeInstance(String type) {
    ObjectType objType = getObjectType(type);
    if (objType == null) {
      return null;
    }
    
    DBObjectInstance ins = null;
    // Assumes every ObjectType from the query factory carries an XmlDBObject node; any other node
    // class throws ClassCastException here.
    XmlDBObject node = (XmlDBObject) objType.getNode();
    Class<? extends DBObjectInstance> instClass = node.getDBObjectInstanceClass();
    if (instClass != null) {
      // Checked only with assertions enabled; otherwise a wrong class fails at the cast below and
      // ends in the catch, which leads to the fallback.
      assert(AbstractNodeInstance.class.isAssignableFrom(instClass));
      try {
        AbstractNodeInstance obj = (AbstractNodeInstance) instClass.getConstructor(ObjectFactory.class).newInstance(this);
        obj.setDescriptor(node);
        obj.setInstanceDelegate(new XmlNodeInstance(type, this, node));
        ins = obj;
      } catch (Exception e) {
        ExceptionHandler.handleException(e);
      }
    }
    if (ins == null) {
      ins = new XmlNodeInstance(type, this, node);
    }
    ins.setProperty("ConnectionType", getConnectionType());
    return ins;
  }

  /**
   * Synchronized so that concurrent first calls share one QueryFactory lookup instead of racing to
   * assign the field.
   */
  private synchronized QueryFactory getQueryFactory() {
    if (m_queryFactory == null) {
      m_queryFactory = QueryFactory.getFactory(getNavigatorType(), getConnectionType());
    }
    return m_queryFactory;
  }

  public ObjectType getObjectType(String type) {
    return getQueryFactory().getObjectType(type);
  }

  /**
   * Unlike createNodeInstance, this needs parentType to resolve, since a null ObjectType fails at
   * getNode. A child that links to another node type is built as that node's instance; if there is
   * no link, or the linked type is unknown, an XmlChildInstance wraps the child description.
   */
  public DBChildInstance createChildInstance(String parentType, String childType) {
    DBChildInstance ins = null;
    XmlNodeImpl node = (XmlNodeImpl) getObjectType(parentType).getNode();
    XmlChildImpl child = (XmlChildImpl) node.getChildType(childType);
    String linkType = child.getNodeType();
    if (linkType != null) {
      ins = createNodeInstance(linkType);
    } 
    if (ins == null) {
      ins = new XmlChildInstance(this, child);
    }
    return ins;
  }

  public ObjectType[] listTypes() {
    return checkSupportedTypes(getQueryFactory().listTypes());
  }

  @Override
  protected ObjectType[] listTypesImpl(String path) {
    return checkSupportedTypes(getQueryFactory().listTypes(path));
  }

  /**
   * With no supported-type list on the connection, the input array is returned unchanged.
   * Otherwise matching types are kept in their original order: for types A, B, C with supported
   * {A, C}, a new two-element array A, C results. If every type matches, the original array is
   * returned as is.
   */
  private ObjectType[] checkSupportedTypes(ObjectType[] types) {
    String[] supported = getConnectionInfo().getSupportedTypesForConnection();
    if (supported != null) {
      Set<String> approved = new HashSet<String>();
      Collections.addAll(approved, supported);
      // The scratch array is sized for the worst case, where all types pass. Only the first count
      // slots are copied into a correctly typed ObjectType array.
      BaseElement[] allowed = new BaseElement[types.length];
      int count = 0;
      for (ObjectType type : types) {
        if (approved.contains(type.getType())) {
          allowed[count++] = type;
        }
      }
      if (count < allowed.length) {
        types = new ObjectType[count];
        System.arraycopy(allowed, 0, types, 0, count);
      }
    }
    return types;
  }

  public ObjectCategory[] listCategories(String typeName) {
    return getQueryFactory().listCategories(typeName);
  }

  /**
   * Returns null unless the connection version lies within the category's minimum and maximum,
   * every required object is accessible, and every feature condition holds. The checks
   * short-circuit in that order, so later ones are skipped once one fails.
   */
  public CategoryInstance createCategoryInstance(ObjectCategory category) {
    XmlCategoryType cat = (XmlCategoryType) category;
    if (RaptorVersionTracker.checkVersion(getConnection(), cat.getMaximumVersion(), cat.getMinimumVersion()) &&
            hasRequiredObjects(cat) &&
            hasRequiredFeatures(cat)) {
      return new XmlCategoryInstance(this, (XmlCategoryType) category);
    }
    return null;
  }

  /**
   * An empty required-object list passes. The first name that AccessCache denies for this
   * connection rejects the category.
   */
  private boolean hasRequiredObjects(XmlCategoryType cat) {
    String[] objects = cat.getRequiredObjects().toArray(new String[0]);
    for (String name: objects) {
      if (!AccessCache.hasAccess(getConnectionID(), name)) {
        return false;
      }
    }
    return true;
  }

  /**
   * The connection identifier is built once and reused for every feature. An empty feature list
   * passes.
   */
  private boolean hasRequiredFeatures(XmlCategoryType cat) {
    ConnectionIdentifier id = DefaultConnectionIdentifier.createIdentifier(getConnection());
    String[] features = cat.getRequiredFeatures().toArray(new String[0]);
    for (String feat: features) {
      if (!hasRequiredFeature(id, feat)) {
        return false;
      }
    }
    return true;
  }

  // A leading "!" requires the feature to be disabled
  private static boolean hasRequiredFeature(ConnectionIdentifier id, String feat) {
    // A blank entry, or a bare "!", counts as satisfied. XOR inverts the registry answer for
    // negated entries: "!X" passes only when X is disabled, while " X " is trimmed and passes only
    // when X is enabled.
    feat = feat.trim();
    boolean neg = feat.startsWith("!");
    if (neg) {
      feat = feat.substring(1);
    }
    return feat.length() == 0 || (neg ^ DatabaseFeatureRegistry.isFeatureEnabled(id, feat));
  }
  
  /**
   * With no parent catalog, the schemas node takes the connection's initial context. Under a
   * catalog, it instead copies every property the catalog instance holds.
   */
  public DBSchemasInstance getSchemasInstance(DBCatalogInstance parent) {
    DBSchemas node = getQueryFactory().getSchemas();
    DBSchemasInstance schemaIns = new XmlSchemasInstance(this, (XmlSchemasImpl) node, parent);
    if (parent == null) {
      updateWithInitialContext(schemaIns);
    } else {
      updateFromParent(schemaIns, parent);
    }
    schemaIns.setProperty("ConnectionType", getConnectionType());
    return schemaIns;
  }

  public DBSchemaInstance createSchemaInstance(String schemaName) {
    DBSchemas node = getQueryFactory().getSchemas();
    // A missing schemas description still yields an instance, built with a null schema descriptor.
    DBSchemaInstance schemaIns = new XmlSchemaInstance(this, (XmlSchemaImpl)(node != null ? node.getDBSchema() : null));
    schemaIns.setProperty("SCHEMA", schemaName);
    // The initial context is applied after SCHEMA is set, so a context entry with the same key is
    // written last.
    updateWithInitialContext(schemaIns);
    schemaIns.setProperty("ConnectionType", getConnectionType());
    return schemaIns;
  }
  
  @Override
  public DBCatalogInstance createCatalogInstance(String name) {
    // Assumes catalog descriptions exist; if getCatalogs returns null, getDBSchema throws
    // NullPointerException.
    XmlCatalogsImpl node = (XmlCatalogsImpl)getQueryFactory().getCatalogs();
    DBCatalogInstance catalogIns = new XmlCatalogInstance(this, (XmlCatalogImpl)node.getDBSchema());
    catalogIns.setProperty("CATALOG", name);
    updateWithInitialContext(catalogIns);
    catalogIns.setProperty("ConnectionType", getConnectionType());
    return catalogIns;
  }
  
  @Override
  public DBCatalogsInstance getCatalogsInstance() {
    Catalogs node = getQueryFactory().getCatalogs();
    DBCatalogsInstance catalogsIns = new XmlCatalogsInstance(this, (XmlCatalogsImpl)node);
    updateWithInitialContext(catalogsIns);
    catalogsIns.setProperty("ConnectionType", getConnectionType());
    return catalogsIns;
  }

  public DatabaseObject getObjectDescriptor(String type) {
    ObjectType objType = getObjectType(type);
    return objType != null ? objType.getNode() : null;
  }

  /**
   * A connection without an initial context leaves the instance untouched.
   */
  private void updateWithInitialContext(DBItemInstance instance) {
    Map<String,Object> props = getConnectionInfo().getInitialContext();
    if (props != null) {
      updateProperties(instance, props);
    }
  }

  public ObjectCategory getParentCategoryForType(String objectType) {
    return getQueryFactory().getCategoryForType(objectType);
  }

  public ObjectCategory getParentCategoryForCategory(String objectCategory) {
    return getQueryFactory().getCategoryForCategory(objectCategory);
  }

  private void updateProperties(DBItemInstance instance, Map<String, Object> props) {
    for (Map.Entry<String, Object> entry : props.entrySet()) {
      instance.setProperty(entry.getKey(), entry.getValue());
    }
  }

  /**
   * Copies every key the parent holds. Callers set "ConnectionType" afterwards, so the child's own
   * value is the one written last.
   */
  private void updateFromParent(DBItemInstance child, DBItemInstance parent) {
    for (String prop: parent.getPropertyKeys()) {
      child.setProperty(prop, parent.getProperty(prop));
    }
  }
  
  /**
   * Placeholder for folder descriptors that are not XML-backed. It reports the folder type it was
   * created with, has no children and no filter, yet says it can load children.
   */
  private static class DummyFolderInstance extends AbstractItemInstance implements DBFolderInstance {
    
    private String m_type;
    
    private DummyFolderInstance(ObjectFactory factory, DatabaseFolder folder, String type) {
      super(factory);
      setDescriptor(folder);
      m_type = type;
    }
    
    @Override
    public List<DBObjectInstance> getChildren(String[] types, boolean filter) {
      return Collections.emptyList();
    }  

    @Override
    public String getType() {
      //-- return folder type, not item type
      return m_type;
    }

    @Override
    public List<DBChildInstance> listChildren() {
      return listChildren(null);
    }

    @Override
    public List<DBChildInstance> listChildren(QueryProgressListener listener) {
      return Collections.emptyList();
    }

    @Override
    public boolean promptForFilter() {
      return false;
    }

    @Override
    public boolean isFiltered() {
      return false;
    }

    @Override
    public void clearFilter() {
    }

    @Override
    public boolean canHaveFilter() {
      return false;
    }

    @Override
    public boolean canLoadChildren() {
      return true;
    }
  }

}
