/*
 * Decides whether the current connection may create, alter or drop a database object. For Oracle
 * objects, a SYSDBA connection or ownership by the session or proxy user allows the action at
 * once. Alter skips this shortcut for XML schemas and editioning views. Otherwise the object's key
 * picks a registered check class, a new instance of which decides. Objects with no registered
 * check are refused. Registration and lookup are synchronized on the class.
 */
package oracle.dbtools.util.objectpriv;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.util.ModelUtil;
import oracle.jdbc.OracleConnection;

public class PermissionRegistry {
   /**
    * Maps keys built by DBObject.getKey from product name and object type to check classes;
    * registering the same key again replaces the earlier class.
    */
   private static Map<String, Class<? extends IObjectCheck>> _registry = new HashMap<String, Class<? extends IObjectCheck>>();

    static {
        //registry for Check Handlers
        registerHandler("Oracle", "TABLE", TableCheck.class);
        registerHandler("Oracle", "VIEW", ViewCheck.class);
        registerHandler("Oracle", "INDEX", IndexCheck.class);
        registerHandler("Oracle", "SEQUENCE", SequenceCheck.class);
        // The four PL/SQL unit types all share one check class.
        registerHandler("Oracle", "PACKAGE", PlSqlCheck.class);
        registerHandler("Oracle", "PACKAGE BODY", PlSqlCheck.class);
        registerHandler("Oracle", "PROCEDURE", PlSqlCheck.class);
        registerHandler("Oracle", "FUNCTION", PlSqlCheck.class);
        registerHandler("Oracle", "TRIGGER", TriggerCheck.class);
        registerHandler("Oracle", "TYPE", TypeCheck.class);
        registerHandler("Oracle", "MATERIALIZED VIEW", MatViewCheck.class);
        registerHandler("Oracle", "MATERIALIZED VIEW LOG", MatViewLogCheck.class);
        registerHandler("Oracle", "SYNONYM", SynonymCheck.class);
        registerHandler("Oracle", "DIRECTORY", DirectoryCheck.class);
        registerHandler("Oracle", "XML SCHEMA", XmlSchemaCheck.class);
        registerHandler("Oracle", "PUBLIC DATABASE LINK", PublicDatabaseLinkCheck.class);
    }

    public static synchronized void registerHandler(String productName, String objectType, Class<? extends IObjectCheck> checkClass) {
        String key = DBObject.getKey(productName, objectType);
        _registry.put(key, checkClass);
    }

    public static synchronized void unregisterHandler(String key) {
        
    }

    public static synchronized IObjectCheck getInstanceFor(DBObject dbObject) {
    	String key = dbObject.getKey();
    	// Folder nodes use their object type's check: the key is cut at its last _FOLDER, so
    	// X_FOLDER is looked up as X, while a key starting with _FOLDER is left as it is.
    	if (key.lastIndexOf("_FOLDER")>0) {
    		key = key.substring(0, key.lastIndexOf("_FOLDER"));
    	}
        IObjectCheck handler = null;
        Class<? extends IObjectCheck> checkClass = _registry.get(key);
        try {
            if (checkClass != null) {
                // Each call creates a fresh check through the class's no-argument constructor; if
                // that fails, a warning is logged and null is returned, which the can methods
                // treat as refusal.
                handler = checkClass.newInstance();
            }
        } catch(java.lang.Exception e) {
        	Logger.getLogger(PermissionRegistry.class.getName()).log(Level.WARNING,e.getStackTrace()[0].toString(),e);
        }
        return handler;
    }

    /**
     * Names objects kept off the owner and SYSDBA shortcut for alter, so that their registered
     * check decides; for editioning views, ViewCheck.canAlter then refuses.
     */
    private static boolean isUnsupportedOracleObject(DBObject objectNode) {
        String type = objectNode.getObjectType();
        //we don't have a check for these
        if ("XML SCHEMA".equals(type)) {
            return true;
        }
        //editioning view handled here
        if ("VIEW".equals(type)) {
            return ViewCheck.isEditioningView(objectNode);
        }
        return false;
    }    
    
    private static boolean isSYSDBA(DBObject dbObject)
    {
        boolean isSYSDBA = false;

        Properties connectionInfo = Connections.getInstance().getConnectionInfo(dbObject.getConnectionName());
        if (connectionInfo != null) {
            String role = connectionInfo.getProperty("role");
            //allow also the case where role is not specified but
            //user name contains connection role "SYSDBA"
            if ("SYSDBA".equalsIgnoreCase(role) ||
                (null != connectionInfo.getProperty("user") && connectionInfo.getProperty("user").toUpperCase().endsWith("AS SYSDBA"))) {
                isSYSDBA = true;
            }
        }
        return isSYSDBA;
    }

    //----------------------------------------------
    public static boolean canCreate(DBObject dbObject) {
        // Owner or SYSDBA returns true at once; otherwise the registered check decides, and a
        // check that inherits PrivCheck.canCreate allows it.
        if (dbObject.isOracle()) {
                if (checkPrivs(dbObject)){
                        return true;
                }
        }
        IObjectCheck handler = getInstanceFor(dbObject);
        if (handler!=null) {
                return handler.canCreate(dbObject);
        }
        return false;
    }

    public static boolean canAlter(DBObject dbObject) {
        // Unlike create and drop, this shortcut is skipped for objects isUnsupportedOracleObject
        // names.
        if (dbObject.isOracle() && !isUnsupportedOracleObject(dbObject)) {
                if (checkPrivs(dbObject)){
                        return true;
                }
        }
        IObjectCheck handler = getInstanceFor(dbObject);
        if (handler!=null) {
                return handler.canAlter(dbObject);
        }
        return false;
    }

    public static boolean canDrop(DBObject dbObject) {
        if (dbObject.isOracle()) {
                if (checkPrivs(dbObject)){
                        return true;
                }
        }
        IObjectCheck handler = getInstanceFor(dbObject);
        if (handler!=null) {
                return handler.canDrop(dbObject);
        }
        return false;
    }

    private static boolean checkPrivs(DBObject dbObject)
    {
        try{
            // A SQLException is logged and treated as no privilege.
            return (isOwnedObject(dbObject) || isSYSDBA(dbObject));
        }catch(SQLException e){
        	Logger.getLogger(PermissionRegistry.class.getName()).log(Level.WARNING,e.getStackTrace()[0].toString(),e);
                return false;
        }
 
    }

    //----------------------------------------------
    private static boolean isOwnedObject(DBObject dbObject) throws SQLException
    {
        //the object owner
        String objectOwner = dbObject.getSchemaName();
        String connectionName = dbObject.getConnectionName();

        //this code is using the session user
        Connections connectionCache = Connections.getInstance();
        String sessionCache;
        try {
            // The session user is replaced, if non-empty, by the JDBC proxy client name, or else
            // by the stored PROXY_USER_NAME; this applies only to Oracle JDBC connections that
            // have stored connection info. Example: session user SCOTT, proxy client HR and schema
            // hr give true.
            Connection conn = connectionCache.getConnection(connectionName,false);
            sessionCache = conn.getMetaData().getUserName();
            if (conn instanceof OracleConnection) {
                //if proxyuser/client is set then will be different from session cache
                Properties connUserInfo = connectionCache.getConnectionInfo(connectionName);
                if (connUserInfo != null) {
                    OracleConnection wrappedConn = (OracleConnection) conn;
                    Properties connProps = wrappedConn.getProperties();
                    String proxyClient = connProps.getProperty("oracle.jdbc.proxyClientName");
                    if (ModelUtil.hasLength(proxyClient)) {
                        sessionCache = proxyClient;
                    } else {
                        String connInfo = connUserInfo.getProperty("PROXY_USER_NAME");
                        if (ModelUtil.hasLength(connInfo)) {
                            sessionCache = connInfo;
                        }
                    }
                }
            }
            
            // A null user or owner gives false, as does any exception while reading the
            // connection, which is logged.
            if (sessionCache==null || objectOwner==null) {
                return false;
            } else {
                return sessionCache.toLowerCase().equals(objectOwner.toLowerCase());
            }
        } catch (Exception e) {
        	Logger.getLogger(PermissionRegistry.class.getName()).log(Level.WARNING,e.getStackTrace()[0].toString(),e);
			return false;
        }
    }



}
