/*
 * Base of the per-type Oracle DDL generators: it turns a database object into DDL text by running
 * SQL kept under keys in XML query files against the object's connection, holding the connection
 * lock and joining column 1 of each row. Subclasses pick the query file, map ddl_key to their own
 * query and supply a header. When the DDL or script query yields no result set or raises an SQL
 * error, generateOldWay uses the javatools OracleDDLGenerator instead. getSchemaObjects lists a
 * schema's objects as DBObjects; the line terminator is cached per instance and the metadata
 * manifest once for all instances.
 */
package oracle.dbtools.raptor.ddl.oracle;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.ddl.DDLGenerator;
import oracle.dbtools.raptor.ddl.IObjectDDL;
import oracle.dbtools.raptor.export.wizard.ExportWizArb;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.oviewer.base.ViewerAddin;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.xml.MetadataManifest;
import oracle.ide.Ide;
import oracle.ide.config.EnvironOptions;
import oracle.javatools.db.Database;
import oracle.javatools.db.Ddl;
import oracle.javatools.db.ora.OracleDDLGenerator;

public abstract class OracleObjectDDL implements IObjectDDL {
    /**
     * Logical query keys looked up in the XML query files; subclasses remap only ddl_key, so
     * list_objects, grant_sql and script_ddl keep these names in every file.
     */
    protected final static String LIST_OBJECTS = "list_objects";
    protected final static String GRANT_SQL    = "grant_sql";
    protected final static String SCRIPT_DDL   = "script_ddl";
    protected final static String DDL_KEY      = "ddl_key";
    Writer _out = DDLGenerator.getInstance().getWriter();
    /**
     * The format is taken from the shared generator when the instance is created; its schema flag
     * controls owner stripping and its version feeds the VERSION bind.
     */
    DDLFormat _format = DDLGenerator.getInstance().getFormating();
    
    
    /**
     * Builds a three-line comment banner preceded by a blank line, with MessageFormat slots {0}
     * for the kind of text, {1} for the object type and {2} for the name; calling getTerm here
     * resolves the terminator on first use.
     */
    private String getHeaderFmt(){
        String EOL = getTerm();
        StringBuilder header = new StringBuilder();
        header.append(EOL + "--------------------------------------------------------"+EOL);
        header.append("--  {0} for {1} {2}"+EOL);
        header.append("--------------------------------------------------------"+EOL);
        return header.toString();
    }
    
    protected final String getHeader(String type, String name) {
        return MessageFormat.format(getHeaderFmt(), "DDL", type,name);
    }
    protected final  String getSubHeader(String type, String name, String sub) {
        return MessageFormat.format(getHeaderFmt(), sub, type,name);
    }
    
	/**
	 * Subclasses override this DBObject overload; the default casts and reaches the BasicDBObject
	 * overload, which returns an empty string, so a generator without an override writes no
	 * header.
	 */
	protected String getDDLHeader(DBObject dbobj) {
		return getDDLHeader((BasicDBObject) dbobj);
	}

	protected String getDDLHeader(BasicDBObject dbobj) {
		return "";
	}

	/**
	 * The generators that take a BasicDBObject work on its DBObject, built from its URL when needed.
	 */
	private static DBObject toDBObject(BasicDBObject dbobj) {
		return dbobj instanceof DBObject ? (DBObject) dbobj : new DBObject(dbobj.getURL());
	}

    /**
     * By default ddl_key maps to script_ddl, so a subclass without its own mapping runs the same
     * query for getDDL as for scripts; other keys pass through.
     */
    protected String getQueryKey(String key) {
        if (DDL_KEY.equals(key)) {
            return SCRIPT_DDL;
        }
        return key;
    }
    
    /**
     * Resolves the terminator once and caches it in _EOL; inside the IDE the environment option
     * picks CRLF for 1, CR for 3 or LF for 2, and any other value, or a run outside the IDE, uses
     * the line.separator property.
     */
    protected final String getTerm() {
        if (_EOL == null) {
            
            if (Ide.isRunning()) {
                final EnvironOptions options = 
                                (EnvironOptions) Ide.getSettings().getData("environment-options");

                int lt = options.getLineTerminator();
                if( lt == 1 ) {
                    _EOL = "\r\n";
                } else if( lt == 3 ) {
                    _EOL = "\r";
                } else if( lt == 2 ) {
                    _EOL = "\n";
                } else {
                    _EOL = System.getProperty("line.separator");
                }
            } else {
                _EOL = System.getProperty("line.separator");
            }
        }
        return _EOL;
    }
    /**
     * Stays null until getTerm runs; doGetDDL, getGrantsDDL and generateOldWay append it directly,
     * which is why the public entry points call getTerm first.
     */
    protected String _EOL;
        
    protected String getQueryFile() {
    	return getDefaultQueryFile();
    }

	private String getDefaultQueryFile() {
	    String m_queryFile;
        if (getManifest() != null) {
            m_queryFile= "META-INF/ddl/oracle/ObjectSql.xml";
        } else {
            m_queryFile = "/oracle/dbtools/raptor/ddl/oracle/ObjectSql.xml";
        }
		return m_queryFile;
	}
    
	protected final String getQuery(Connection conn, String key) {
		// The key is looked up in the subclass file first and in ObjectSql.xml when that file has
		// no query for it; the connection is passed along with the key.
		Query q = getQueryFromFile(conn, key, getQueryFile());
		if(q == null) {
			q = getQueryFromFile(conn, key,getDefaultQueryFile());
		}
		return q.getSql();
	}

	private Query getQueryFromFile(Connection conn, String key,
			String sqlfile) {
		QueryXMLSupport xml = QueryXMLSupport.getQueryXMLSupport( new MetaResource(getClass().getClassLoader(), sqlfile));
		return xml.getQuery(key, conn);
	}

    protected String doGetDDL(DBObject dbobj) {
        return doGetDDL((BasicDBObject) dbobj);
    }

    /**
     * Runs the main DDL query with OWNER and NAME as tokens and joins column 1 of every row, each
     * followed by _EOL.
     */
    protected String doGetDDL(BasicDBObject dbobj) {
        String sql = getQuery(dbobj.getConnection(), getQueryKey(DDL_KEY));
        StringBuilder rc = new StringBuilder();       
       
        ResultSet results = null;
        HashMap tokens = new HashMap();
        tokens.clear();
        tokens.put("OWNER",dbobj.getSchemaName());
        tokens.put("NAME",dbobj.getObjectName());
        final Connection conn = dbobj.getConnection();
        // Work happens only while the connection lock is held; if the lock is not obtained nothing
        // runs and an empty string is returned.
        if( Connections.getInstance().lock(conn) ) {
            try {
                DBUtil dbUtil = DBUtil.getInstance(conn);
                dbUtil.setRaiseError(false);
                results = dbUtil.executeQuery(sql, tokens);
                if (results != null) {                   
                    while (results.next()) {
                        rc.append(results.getString(1)+_EOL);
                    }
                }else{
                    generateOldWay(toDBObject(dbobj), rc);
                }
            } catch (SQLException se) {
                // Rows appended before the error are discarded, so fallback text never mixes with
                // partial query output.
                rc = new StringBuilder();
                // Generate the object using the internal DDL generator
                generateOldWay(toDBObject(dbobj), rc);
            }finally {
                DBUtil.closeResultSet(results);
                Connections.getInstance().unlock(conn);
            }
        }
        String ddl = rc.toString();
        // remove owner unless the schema is requested
	        if (!_format.getSchema()) {
	        	// Example: with schema HR, "HR"."EMP" becomes "EMP"; every quoted owner followed
	        	// by a dot is removed anywhere in the text.
	        	ddl = ddl.replace("\""+dbobj.getSchemaName()+"\".", "");
	        }
        return ddl;
    }
    
    public String getDDL(DBObject dbobj) throws Exception {
        return getDDL(dbobj,"DDL ");
    }

    @Override
    public String getDDL(BasicDBObject dbobj) throws Exception {
        // Each BasicDBObject entry point converts and delegates to its DBObject counterpart, so
        // subclass overrides of those, such as an empty getGrantsDDL, apply to both.
        return getDDL(toDBObject(dbobj));
    }

    @Override
    public String getDDL(BasicDBObject dbobj, String mode) throws Exception {
        return getDDL(toDBObject(dbobj), mode);
    }

    @Override
    public String getCopyDDL(BasicDBObject dbobj) throws Exception {
        return getCopyDDL(toDBObject(dbobj));
    }

    @Override
    public String getScriptDDL(BasicDBObject dbobj) throws Exception {
        return getScriptDDL(toDBObject(dbobj));
    }

    @Override
    public String getGrantsDDL(BasicDBObject dbobj) throws Exception {
        return getGrantsDDL(toDBObject(dbobj));
    }
    
    public String getDDL(DBObject dbobj,String mode) throws Exception {
        // getTerm must run before doGetDDL so that _EOL is set; an OracleMetaSetup is then built
        // for this connection and mode before the query executes.
        getTerm();
        OracleMetaSetup sctx = new OracleMetaSetup( dbobj.getConnection(), mode);
        return doGetDDL(dbobj);
    }
    protected String doGetDDLScript(DBObject dbobj) {
        return doGetDDLScript((BasicDBObject) dbobj);
    }

    /**
     * Like doGetDDL, but runs the script_ddl query with OWNER, NAME and VERSION binds and ends
     * rows with getTerm().
     */
    protected String doGetDDLScript(BasicDBObject dbobj) {
        String sql = getQuery(dbobj.getConnection(), getQueryKey(SCRIPT_DDL));
        Map<String,String> binds = new HashMap<String,String>();
        binds.clear();
        binds.put("OWNER",  dbobj.getSchemaName());
        binds.put("NAME",   dbobj.getObjectName());
        addVersionBind(binds);
        StringBuilder rc = new StringBuilder();
        ResultSet results = null;
        Connection conn = dbobj.getConnection();
        if( Connections.getInstance().lock(conn) ) {
            try {
                DBUtil dbUtil = DBUtil.getInstance(conn);
                dbUtil.setRaiseError(false);
                results = dbUtil.executeQuery(sql, binds);
                if (results != null) {
                    // header only when there is at least one row
                    if (results.next()) {
                        // Converting to DBObject binds the call to the DBObject overload, the one
                        // subclasses override; with the BasicDBObject type the empty default would
                        // be chosen.
                        rc.append(getDDLHeader(toDBObject(dbobj)));
                        do {
                            rc.append((results.getString(1) + getTerm()));
                        } while (results.next());
                    }
                } else {
                    generateOldWay(toDBObject(dbobj), rc);
                }
            } catch (SQLException se) {
                rc = new StringBuilder();
                // Generate the object using the internal DDL generator
                generateOldWay(toDBObject(dbobj), rc);
            } finally {
                DBUtil.closeResultSet(results);
                Connections.getInstance().unlock(conn);
            }
        }
        String ddl = rc.toString();
        
        // remove owner unless the schema is requested
        if (!_format.getSchema()) {
            ddl = ddl.replace("\"" + dbobj.getSchemaName() + "\".", "");
        }
        return ddl;
	}
    @Override
    public String getCopyDDL(DBObject dbobj) throws Exception {
       getTerm();
       OracleMetaSetup sctx = new OracleMetaSetup( dbobj.getConnection(), "COPY");
       return doGetDDLScript(dbobj);
    }
    
    @Override
    public String getScriptDDL(DBObject dbobj) throws Exception {
        getTerm();
        OracleMetaSetup sctx = new OracleMetaSetup( dbobj.getConnection(), "SCRIPT");
        return doGetDDLScript(dbobj);
    }
    
    @Override
    public String getGrantsDDL(DBObject dbobj) throws Exception {
    	 getTerm();
         // Grants use the grant_sql query with OWNER, NAME and VERSION binds under SCRIPT mode; a
         // null result set adds nothing, and there is no internal-generator fallback.
         OracleMetaSetup sctx = new OracleMetaSetup( dbobj.getConnection(), "SCRIPT");

        StringBuilder rc = new StringBuilder();
        String sql = getQuery(dbobj.getConnection(),getQueryKey(GRANT_SQL));
        HashMap binds = new HashMap();
        binds.put("OWNER",dbobj.getSchemaName());
        binds.put("NAME",dbobj.getObjectName());
        addVersionBind(binds);
        final Connection conn = dbobj.getConnection();
        ResultSet results = null;
        if( Connections.getInstance().lock(conn) ) {
            DBUtil dbUtil = DBUtil.getInstance(conn);
            dbUtil.setRaiseError(false);
            // The query runs before the try, so only failures while reading rows are absorbed;
            // they keep the rows already appended.
            results = dbUtil.executeQuery(sql, binds);
            try {
                if (results != null) {
                    while (results.next()) {
                        rc.append(results.getString(1)+_EOL);
                    }
                }else{
                    rc.append("");
                }
            } catch (Exception se) {
                rc.append("");
            }finally {
                DBUtil.closeResultSet(results);
            }
            Connections.getInstance().unlock(conn);
        }

        return rc.toString();       
    }
    
    /**
     * Binds for the list_objects query; subclasses may replace TYPE, as both constraint generators
     * do with TABLE.
     */
    protected Map<String,String> getObjectBinds(String owner, String type) {
        Map<String,String> binds = new HashMap<String,String>();
        binds.put("OWNER",  owner);
        binds.put("TYPE",   type);
        return binds;
    }

    private void addVersionBind( Map<String,String> binds) {
        if (_format != null) {
            binds.put("VERSION", _format.getVersion());
        } else {
            binds.put("VERSION", DDLFormat.COMPATIBLE);
        }
    }

    /**
     * Lists the objects of one schema and type: each row's column 1 becomes the last segment of a
     * navigator URL built from sqldev.nav, the connection name, schema and type, wrapped as a
     * DBObject.
     */
    public final ArrayList<DBObject> getSchemaObjects(Connection conn, String schema, String objectType) {
        String sql = getQuery(conn,getQueryKey(LIST_OBJECTS));
        ArrayList<DBObject> rc = new ArrayList<DBObject>();
        URL connName = null;
        URL base = null;

        Map<String,String> binds = getObjectBinds(schema, objectType);
        ResultSet res = DBUtil.getInstance(conn).executeQuery(sql, binds);
        String cname = Connections.getInstance().getConnectionName(conn);

        try {
            while (res.next()) {
                base = DBURLFormatHelper.getURL("sqldev.nav", cname, null, schema,
                    objectType);
                connName = DBURLFormatHelper.getURL(base, res.getString(1));
                DBObject dbo = new DBObject(connName);
                rc.add(dbo);
            }
        } catch (Exception ig) {
            // Any failure while iterating, including a null result set, is logged at WARNING with
            // the first stack frame as message, and the objects collected so far are returned.
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ig.getStackTrace()[0].toString(), ig);
        } finally {
            DBUtil.closeResultSet(res);
        }
        return rc;
    }

    private String _filter;
    public void setFilter(String filter) {
        _filter = filter;
    }
    
    public String getFilter() {
        return _filter;
    }
    
    /**
     * Asks the javatools OracleDDLGenerator for create DDL of the schema object, concatenating
     * every fragment of the returned Ddl; it does nothing when the database or schema object is
     * null.
     */
    protected void generateOldWay(DBObject dbobj, StringBuilder rc) {
        // Generate the object using the internal DDL generator
        Database db = dbobj.getDatabase();
        try {
            if (db != null && dbobj.getSchemaObject() != null) {
                OracleDDLGenerator ddlGen = new OracleDDLGenerator(db);
                Ddl ddl =
                    ddlGen.getCreateDDL(dbobj.getSchemaObject(), false, false);                
                Iterator objs = ddl.keySet().iterator();
                StringBuilder objDDL = new StringBuilder();
                while (objs.hasNext()) {
                    objDDL.append(ddl.get((String) objs.next()));
                }
                // The DDLUseInternalGen notice, formatted with type, schema and name, precedes the
                // text only when some DDL came back.
                if (objDDL.length() > 0) {
                    rc.append(ExportWizArb.format("DDLUseInternalGen", dbobj.getObjectType(), dbobj.getSchemaName(),dbobj.getObjectName())+_EOL);
                    rc.append(objDDL+_EOL);
                }
            }
        } catch (Exception ig) {
            // On failure only the notice line is appended, so callers still get a marker for the
            // object.
            rc.append(ExportWizArb.format("DDLUseInternalGen", dbobj.getObjectType(), dbobj.getSchemaName(),dbobj.getObjectName())+_EOL);
        }
    }
    

    /**
     * Shared by all instances and stays null while the resource is absent or unreadable, so each
     * call retries the lookup through ViewerAddin's class loader.
     */
    private static MetadataManifest manifest=null;
    public static MetadataManifest getManifest() {
      if(manifest==null){
        URL manifestUrl = ViewerAddin.class.getClassLoader().getResource("META-INF/metadata.json");
        if(manifestUrl!=null){
         try(InputStream is = manifestUrl.openStream()){
          manifest = MetadataManifest.createManifest(is);
         }catch(IOException e){
          return null;  
         }
        }
      }
      return manifest;
    }
}
