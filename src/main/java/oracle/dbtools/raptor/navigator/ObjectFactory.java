/*
 * Base class for the per-connection factories that describe and build the database navigator's
 * object types, folders, schemas and catalogs. Its static methods hand work to the database
 * navigator's ObjectFactoryRegistry, which picks a subclass for each connection and constructs it.
 * When the factory came from a connection type, the registry also sets its navigator type.
 * Instances answer connection facts from their ConnectionInfo and display flags from their
 * ConnectionType, and keep a private copy of global bind values. Type listing and instance
 * creation are left to subclasses, and category support defaults to none.
 */
package oracle.dbtools.raptor.navigator;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.ConnectionIdentifier;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.raptor.navigator.db.model.CategoryInstance;
import oracle.dbtools.raptor.navigator.db.model.DBCatalogInstance;
import oracle.dbtools.raptor.navigator.db.model.DBCatalogsInstance;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchemaInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchemasInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.db.model.DatabaseObject;
import oracle.dbtools.raptor.navigator.db.model.ObjectCategory;
import oracle.dbtools.raptor.navigator.db.model.ObjectType;
import oracle.dbtools.raptor.navigator.db.xml.ConnectionType;

/**
 * Also see oracle.dbtools.raptor.navigator.db.xml.XmlObjectFactory and oracle.dbtools.raptor.navigator.db.dbapi.MetadataObjectFactory.
 */
public abstract class ObjectFactory {
    /**
     * The class must have a public constructor taking only a ConnectionInfo, or
     * IllegalArgumentException is thrown; that class is used for connections no connection type
     * claims.
     */
    public static void setDefaultFactoryClass(Class<? extends ObjectFactory> c) {
        ObjectFactoryRegistry.getDatabaseNavigatorRegistry().setDefaultFactoryClass(c);
    }

    /**
     * The first argument reaches the registry as the connection name, which it resolves from the
     * connection when null; a null connection yields null, and later calls with the same
     * Connection object get the same cached factory.
     */
    public static final ObjectFactory getFactory(String navType, Connection connection) {
        return ObjectFactoryRegistry.getDatabaseNavigatorRegistry().getFactory(navType, connection);
    }

    /**
     * Recognizers are tried in list order before the registry's default one; registering one
     * already present only re-sorts the list.
     */
    public static void registerRecognizer(ConnectionRecognizer recognizer) {
        ObjectFactoryRegistry.getDatabaseNavigatorRegistry().registerRecognizer(recognizer);
    }

    public static void unregisterRecognizer(ConnectionRecognizer recognizer) {
        ObjectFactoryRegistry.getDatabaseNavigatorRegistry().unregisterRecognizer(recognizer);
    }

    /**
     * Returns the first non-null ConnectionInfo from the registered recognizers, else the default
     * recognizer's result, which is null if reading the metadata fails.
     */
    public static ConnectionInfo createConnectionInfo(String connectionName, Connection connection) {
        return ObjectFactoryRegistry.getDatabaseNavigatorRegistry().createConnectionInfo(connectionName, connection);
    }

    protected ObjectFactory(
        ConnectionInfo info,
        ConnectionType type) {
        m_info = info;
        m_type = type;
    }

    /**
     * Package-private and set by the registry only for factories built from a connection type, so
     * getNavigatorType returns null for factories made through the default class.
     */
    final void setNavigatorType(String navType) { m_navType = navType; }
    protected final String getNavigatorType() { return m_navType; }

    /**
     * Returns a fresh copy on each call, empty when nothing was set, so callers can change it
     * without touching this factory's binds.
     */
    public Map<String, Object> getGlobalBindMap() {
        return (m_globalBinds != null) ? new HashMap<String, Object>(m_globalBinds) : new HashMap<String, Object>();
    }

    /**
     * Stores a copy, so later changes to the caller's map are not seen; passing null clears the
     * binds.
     */
    public void setGlobalBindMap(Map<String, Object> binds) {
        m_globalBinds = (binds != null) ? new HashMap<String, Object>(binds) : null;
    }

    public final String getSchema() { return m_info.getSchema(); }
    public final Version getVersion() { return m_info.getVersion(); }
    public final Connection getConnection() { return m_info.getConnection(); }
    /**
     * Builds a new identifier from the connection name and connection on every call.
     */
    public final ConnectionIdentifier getConnectionID() { return DefaultConnectionIdentifier.createIdentifier(m_info.getConnectionName(), m_info.getConnection()); }
    public String getConnectionType() { return m_info.getConnectionType(); }
    public final String getConnectionName() { return m_info.getConnectionName(); }
    public boolean isShowAllSchemasAtTopLevel() { return m_type.isShowAllSchemasAtTopLevel(); }
    public boolean isShowOtherSchemas() { return m_type.isOtherSchemasSupported(); }
    public boolean isSupportsCatalog() { return m_type.isSupportsCatalog(); }
    protected ConnectionInfo getConnectionInfo() { return m_info; }
    public ConnectionType getConnectionTypeDescriptor() { return m_type; }

    /**
     * Linear scan of listTypes() that returns the first type whose name matches, or null when none
     * does.
     */
    public ObjectType getObjectType(String type) {
        ObjectType[] types = listTypes();
        ObjectType t = null;
        for (ObjectType cur : types) {
            if (ModelUtil.areEqual(cur.getType(), type)) {
                t = cur;
                break;
            }
        }
        return t;
    }

    public abstract ObjectType[] listTypes();

    /**
     * Final entry point; subclasses override listTypesImpl, which returns an empty array by
     * default.
     */
    public final ObjectType[] listTypes(String category) {
        return listTypesImpl(category);
    }
    protected ObjectType[] listTypesImpl(String category) { return new ObjectType[0]; }

    /**
     * No categories by default; the category methods below likewise return null until a subclass
     * overrides them.
     */
    public ObjectCategory[] listCategories(String parentName) {
        return new ObjectCategory[0];
    }

    public CategoryInstance createCategoryInstance(ObjectCategory category) {
        return null;
    }

    public ObjectCategory getParentCategoryForType(String type) {
        return null;
    }

    public ObjectCategory getParentCategoryForCategory(String category) {
        return null;
    }

    public abstract DatabaseObject getObjectDescriptor(String type);

    public abstract DBFolderInstance createFolderInstance(String type, DatabaseFolder folder);

    public abstract DBObjectInstance createNodeInstance(String type);

    public abstract DBChildInstance createChildInstance(String parentType, String type);
    
    public abstract DBSchemasInstance getSchemasInstance(DBCatalogInstance catalog);

    public abstract DBSchemaInstance createSchemaInstance(String name);

    public abstract DBCatalogsInstance getCatalogsInstance();

    public abstract DBCatalogInstance createCatalogInstance(String name);

    private ConnectionInfo m_info;
    private ConnectionType m_type;
    private Map<String, Object> m_globalBinds;
    private String m_navType;
}
