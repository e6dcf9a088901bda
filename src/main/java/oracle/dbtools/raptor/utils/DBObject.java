/*
 * Wraps a navigator element, or a navigator URL, and derives database-object metadata from it:
 * type, folder type, name, schema, connection, catalog and child name. The first accessor to call
 * loadDBData triggers the derivation. loadDBData picks one process* method by the element's
 * runtime class to fill the inherited fields, then applies shared steps such as the PUBLIC schema
 * and the node URL. getDictionary turns those fields, node properties, factory globals and
 * custom-node maps into a cached bind map. getSchemaObject, getObjectId, getDatabase and
 * getConnection resolve live objects through Connections by the derived connection name. Objects
 * built from a URL start as already loaded, so the dispatch runs for them only after reloadDBData
 * clears the flag.
 */
package oracle.dbtools.raptor.utils;

import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.navigator.CustomNode;
import oracle.dbtools.raptor.navigator.IViewerNode;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.db.ObjectElement;
import oracle.dbtools.raptor.navigator.db.ObjectTypeFolder;
import oracle.dbtools.raptor.navigator.db.model.DBItemInstance;
import oracle.dbtools.raptor.navigator.impl.CatalogFolder;
import oracle.dbtools.raptor.navigator.impl.CategoryFolder;
import oracle.dbtools.raptor.navigator.impl.ChildFolder;
import oracle.dbtools.raptor.navigator.impl.ChildObjectElement;
import oracle.dbtools.raptor.navigator.impl.DatabaseElement;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.navigator.impl.OtherSchemasFolder;
import oracle.dbtools.raptor.navigator.impl.SchemaFolder;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.runner.DBStarterFactory;
import oracle.ide.Context;
import oracle.ide.model.Element;
import oracle.ide.model.Locatable;
import oracle.ide.model.Node;
import oracle.javatools.db.DBException;
import oracle.javatools.db.DBObjectID;
import oracle.javatools.db.Database;
import oracle.javatools.db.IdentifierBasedID;
import oracle.javatools.db.SchemaObject;

public final class DBObject extends BasicDBObject {
	private static Logger LOGGER =
		Logger.getLogger(DBObject.class.getName());
    
	public static final String DBOBJECT_KEY = "DB_OBJECT";
	/**
	 * OBJECT_NAME, OBJECT_OWNER, OBJECT_ID and OBJECT_TYPE are also the bind names getObjectBinds
	 * looks for after a leading colon.
	 */
	public static final String OBJECT_NAME_KEY = "OBJECT_NAME";
	public static final String OBJECT_TYPE_KEY = "OBJECT_TYPE";
	public static final String OBJECT_FOLDER_TYPE_KEY = "OBJECT_FOLDER_TYPE";
    public static final String OBJECT_OWNER_KEY = "OBJECT_OWNER";
    public static final String COLUMN_NAME_KEY = "COLUMN_NAME";
    public static final String OBJECT_ID_KEY = "OBJECT_ID";
    public static final String CHILD_NAME_KEY = "CHILD_NAME";
    public static final String CONN_TYPE_KEY = "CONN_TYPE";
    public static final String CONNECTION_NAME = "CONNECTION_NAME";
    public static final String NEW_OBJECTVIEWER_FLAG = "NEW_OBJECTVIEWER_FLAG";
	/**
	 * Holds the OBJECT_ID property of a DatabaseElement, or the identifier getObjectId resolves;
	 * null until one is known.
	 */
	private String m_id;
	/**
	 * For viewer nodes this is the base node they wrap; for URL-built objects it stays null until
	 * getElement looks it up.
	 */
	private Element<?,?> m_node;
	/**
	 * Cached once a lookup succeeds; a failed lookup leaves null, so the next getSchemaObject call
	 * tries again.
	 */
	private SchemaObject m_schemaObject;
	private Map<String, Object> m_dict;
	/**
	 * Set false by loadDBData when the element's class matches no branch, or when a DatabaseNode
	 * has no TYPE property.
	 */
	private boolean m_isValid;
	
	
	/**
	 * Return a DBObject for a given String name in the connection of the database
	 * @param objectName
	 * @param database
	 * @return
	 */
	public static DBObject getDBObjectForName( String objectName, Database database) {
		// Maps the database to its registered connection name, then does a non-exact lookup.
		return getDBObjectForName(objectName,Connections.getInstance().getConnectionName(database));
	}
   /**
    * Return a DBObject for a given String name
    * @param objectName
    * @param conn
    * @return
    */
	public static DBObject getDBObjectForName( String objectName, String conn ) {
		return getDBObjectForName(objectName, conn, false);
	}
	
	/**
	 * Returns null for a null or blank name, or when resolveName finds nothing. Otherwise it
	 * builds a navigator URL from the resolved OWNER and OBJECT_TYPE, appends OBJECT_NAME and
	 * wraps the result with the URL constructor. For example, owner HR, type TABLE and name EMP
	 * log "Found:HR.TABLE.EMP".
	 */
	public static DBObject getDBObjectForName( String objectName, String conn, boolean exact) {
        DBObject dbobj = null;
        if (objectName != null && objectName.trim().length() > 0) {
            DBUtil dbUtil = DBUtil.getInstance(conn);
            Map gname = dbUtil.resolveName(objectName, false, exact);
            if (gname != null) {
                URL base_url = DBURLFormatHelper.getURL("sqldev.nav", conn, null, (String)gname.get("OWNER"),(String)gname.get("OBJECT_TYPE"));
                URL url = DBURLFormatHelper.getURL(base_url, (String)gname.get("OBJECT_NAME"));
                LOGGER.info("Found:" + (String)gname.get("OWNER") + "." + (String)gname.get("OBJECT_TYPE") + "." + (String)gname.get("OBJECT_NAME"));
                LOGGER.info("Found URL:" + url);
                dbobj = new DBObject(url);
            }
        }
		return dbobj;
	}
	
	 /**
	  * Returns false when the context node's class is not recognised. Otherwise it forces the
	  * schema-object lookup and returns true, even if that lookup found nothing, because
	  * getSchemaObject handles its own errors. Any other exception, such as a failed cast of the
	  * context node, is logged and gives false.
	  */
	 public static boolean tryCheckForChanges(Context context) {
	        try {
	            DBObject dbo = new DBObject((Element<?,?>)context.getNode());
	            if (!dbo.isValid()) {
	                return false;
	            } else {
	                dbo.getSchemaObject();
	                return true;
	            }
	        } catch (Exception e) {
	            LOGGER.log(Level.WARNING, e.getMessage(), e);
	        }
	        return false;
	    }
	/**
	 * The initializer runs before the constructor bodies, so the URL constructor's true is the
	 * value that remains.
	 */
	private boolean m_loaded = false;
	public DBObject( URL url) {
		super(url);
		// Marking the object loaded skips the element dispatch, so its fields come from
		// super(url).
		m_loaded = true;
	}
	
	
	public DBObject( Element<?,?> node) {
		// Unwrapping the viewer lets the dispatch in loadDBData see the navigator element itself
		// and not the viewer.
		if (node instanceof IViewerNode) {
			m_node = (Element<?, ?>) ((IViewerNode)node).getBaseNode();
		} else {		
	       m_node = node;
		}
	}
	
	/**
	 * This will return the binds for an object
	 * @return
	 */
	@Override
	public Map<String, Object> getDictionary() {
		// The map is built once and cached; reloadDBData leaves it in place.
		if (m_dict == null) {
			// The fields read below must be derived before the map is filled.
			loadDBData();
			m_dict = new HashMap<String, Object>();
			
	        if(m_node instanceof DatabaseNode) { 
	          DBItemInstance instance =  ((DatabaseNode)m_node).getNodeInstance();
              // instance can be null
	          if (instance != null) {
	              // Node properties go in first, so the fixed keys written at the end win if a
	              // name clashes.
	              String[] pkNames = instance.getPropertyKeys().toArray(new String[0]);
                  for (String propName : pkNames) {
                      Object val = instance.getProperty(propName);
                      m_dict.put(propName, val);
                  }
	          }
	        }
	        
           if(m_node instanceof ObjectFolder)
             {
               ObjectFolder                              objectFolder = (ObjectFolder)m_node;
               DBItemInstance                            instance     = objectFolder.getFolderInstance();
               // Object folders add their folder instance's properties in the same way.
               String[] pkNames =  instance.getPropertyKeys().toArray(new String[0]);
               for (String propName : pkNames) {
                   Object val = instance.getProperty(propName);
                   m_dict.put(propName, val);
               }
            }
	        String connection_name = getConnectionName();
	        // Factory global binds go over the node properties, then a custom node's own map goes
	        // over both; the fixed keys below overwrite all of them.
	        ObjectFactory factory = ObjectFactory.getFactory(connection_name, getConnection());
	        if (factory != null)
	           m_dict.putAll(factory.getGlobalBindMap());
	        if (m_node instanceof CustomNode && (((CustomNode)m_node).getDict() != null)) {
	        	m_dict.putAll(((CustomNode)m_node).getDict());
            }

	        String column_name = getObjectName();
	        // For a connection node the object name is the qualified connection name, so it is
	        // mapped through Connections.getConnectionName before it is stored.
	        if (m_type != null && m_type.equals("CONNECTION")) {
	            m_dict.put(OBJECT_NAME_KEY, Connections.getConnectionName(column_name));
	        } else {
                m_dict.put(OBJECT_NAME_KEY, column_name);
	        }
            m_dict.put(OBJECT_TYPE_KEY, getObjectType());
            m_dict.put(OBJECT_OWNER_KEY, getSchemaName());
            // The child name is stored under both COLUMN_NAME and CHILD_NAME.
            column_name = getChildName();
            m_dict.put(COLUMN_NAME_KEY, column_name);
            m_dict.put(CHILD_NAME_KEY, column_name);
            m_dict.put(OBJECT_FOLDER_TYPE_KEY, m_folderType);
            m_dict.put(CONNECTION_NAME, Connections.getConnectionName(connection_name));
            // m_id is read directly, so it is set only from the element's OBJECT_ID property or
            // from an earlier getObjectId call.
            m_dict.put(OBJECT_ID_KEY, m_id);
		}
		return m_dict;
	}

    /**
     * Adds only the binds whose colon-prefixed name occurs in the text. For example, "where owner
     * = :OBJECT_OWNER" gives a one-entry map. The test is a case-sensitive substring match, so
     * ":OBJECT_IDX" also counts as ":OBJECT_ID". OBJECT_ID goes through getObjectId, which may
     * query the schema object.
     */
    public Map<String, Object> getObjectBinds(String text) {
        loadDBData();
        Map<String, Object> dict = new HashMap<String, Object>();
        if (text.indexOf(":" + OBJECT_NAME_KEY) >= 0) {
            dict.put(OBJECT_NAME_KEY, getObjectName());
        }
        if (text.indexOf(":" + OBJECT_OWNER_KEY) >= 0) {
            dict.put(OBJECT_OWNER_KEY, getSchemaName());
        }
        if (text.indexOf(":" + OBJECT_ID_KEY) >= 0) {
            dict.put(OBJECT_ID_KEY, getObjectId());
        }
        if (text.indexOf(":" + OBJECT_TYPE_KEY) >= 0) {
            dict.put(OBJECT_TYPE_KEY, getObjectType());
        }
        return dict;
    }
	
	public boolean isValid() { 
		loadDBData();
		return m_isValid;}

	/**
	 * forces a reload of data from the node
	 */
	public synchronized void reloadDBData() {
		// getElement runs before the load so that a URL-built object first looks up its node.
		// Without a node every branch is skipped and the object becomes invalid.
		m_loaded = false;
		this.getElement();
		loadDBData();
	}
	
	/**
	 * Synchronized together with reloadDBData, so the flag test and the field writes happen as one
	 * step.
	 */
	public synchronized void loadDBData() {
		if (!m_loaded) {
			// The object starts as valid; the dispatch below clears the flag if the class is
			// unknown or a branch rejects the node.
			m_isValid = true;
			if (m_node instanceof DatabaseNode) {
				processObjectNode((DatabaseNode) m_node);
			} else if (m_node instanceof ObjectFolder) {
				processObjectFolder((ObjectFolder) m_node);
			} else if (m_node instanceof OtherSchemasFolder) {
				processOtherSchemasFolder((OtherSchemasFolder) m_node);
			} else if (m_node instanceof DatabaseConnection) {
				processConnectionNode((DatabaseConnection) m_node);
			} else if (m_node instanceof SchemaFolder) {
				processSchemaFolder((SchemaFolder) m_node);
			} else if (m_node instanceof CategoryFolder) {
				processCategoryFolder((CategoryFolder) m_node);
			} else if (m_node instanceof ObjectNode) {
				processObjectNode((ObjectNode) m_node);
			} else if (m_node instanceof CustomNode) {
				processCustomNode((CustomNode) m_node);
			} else if(m_node instanceof ChildObjectElement) {
				processChild((ChildObjectElement)m_node);
			} else if(m_node instanceof ChildFolder) {
				processChildFolder((ChildFolder)m_node);
			} else if (m_node instanceof CatalogFolder) {
				processCatalogFolder((CatalogFolder) m_node);
			} else if (m_node instanceof ObjectElement) {
				processObjectElement((ObjectElement)m_node);
			} else if (m_node instanceof ObjectTypeFolder) {
				processObjectTypeFolder((ObjectTypeFolder)m_node);
			}else 
				m_isValid = false;
			
			// After the type-specific step, a DatabaseElement supplies the connection type if none
			// was set, and always overwrites m_id, with null if it has no OBJECT_ID.
			if (m_node instanceof DatabaseElement) {
				DatabaseElement db = (DatabaseElement) m_node;
				if (m_connType == null)
					m_connType = (String)db.getProperty("ConnectionType");
				m_id = db.getProperty("OBJECT_ID") != null ? db.getProperty("OBJECT_ID").toString() : null;
			}
				
			// public synonyms and public database links belong to the PUBLIC schema
			if (m_type!= null && m_type.equals("PUBLIC_SYNONYM")) {
				m_schema = "PUBLIC";
			}
			if (m_type!= null && m_type.equals("PUBLIC DATABASE LINK")) {
                m_schema = "PUBLIC";
            }
			// A Locatable node replaces m_url with its own URL, so getURL matches the node.
			if (m_node instanceof Locatable) {
			  m_url = ((Locatable)m_node).getURL();
			}
			// The flag is set only after every field is written.
			m_loaded = true;
		}
	}

	/**
	 * Only type and name come from an ObjectElement; schema and connection name are left as they
	 * were.
	 */
	private void processObjectElement(ObjectElement object_element) {
		m_type = object_element.getTypeName();
		m_name = object_element.getName();
	}


	private void processObjectTypeFolder(ObjectTypeFolder object_folder_element) {
		m_type = object_folder_element.getTypeName();
		m_folderType = object_folder_element.getFolderType();
		m_connName = object_folder_element.getConnectionName();
	}



	/**
	 * Connection name and catalog are parsed from the folder URL; the catalog also serves as the
	 * object name.
	 */
	private void processCatalogFolder(CatalogFolder folder) {
		m_type= "CATALOG";
		m_folderType = m_type;
		m_url =folder.getURL();
		m_connName = DBURLFormatHelper.getConnectionName(m_url);
		m_connType= folder.getCatalogInstance().getObjectFactory().getConnectionType();
		m_name = DBURLFormatHelper.getCatalog(m_url);
		m_catalog = DBURLFormatHelper.getCatalog(m_url);
	}



	/**
	 * m_name is the parent object's OBJECT_NAME and m_childName is the child's NAME; the
	 * connection name is parsed from the node URL.
	 */
	private void processChild(ChildObjectElement node) {
		m_name = (String)node.getProperty("OBJECT_NAME");
		m_schema = (String)node.getProperty("SCHEMA");
		m_type = (String)node.getProperty("TYPE");
		m_folderType = m_type;
		m_connName = DBURLFormatHelper.getConnectionName(node.getURL());
		m_connType = (String)node.getProperty("ConnectionType");
		m_catalog = (String)node.getProperty("CATALOG");
		m_childName = (String)node.getProperty("NAME");
	}

	/**
	 * m_folderType keeps the raw object type and m_type is derived from it; the connection name is
	 * the node's provider identifier.
	 */
	private void processChildFolder(ChildFolder node) {
		m_folderType = node.getObjectType();
		m_type = createFolderType(m_folderType);
		m_connName = (String)node.getProviderIdentifier();
		m_schema = node.getSchemaName();
	}

	/**
	 * A custom node also supplies its own connection object, not only a connection name.
	 */
	private void processCustomNode(CustomNode node) {
		m_type = node.getObjectType();
		m_folderType = m_type;
		m_connType = node.getConnType();
		m_connName = node.getConnectionName();		
		m_name = node.getObjectName();
		m_schema = node.getSchemaName();
		m_conn = node.getConn();
		
	}

	/**
	 * Name and connection name are both the qualified connection name.
	 */
	private void processConnectionNode(DatabaseConnection node) {
		m_type = "CONNECTION";
		m_folderType = m_type;
		m_name = node.getQualifiedConnectionName();
		m_connName = node.getQualifiedConnectionName();
    	try {
			// With an open connection, type and schema come from the ObjectFactory. When closed,
			// the schema comes from the saved "user" property without connecting: scott becomes
			// SCOTT, while a quoted user is kept as written.
			if (node.isConnectionOpen()) {
				ObjectFactory f = ObjectFactory.getFactory(m_connName, node.getConnection());
				m_connType = f.getConnectionType();
				m_schema = f.getSchema();
			} else {
				Properties info = Connections.getInstance().getConnectionInfo(m_connName);
				String user = info != null ? info.getProperty("user") : null;
				// the database takes an unquoted user name in upper case
				m_schema = user != null && !user.startsWith("\"") ? user.toUpperCase() : user;
			}
		} catch (IOException e) {
			// On IOException the fields set above remain and m_schema may be left unset.
			LOGGER.severe("Could not read node:" + e.getMessage());
		}

	}

	private void processOtherSchemasFolder(OtherSchemasFolder node) {
		m_type = "USER_FOLDER";
		m_folderType = m_type;
		m_connName = node.getConnectionName();
	}

	private void processSchemaFolder(SchemaFolder node) {
		m_type = "USER";
		m_folderType = m_type;
		m_connName = (String)node.getProperty("ConnectionName");
		m_schema = (String)node.getProperty("SCHEMA");
	}

	private void processCategoryFolder(CategoryFolder node) {
		m_type = node.getCategory();
		m_folderType = m_type;
		m_connName = (String)node.getProperty("ConnectionName");
		m_schema = (String)node.getProperty("SCHEMA");
	}

	/**
	 * As with ChildFolder, m_type is derived from the folder's object type and m_folderType keeps
	 * the raw value.
	 */
	private void processObjectFolder(ObjectFolder node) {
		m_type = createFolderType(node.getObjectType());
		m_folderType = node.getObjectType();
		m_connName = (String)node.getProperty("ConnectionName");
		m_schema = (String)node.getProperty("SCHEMA");
	}
	/**
	 * A DBException is passed to ExceptionHandler and gives null, so getConnection callers can
	 * receive null.
	 */
	private static Connection getConnection(final String connName, boolean withNewPrinter) {
			 try {
				 return Connections.getInstance().getConnection(connName,withNewPrinter);
			 }
	         catch ( DBException excep )
	         {
	             ExceptionHandler.handleException ( excep );
	             return null;
	         }
	}

	/**
	 * All fields come from node properties; a missing TYPE marks the object invalid. For a
	 * materialized view log, the MASTER property becomes the child name.
	 */
	private void processObjectNode(DatabaseNode node) {
		m_name = (String)node.getProperty("NAME");
		m_schema = (String)node.getProperty("SCHEMA");
		m_type = (String)node.getProperty("TYPE");
		m_folderType = m_type;
		m_connName = (String)node.getProperty("ConnectionName");
		m_connType = (String)node.getProperty("ConnectionType");
		m_catalog = (String)node.getProperty("CATALOG");
		if(m_type!=null) {
			if (m_type.equalsIgnoreCase("materialized view log")) {
				m_childName = (String)node.getProperty("MASTER");
			}
		} else { 
			m_isValid = false;
		}
	}
	
	/**
	 * Returns null when no element is found or the element is not a Node.
	 */
	public Node getNode() {
		Element element = getElement();
		if (element instanceof Node)
			return (Node)element;
		return null;
	}
    
	/**
	 * Looks up the element from the URL only when none is held, and caches it in m_node.
	 */
	public Element<?,?> getElement() {
		if (m_node == null && m_url != null)
		   m_node = DatabaseNavigatorElementFactory.getObjectNode(m_url);
		return m_node;
	}
	/*
	 *  Use carefully. The only use we have now is to embed the db object 
	 *  in Viewers and delegate to the DBObject API
	 */
	public void setNode(Node node) {
		// m_loaded is not reset, so the load call only derives fields if they had not been loaded
		// yet.
		m_node = (Element<?,?>)node;
		loadDBData();
	}

	
	/**
	 * Falls back to the schema object's ID; only an IdentifierBasedID yields a value, and any
	 * other kind leaves null.
	 */
	public String getObjectId() {
		loadDBData();
	    if (m_id== null) {
	    	SchemaObject obj = getSchemaObject();
	    	if (obj != null) {
	    		DBObjectID id = obj.getID();
	    		if (id instanceof IdentifierBasedID) {
	    			 Object object_id =  ((IdentifierBasedID)id).getIdentifier();
	    			 m_id = object_id.toString();
	    		}
	    	}
	    }

		return m_id;
	}

	/**
	 * Looks up the object by type, schema and name in the Database for m_connName. Any exception
	 * is logged and null is returned.
	 */
	public SchemaObject getSchemaObject() {
	    loadDBData();
		if (m_schemaObject == null) {
			try {
			    Database db = getDatabase();
			    if (db != null) {
			      m_schemaObject =  db.getObject(m_type,db.getSchema(m_schema) , m_name);
			    }
			} catch (Exception e) {
				LOGGER.severe("Could not get schema Object:" + e.getMessage());
			}
		}
		return m_schemaObject;
	}
	
	/**
	 * Returns null if Connections throws; the error is logged only at FINE.
	 */
	public Database getDatabase() {
        loadDBData();
        Database db = null;
        try {
            db = Connections.getInstance().getDatabase(m_connName);
        } catch ( DBException excep ) {
            LOGGER.log(Level.FINE, "", excep);
        }
        return db;
	}
	
	@Override
	public Connection getConnection()
	{
	  return getConnection(true);
	}
	/**
	 * Fetches the connection on every call and overwrites m_conn; withNewPrinter is passed on to
	 * Connections.
	 */
	public Connection getConnection(boolean withNewPrinter)
	{   
	    loadDBData();
		m_conn =  getConnection(this.m_connName,withNewPrinter);
		return m_conn;
	}
	
	public boolean isConnected() {
		 return Connections.getInstance().isConnectionOpen(getConnectionName());
	}
	
	public boolean isOracle() {
		loadDBData();
        String type = getConnectionType();
		// A known type decides directly, by exact case-sensitive match with "Oracle".
		// getConnectionType already falls back to isOracleImpl, so a null type means that check
		// failed and no RaptorConnectionType was saved.
		return (type != null) ? "Oracle".equals(type) : isOracleImpl();
	}

	private boolean isOracleImpl() {
		loadDBData();
        return Connections.getInstance().isOracle(getConnectionName());
	}

	/**
	 * Returns the cached type if set. Otherwise it uses "Oracle" when Connections reports Oracle,
	 * else the saved RaptorConnectionType property; the result may stay null.
	 */
	public String getConnectionType() {
		loadDBData();
	    if (m_connType == null) {
			if (isOracleImpl())
				 m_connType="Oracle";
			else {
				if (getConnectionName() != null) {
				  Properties ci =  Connections.getInstance().getConnectionInfo(getConnectionName());
				  if (ci != null) {
 				    m_connType = ci.getProperty("RaptorConnectionType");
 				  }
				}
			}
	    }
		return m_connType;
	}

	public boolean isTimesTen() {
	    loadDBData();
		return Connections.getInstance().isTimesTen(getConnectionName());	
	}
	/**
	 * Any failure, including a closed connection, gives null.
	 */
	public String getDBVersion() {
	    loadDBData();
		try {
			return RaptorVersionTracker.getDbVersion(Connections.getInstance().getConnection(getConnectionName())).toCanonicalString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Null-safe equality: two nulls are equal and a null never equals a non-null value.
	 */
	private static boolean checkVals(String a, String b) {
		if (a == null) {
			if (b == null) {
				return true;
			}
			return false;
		}
		return a.equals(b);
	}

	public boolean checkQualifiedNameEquals(DBObject obj) {
	    loadDBData();
		if (obj == null) {
			return false;
		}
		// URLs are compared as strings, so two null URLs both become "null" and match. Object type
		// is not part of the comparison.
		return checkVals(obj.getURL() + "", getURL() + "")
				&& checkVals(obj.getObjectName(),getObjectName())
				&& checkVals(obj.getConnectionName(),getConnectionName())
				&& checkVals(obj.getSchemaName(),getSchemaName());
	}
	public boolean isActionAllowed() {
		// Reads m_connName directly without loading, so it uses only the connection name already
		// derived.
		return !DBStarterFactory.isDebugSessionActive(m_connName);
	}
	
}
