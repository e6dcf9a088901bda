/*
 * Produces DDL for materialized view logs. Both public entry points first resolve the object to
 * the real log through its navigator node, then hand it to the inherited generator. It uses a
 * fixed query file and a bind TYPE of MATERIALIZED_VIEW_LOG.
 */
package oracle.dbtools.raptor.ddl.oracle;

import java.net.URL;
import java.util.Map;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.DBObject;

public class OracleMatViewLogDDL extends OracleObjectDDLManifest 
{
	@Override
	protected String getDDLHeader(BasicDBObject dbobj)
    {
        return getHeader( "MATERIALIZED_VIEW_LOG", dbobj.getObjectName() );
    }
	
	@Override
	protected Map<String, String> getObjectBinds(String schema, String objectName)
	{
		// Keeps the inherited binds and only replaces TYPE.
		Map<String, String> r = super.getObjectBinds(schema, objectName);
		r.put("TYPE", "MATERIALIZED_VIEW_LOG");
		return r;
	}

	@Override
	protected String getQueryFile() 
	{
		return "META-INF/ddl/oracle/MatViewLogSql.xml";
	}
	
	@Override
	protected String getQueryKey( String key ) 
	{
		// Only "ddl_key" is remapped here; "script_ddl" passes through unchanged.
		return "ddl_key".equals( key ) ? "matviewlog_ddl" : key;
	}

	public String doGetDDLScript(BasicDBObject dbobj)
	{
		return super.doGetDDL(getDBObject(dbobj));
	}
	
    @Override
    public String doGetDDL( BasicDBObject dbobj )
    {
        return super.doGetDDL(getDBObject(dbobj));
    }
    
    private static String DB_PROTOCOL="sqldev.nav";
	private static String SHORT_NAME="SHORT_NAME";
	/**
	 * Rebuilds the object from its URL and reloads its data. When its node is an ObjectNode, it
	 * returns a new object built from the node's connection, schema, type and short label.
	 * Otherwise it returns the reloaded object.
	 */
	private BasicDBObject getDBObject(BasicDBObject dbobj) {
		DBObject dbobj1= new DBObject(dbobj.getURL());
		dbobj1.reloadDBData(); // build dictionary from URL

		URL owner = DBURLFormatHelper.getURL(DB_PROTOCOL,dbobj1.getConnectionName(), null, dbobj1.getSchemaName(), dbobj1.getObjectType());
		URL url2 = DBURLFormatHelper.getURL(owner, (String)dbobj1.getDictionary().get(SHORT_NAME));
		if (dbobj1.getNode()!=null && dbobj1.getNode() instanceof ObjectNode) {
			ObjectNode on = (ObjectNode)dbobj1.getNode();
			// get real MatViewLog object
			owner = DBURLFormatHelper.getURL(DB_PROTOCOL,on.getConnectionName(), null, on.getSchemaName(), on.getObjectType());
			url2 = DBURLFormatHelper.getURL(owner, on.getShortLabel());
			return new DBObject(url2);
		}

		return dbobj1;
	}
}
