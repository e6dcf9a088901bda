/*
 * Tests whether a connection can resolve the DBMS_CLOUD PL/SQL name by running the
 * PLSQL_NAME_RESOLVE query from a bundled queries file. A feature id other than "dbms_cloud", a
 * missing query or a SQLException gives false; only a completed call gives true. The query set is
 * loaded once through a lazy holder class.
 */
package oracle.dbtools.raptor.utils;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.ConnectionIdentifier;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.util.Logger;
import oracle.jdbc.OracleCallableStatement;

public class DbmsCloudFeatureCheck implements DatabaseFeature{
	
	private static final String DBMS_CLOUD_ID = "dbms_cloud";
	final static String QUERIES_FILE = "oracle/dbtools/raptor/utils/queries.xml";
	final static String PLSQL_NAME_RESOLVE_QUERY = "PLSQL_NAME_RESOLVE";
    private static final String DBMS_CLOUD_NAME = "DBMS_CLOUD";

	/**
	 * The queries file is read when Holder is first touched, which is the first dbms_cloud check;
	 * the JVM makes class initialization thread-safe.
	 */
	private static class Holder {
		static final QueryXMLSupport QUERIES = QueryXMLSupport.getQueryXMLSupport(new MetaResource(DbmsCloudFeatureCheck.class.getClassLoader(), QUERIES_FILE));
	}
	
	@Override
	public boolean isFeatureEnabled(ConnectionIdentifier connectionIdentifier, String feature) {
		boolean enabledStatus = false;
		String query = null;
		if (DBMS_CLOUD_ID.equals(feature)) {
			Query fileQuery = Holder.QUERIES.getQuery(PLSQL_NAME_RESOLVE_QUERY, connectionIdentifier);
			if (fileQuery != null) {
				query = fileQuery.getSql();
				try (CallableStatement cs = (connectionIdentifier.getConnection()).prepareCall(query);) {
					OracleCallableStatement ocs = (OracleCallableStatement)cs;
					// The cast to OracleCallableStatement allows binding by the parameter name
					// obj_name.
					ocs.setStringAtName("obj_name", DBMS_CLOUD_NAME);
	        	    cs.execute();
	        	    // Reached only when execute completes; a failed name resolution shows up as a
	        	    // SQLException and is logged at info.
	        	    enabledStatus= true;
	        	}   catch (SQLException sqlexception) {
	        		Logger.info(DbmsCloudFeatureCheck.class, UtilsResources.getString("MESSAGE_NO_DBMS_CLOUD"));
	        	}
			}
		}
		return enabledStatus;

	}

}
