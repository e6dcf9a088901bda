/*
 * Object factory for generic JDBC connections that derives the navigator's folder types from the
 * driver's DatabaseMetaData. Construction first reads catalogs and schemas into a
 * catalog-to-schema map, then looks up the connection's Database, logging a lookup failure instead
 * of propagating it. Folder types are loaded lazily on the first listTypes or getObjectType call:
 * one per distinct table type, plus PROCEDURE when stored procedures are supported. PROCEDURE maps
 * to a procedures folder and every other type to a table folder. Schema instances are made either
 * from a name or from a Database Schema whose properties are copied across.
 */
package oracle.dbtools.raptor.navigator.db.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.dbtools.raptor.images.RaptorImagesArb;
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
import oracle.dbtools.raptor.navigator.db.xml.ConnectionType;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.javatools.db.Schema;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.util.ModelUtil;

public class JDBCNavProvider extends ObjectFactory {

    static final Logger LOGGER = Logger.getLogger(JDBCNavProvider.class.getName());

    private static DBSchemas s_schemasDesc = new JDBCSchemas();
    private static DBSchema s_schemaDesc = new JDBCSchema();
    
    private DBSchemasInstance m_schemas;
    private DBCatalogsInstance m_catalogs;
    
    private Database m_db;
    
    private List<JDBCObjectType> m_types;
    
    /**
     * Catalog name to schema names, filled once by initCatalogs; stays null if metadata could not
     * be obtained.
     */
    private Map<String, List<String>> m_catalogsAndSchemas;
    
    public JDBCNavProvider(ConnectionInfo connection, ConnectionType conType) {
        super(connection, conType);
        // Runs before m_db is set, so it relies only on the inherited connection, not on
        // getDatabase().
        initCatalogs();
        try {
            this.m_db = Connections.getInstance().getDatabase(connection.getConnectionName());
        } catch (DBException dbe) {
            // A failed lookup only logs a warning, leaving getDatabase() to return null.
            LOGGER.log(Level.WARNING, dbe.getMessage(), dbe);
            
        }
    }

    @Override
    public DBSchemaInstance createSchemaInstance(String value) {
        DBSchemaInstance i=new JDBCSchemaInstance(this);
        // Nothing is cached, so each call yields a new instance with both properties set.
        i.setProperty("SCHEMA", value);
        i.setProperty("ConnectionType", getConnectionType());
        return i;
    }

    @Override
    public DBCatalogInstance createCatalogInstance(String value) {
        return null;
    }

    @Override
    public DBChildInstance createChildInstance(String schemavalue, String namevalue) {
        return null;
    }

    @Override
    public DBFolderInstance createFolderInstance(String type, DatabaseFolder dbfolder) {
        DBFolderInstance folder = null;
        // Only the exact string PROCEDURE selects the procedures folder; every other type,
        // including unknown ones, gets a table folder. The descriptor must be a JDBCDBFolder or
        // the cast throws ClassCastException.
        if("PROCEDURE".equals(type)){
          folder=new JDBCProceduresFolderInstance(this, (JDBCDBFolder)dbfolder);
        }else{
            folder = new JDBCTableFolderInstance(this, (JDBCDBFolder)dbfolder);
        }
        folder.setProperty("TYPE", type);
        return folder;
        
    }

    @Override
    public DBObjectInstance createNodeInstance(String value) {
        // For a type not in m_types the descriptor lookup returns null, and the instance is built
        // with a null descriptor.
        DBObjectInstance i = new JDBCObjectInstance(this, (JDBCDBItem)getObjectDescriptor(value));
        i.setProperty("TYPE", value);
        return i;
    }

    /**
     * Return the singleton Catalogs instance.
     * @return an existing instance or null if no Catalogs instance exists
     */
    public DBCatalogsInstance getCatalogsInstance() {
        // The connection type is rewritten on each call so it follows getConnectionType(); a null
        // catalogs instance is returned as is.
        if(m_catalogs != null){
          m_catalogs.setProperty("ConnectionType", getConnectionType());
        }
        return m_catalogs;
    }

    @Override
    public DatabaseObject getObjectDescriptor(String value) {
        // Triggers type loading through getObjectType and yields null for unknown types.
        ObjectType o = getObjectType(value);
        return o != null ? o.getNode() : null;
    }

    @Override
    public DBSchemasInstance getSchemasInstance(DBCatalogInstance catalog) {
        // Created once per provider; the catalog argument is ignored, so every catalog shares the
        // same schemas instance.
        if(m_schemas== null){
          m_schemas= new JDBCSchemasInstance(this, s_schemasDesc);
          m_schemas.setProperty("ConnectionType", getConnectionType());
        }
        return m_schemas;
    }

  
    @Override
    protected ObjectType[] listTypesImpl(String value) {
        // The argument is ignored; every request gets the full type list.
        return listTypes();
    }

    @Override
    public ObjectType[] listTypes() {
         if(m_types==null){
             initTypes();
         }
         // A new array is returned each call, so callers cannot alter m_types through it.
         return (ObjectType[])m_types.toArray(new JDBCObjectType[0]);
    }

    @Override
    public ObjectType getObjectType(String type) {
        assert type != null;
        
        if(m_types==null){
            initTypes();
        }
        
        for( ObjectType t:m_types){
            // Linear search using ModelUtil.areEqual; the first match wins.
            if(ModelUtil.areEqual(type, t.getType())){
                return t;
            }
        }
        
        return null;
    }

    private void initTypes(){
        // Assigned before querying, so after a SQLException the partial or empty list is kept and
        // later calls do not retry.
        m_types=new ArrayList<JDBCObjectType>();
        ResultSet cat=null;
        try{
            DatabaseMetaData metadata=getConnection().getMetaData();
            cat=metadata.getTableTypes();
            
            String navigatorType=getConnectionType();
            
            Icon folderIcon=RaptorImagesArb.getIcon("TABLE_FOLDER");
            
            Icon objectIcon=OracleIcons.getIcon("table.png");
            
            // Collapses duplicate table types from column 1 (TABLE_TYPE), e.g. TABLE, VIEW, TABLE
            // become two folder types; the set's iteration order, not the driver's, decides their
            // order in m_types.
            Set<String> tempList=new HashSet<String>();
            
            while(cat.next())
            {
                tempList.add(cat.getString(1));
            }
            
            for( String t:tempList){
                m_types.add(new JDBCObjectType(navigatorType, t, folderIcon, objectIcon));
            }
            
            // PROCEDURE is appended after all table types and reuses the table icons.
            if(metadata.supportsStoredProcedures()){
                m_types.add(new JDBCObjectType(navigatorType, "PROCEDURE", folderIcon, objectIcon));
            }
            
        }catch(SQLException se){
            ExceptionHandler.handleException(se);
        } finally {
            // Closing is best effort; a failure here is swallowed so it cannot replace the earlier
            // outcome.
            try {
                if (cat != null)
                    cat.close();
              } catch (Exception e) {
              };
        }
        
    }
    
    @Override
    public boolean isShowAllSchemasAtTopLevel() {
        return super.isShowAllSchemasAtTopLevel();
    }

    @Override
    public boolean isSupportsCatalog() {
        return super.isSupportsCatalog();
    }

    @Override
    public boolean isShowOtherSchemas() {
        return super.isShowOtherSchemas();
    }

    /**
     * Returns null instead of throwing when metadata cannot be read, after passing the error to
     * ExceptionHandler.
     */
    private DatabaseMetaData getMetaData() {
        DatabaseMetaData mdv = null;
        Connection con = getConnection();
        try {
            mdv = con.getMetaData();
        } catch (SQLException sqle) {
            ExceptionHandler.handleException(sqle);
        }
        return mdv;
    }

    private void initCatalogs() {
        DatabaseMetaData mdv = null;
        ResultSet cat = null;
        ResultSet schemas = null;
        // The map is filled only while still null, so repeated calls do not rebuild it.
        if (m_catalogsAndSchemas == null) {
            mdv = getMetaData();
            if(mdv!=null){
                try {
                    // Created before the first query, so a SQLException in either pass leaves a
                    // partial map rather than null; both passes swallow their errors.
                    m_catalogsAndSchemas = new HashMap<String, List<String>>();
                    cat = mdv.getCatalogs();
                    String schemaName;
                    // The first pass seeds every catalog with an empty list so catalogs without
                    // schemas still appear.
                    while (cat.next()) {
                        schemaName = cat.getString(1);
                        m_catalogsAndSchemas.put(schemaName, new ArrayList<String>());
                    }
                } catch (SQLException sqle) {

                } finally {
                    try {
                        if (cat != null) {
                            cat.close();
                            cat = null;
                        }
                    } catch (Exception mce) {
                    }
                }
                try {
                    schemas = mdv.getSchemas();
                    String schemaName, catName;
                    List<String> schemaList;
                    // Per JDBC, getSchemas column 1 is TABLE_SCHEM and column 2 TABLE_CATALOG; a
                    // catalog not seen in the first pass, including a null one, gets a new list.
                    // E.g. catalogs A and B with schemas (S1, A) and (S2, null) give {A=[S1],
                    // B=[], null=[S2]}.
                    while (schemas.next()) {
                        schemaName = schemas.getString(1);
                        catName = schemas.getString(2);
                        schemaList = m_catalogsAndSchemas.get(catName);
                        if (schemaList == null) {
                            schemaList = new ArrayList<String>();
                            m_catalogsAndSchemas.put(catName, schemaList);
                        }
                        schemaList.add(schemaName);
                    }
                } catch (SQLException sqle) {

                } finally {
                    try {
                        if (schemas != null) {
                            schemas.close();
                            schemas = null;
                        }
                    } catch (Exception mce) {
                    }
                }
            }
        }
    }
    
    
    public Database getDatabase(){
        return m_db;
    }
    
    /**
     * Wraps a Database API Schema as a MetadataSchemaInstance named after it, storing the Schema
     * itself under SCHEMA_KEY.
     */
    DBSchemaInstance createSchemaInstance(Schema dbSchema) {
        DBSchemaInstance schemaInstance = new MetadataSchemaInstance(this, s_schemaDesc, dbSchema.getName());
        schemaInstance.setProperty(JDBCInstance.SCHEMA_KEY, dbSchema);
        // copy properties
        Map srcProps = dbSchema.getProperties();
        // Copied after SCHEMA_KEY is set, so a source property with that key would replace the
        // stored Schema; each key is cast to String.
        if (srcProps != null) {
            Set propEntries = srcProps.entrySet();
            Map.Entry propEntry;
            for (Iterator propEntryIter = propEntries.iterator(); propEntryIter.hasNext(); ) {
                propEntry = (Map.Entry)propEntryIter.next();
                schemaInstance.setProperty((String)propEntry.getKey(), propEntry.getValue());
            }
        }
        return schemaInstance;
    }
}
