package oracle.dbtools.raptor.navigator.db.dbapi;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.navigator.ConnectionInfo;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.DBCatalogInstance;
import oracle.dbtools.raptor.navigator.db.model.DBCatalogsInstance;
import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchema;
import oracle.dbtools.raptor.navigator.db.model.DBSchemaInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchemas;
import oracle.dbtools.raptor.navigator.db.model.DBSchemasInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.db.model.DatabaseObject;
import oracle.dbtools.raptor.navigator.db.model.ObjectType;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.javatools.db.Schema;

/**
 * Object factory for a connection browsed through generic database metadata: one ObjectType per
 * type the Database lists, schemas shown at top level, no catalogs.
 */
public class MetadataObjectFactory extends ObjectFactory {
    /**
     * These descriptors are shared by every factory instance.
     */
    private static DBSchemas s_schemasDesc = new MetadataSchemas();                          
    private static DBSchema s_schemaDesc = new MetadataSchema();                          

    private Database m_db;
    private Map<String, ObjectType> m_types = new HashMap<>();
    private DBSchemasInstance m_schemas;
    
    public MetadataObjectFactory(ConnectionInfo cinfo) throws DBException {
        // The connection type is built from the same connection info before the superclass
        // receives it.
        super(cinfo, new MetadataConnectionType(cinfo));

        m_db = Connections.getInstance().getDatabase(cinfo.getConnectionName());

        // Types are read once, here, so a type added later is not seen. A DBException from the
        // listing aborts construction.
        String[] types = m_db.listObjectTypes();
        for (String type : types) {
            MetadataObjectType objtype = new MetadataObjectType(m_db, type);
            // A repeated type name replaces the earlier entry.
            m_types.put(type, objtype);
        }
    }
    
    /**
     * Support for listing types
     *
     * @return The supported types
     */
    protected ObjectType[] listTypesImpl(String connType) {
        // connType is not used, and the order follows the HashMap, not the database.
        return m_types.values().toArray(new ObjectType[0]);
    }

    /**
     * Returns the object types listed by the database.
     * 
     * @return An array of types that can be visualized by this object factory
     * @see ObjectFactory#listTypes()
     */
    public ObjectType[] listTypes() {
        return listTypesImpl(null);
    }
    
    /**
     * Default return null
     */
    public DBCatalogsInstance getCatalogsInstance() {
        // Not supported
        return null;
    }

    public DBSchemasInstance getSchemasInstance(DBCatalogInstance catalog) {
        // The schemas node is created once and reused whatever catalog is passed; the argument is
        // not read.
        if (m_schemas == null) {
            m_schemas = new MetadataSchemasInstance(this, s_schemasDesc);

            m_schemas.setProperty("ConnectionType", getConnectionType());
        }
        m_schemas.setProperty("ConnectionType", getConnectionType());
        return m_schemas;
    }

    /**
     * The database object through which one can access properties of the given 
     * type of database object (e.g., list the child folders)
     *
     * @param type The type of node to retrieve
     * @return The database object for this type
     */
    public DatabaseObject getObjectDescriptor(String type) {
        DatabaseObject result = null;
        // An unknown type gives null, which createNodeInstance turns into no node.
        ObjectType ot = m_types.get(type);
        if (ot != null) {
            result = ot.getNode();
        }
        return result;
    }
    
    /**
     * The database schema
     */
    public DBSchemaInstance createSchemaInstance(String schemaName) {
        Schema schema = null;
        try {
            // A lookup failure is logged and the name alone is used. That instance then has no
            // SCHEMA_KEY, so folders below it list objects with a null schema.
            schema = m_db.getSchema(schemaName);
        } catch (DBException exc) {
            Logger.getLogger(MetadataObjectFactory.class.getName()).log(Level.WARNING, exc.getMessage(), exc);
        }
        return  schema != null
                ? createSchemaInstance(schema)
                : new MetadataSchemaInstance(this, s_schemaDesc, schemaName);
    }
    
    DBSchemaInstance createSchemaInstance(Schema schema) {
        DBSchemaInstance result = new MetadataSchemaInstance(this, s_schemaDesc, schema.getName()); 
        result.setProperty(MetadataInstance.SCHEMA_KEY, schema);
        // The schema's own properties are copied last, so one named SCHEMA or dbapi.schema would
        // replace the name or the Schema set above.
        Map schemaProps = schema.getProperties();
        if (schemaProps != null) {
            for (Map.Entry<String, Object> entry : 
                (Set<Map.Entry>)schemaProps.entrySet()) {
                result.setProperty(entry.getKey(), entry.getValue());
            }
        }

        return result;
    }
    
    /**
     * 
     * @param type The type of node to create
     * @return The node instance, or null if the type is unknown
     */
    public DBObjectInstance createNodeInstance(String type) {
        DBObjectInstance result = null;
        DatabaseObject desc = getObjectDescriptor(type);
        if (desc != null) {
            // The cast holds because every descriptor in m_types comes from MetadataObjectType,
            // whose node is a MetadataObject.
            result = new MetadataObjectInstance(this, (MetadataObject)desc);
            result.setProperty("ConnectionType", getConnectionType());
            result.setProperty("TYPE", type);
        }
                    
        return result;
    }
    
    public DBFolderInstance createFolderInstance(String type, DatabaseFolder folder) {
        // Every folder from MetadataObjectType is a MetadataFolder; any other folder fails this
        // cast.
        DBFolderInstance result = new MetadataFolderInstance(this, (MetadataFolder)folder);
        result.setProperty("TYPE", type);
        result.setProperty("ConnectionType", getConnectionType());
        
        return result;
    }

    public DBChildInstance createChildInstance(String type, String childType) {
        // Not supported
        return null;
    }
    
    //
    // Connection-specific objects
    //
    
    /**
     * Catalogs are not supported by this factory.
     * 
     * @return false
     */
    public boolean isSupportsCatalog() {
        return false;            
    }

    public boolean isShowAllSchemasAtTopLevel() {
        return true;
    }
    
    /**
     * Default return null;
     */
    public DBCatalogInstance createCatalogInstance(String id) {
        // Not supported
        return null;
    }
    
    Database getDatabase() {
        return m_db;
    }

    public String getConnectionType() {
        // Node, folder and schemas instances are tagged with this fixed value under
        // ConnectionType.
        return "JDBC";
    }
}
